/*
 * Shows two paged lists of people fetched from a server, one per tab, inside a ViewPager whose tab
 * titles and sliding underline follow the selected page. The activity reads the starting tab from
 * its intent into the static mTab, and the hosting fragment builds both list fragments and selects
 * that tab. Each list fragment fetches one page on a worker thread and posts the outcome to a
 * Handler created on the main thread. That handler updates the static list, the adapter and the
 * pull-to-load state. Page counters, lists and the next-page marker are static, so they outlive
 * fragment instances and are reset when a list view is created or a first page is reloaded.
 */
package com.peldevel.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listview.XListView;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.PartnerAndLittleFriendsUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 伙伴列表
 */
public class PartnerListActivity extends CommActionBarActivity {

	private static String g_strRetMsg = "";
	/**
	 * Static lists shared with the nested fragments; on a first-page fetch, each fragment's worker
	 * clears listTab1.
	 */
	public static ArrayList<PartnerAndLittleFriendsUnit> listTab1 = new ArrayList<PartnerAndLittleFriendsUnit>();
	public static ArrayList<PartnerAndLittleFriendsUnit> listTab2 = new ArrayList<PartnerAndLittleFriendsUnit>();
	/**
	 * Index of the tab to show first, 0 or 1, read by PlaceholderFragment when it sets up the
	 * pager.
	 */
	public static int mTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_list);
		 //添加Activity到堆栈
        ExitApplication.getInstance().addActivity(this);
		
		// Bundle.getInt returns 0 when "tab" is absent, so a missing key opens the first tab.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mTab = bundle.getInt("tab");
		
		// On recreation the fragment manager restores the fragment it already holds, so adding it
		// only on a fresh start avoids stacking a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so no menu items appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A fragment holding the two tab pages.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Hosts the pager and the two tab titles, and moves a half-width underline under whichever
		 * page is selected.
		 */
		private TextView tvTab1, tvTab2;
		private ImageView imgBottomLine;
		/**
		 * mUnderLineFromX is the underline's current x offset in pixels, used as the start of the
		 * next slide.
		 */
		private int mScreenWidth, mUnderLineWidth, mUnderLineFromX = 0;
		private Resources resources;// 资源对象
		private ViewPager mPager;// 页卡内容
		private ArrayList<Fragment> fragmentsList;
		/**
		 * Holds the previously selected page while onPageSelected runs, so only that title is
		 * dimmed.
		 */
		private int currIndex = 0;// 当前页卡编号

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_partner_list,
					container, false);

			// Cached for the colour lookups in onPageSelected.
			resources = getResources();

			// InitWidth runs before InitViewPager so mUnderLineWidth is set before any page-change
			// callback uses it.
			InitWidth(rootView);
			/* 初始化页标题 */
			InitTextView(rootView);
			// 初始化 ViewPager对象
			InitViewPager(rootView);

			return rootView;
		}

		private void InitTextView(View v) {
			tvTab1 = (TextView) v.findViewById(R.id.tvTab1);
			tvTab2 = (TextView) v.findViewById(R.id.tvTab2);

			// 页标题设置
			tvTab1.setOnClickListener(new MyOnClickListener(0));
			// Listener indexes 0 and 1 match the order in which InitViewPager adds the two
			// fragments to fragmentsList.
			tvTab2.setOnClickListener(new MyOnClickListener(1));
		}

		private void InitViewPager(View v) {
			mPager = (ViewPager) v.findViewById(R.id.vPager);

			fragmentsList = new ArrayList<Fragment>();

			// Order matters: MyOnClickListener casts element 0 to Tab1Fragment and element 1 to
			// Tab2Fragment. The int is only stored in the fragment's arguments.
			Fragment f1 = PartnerListActivity.Tab1Fragment.newInstance(1);
			Fragment f2 = PartnerListActivity.Tab2Fragment.newInstance(2);
			fragmentsList.add(f1);
			fragmentsList.add(f2);

			// 给ViewPager设置适配器
			mPager.setAdapter(new MyFragmentPagerAdapter(getActivity()
					.getSupportFragmentManager(), fragmentsList));
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
			mPager.setCurrentItem(mTab);// 设置当前显示的标签页
			// With exactly two pages, a limit of 2 keeps both fragments and their list views alive
			// whichever tab shows, which onClick relies on when it calls onRefresh on either one.
			mPager.setOffscreenPageLimit(2);// 设置缓存2页，2页之外的销毁
		}

		// 单位转换
		public static int dip2px(Context cContext, float dipValue) {
			// Adding 0.5 before the int cast rounds to nearest: density 1.5 and 15 dp give 22.5 +
			// 0.5 = 23 px.
			float scale = cContext.getResources().getDisplayMetrics().density;
			return (int) (dipValue * scale + 0.5f);
		}

		// 单位转换
		public static int px2dip(Context cContext, float pxValue) {
			// The inverse rounding: 45 px at density 1.5 gives 30.0 + 0.5, cast to 30 dp.
			final float scale = cContext.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		}

		private void InitWidth(View v) {
			imgBottomLine = (ImageView) v.findViewById(R.id.imgBottomLine);
			// With two tabs each title gets half the screen, e.g. 1080 px wide gives a 540 px
			// underline.
			mScreenWidth = getResources().getDisplayMetrics().widthPixels;
			mUnderLineWidth = mScreenWidth / 2;
			ViewGroup.LayoutParams para;
			para = imgBottomLine.getLayoutParams();
			// Height is set in raw pixels, not dp, so its physical thickness varies with screen
			// density.
			para.height = 8;
			para.width = mUnderLineWidth;
			imgBottomLine.setLayoutParams(para);
		}

		/**
		 * Clicking a title switches the pager to that tab and forces its list to reload from page
		 * 0.
		 */
		public class MyOnClickListener implements View.OnClickListener {
			private int index = 0;

			public MyOnClickListener(int i) {
				index = i;
			}

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(index);
				switch (index) {
				case 0:
					((PartnerListActivity.Tab1Fragment) fragmentsList
							.get(index)).onRefresh();
					break;
				case 1:
					((PartnerListActivity.Tab2Fragment) fragmentsList
							.get(index)).onRefresh();
					break;
				default:
					break;
				}
			}
		};

		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// currIndex still holds the old page here, so only the title being left is
					// reset to the normal colour.
					if (currIndex == 1) {
						tvTab2.setTextColor(resources
								.getColor(R.color.tab_title_textcolor));
					}
					tvTab1.setTextColor(resources
							.getColor(R.color.tab_title_textcolor_selected));
					break;
				case 1:
					if (currIndex == 0) {
						tvTab1.setTextColor(resources
								.getColor(R.color.tab_title_textcolor));
					}
					tvTab2.setTextColor(resources
							.getColor(R.color.tab_title_textcolor_selected));
					break;
				default:
					break;
				}
				// Updated only after the colour switch has used the old value.
				currIndex = position;

				// Slides from the previous offset to position times the tab width; selecting page
				// 1 on a 1080 px screen moves the line from 0 to 540.
				Animation animation = new TranslateAnimation(mUnderLineFromX,
						currIndex * mUnderLineWidth, 0, 0);
				// A TranslateAnimation does not move the view's layout position, so fill-after
				// keeps the line drawn at its end point.
				animation.setFillAfter(true);
				animation.setDuration(300);
				imgBottomLine.startAnimation(animation);
				// Saved so the next slide starts where this one stopped.
				mUnderLineFromX = currIndex * mUnderLineWidth;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		}
	}


	/**
	 * First tab: a pull-to-refresh list of entries from the partner-info module; XListView calls
	 * onRefresh and onLoadMore, which start getListData, and the Handler applies the result.
	 */
	public static class Tab1Fragment extends Fragment implements XListView.IXListViewListener {
		protected static final String TAG = "xdev__PartnerListActivity__Tab1Fragment";
		private static final String ARG_SECTION_NUMBER = "section_number";
		static String g_strRetMsg = "";
		
		XListView mListTab;
		MyAdapter mAdapter;
		Context mContext;
		
		/**
		 * The list the handler fills; static, so it is shared by every instance and cleared in
		 * onCreateView.
		 */
		public static ArrayList<PartnerAndLittleFriendsUnit> listTab = new ArrayList<PartnerAndLittleFriendsUnit>();
		public static int listPosition = -1;
		/**
		 * Page index of the current request, 0 for the first page; onLoadMore increments it before
		 * fetching.
		 */
		public static int mCurPage = 0;
		/**
		 * NextPage from the last response that carried data; -1 stops load-more in onLoadMore and
		 * in the load-more handler.
		 */
		public static int mNextPage = -1;
		/**
		 * Read on the worker thread to choose between the refresh and load-more messages.
		 */
		int mType = 0; //本次刷新的类型:0:刷新 1:加载更多
		/**
		 * Written by the worker from the emptiness of Value, read by the refresh handler for the
		 * divider, the pull-load state and scrolling.
		 */
		boolean bHaveData = false;
		/**
		 * Divider height from the layout, kept so it can be restored once rows exist.
		 */
		int nDividerHeight = 0;
		
		Handler mHandler = null;
		public String mStrInfo = "";
		
		/**
		 * Cleared by the first error message; until then errors are only logged, after that they
		 * are also toasted.
		 */
		boolean bFrist = true;
		
		/**
		 * Chooses the placeholder row shown by getView for an empty list: 0 empty text and image,
		 * 1 network-error text and image, 2 both hidden.
		 */
		int mRet = 0;

		private int nId = 0;

		/**
		 * Waiting dialog from loadProgressBar; the handler dismisses it and nulls it on any
		 * message.
		 */
		Dialog mDialog = null;

		/**
		 * The section number is kept in arguments, which the fragment manager restores when it
		 * rebuilds the fragment with the no-arg constructor.
		 */
		public static Tab1Fragment newInstance(int sectionNumber) {
			Tab1Fragment fragment = new Tab1Fragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public Tab1Fragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_partner_list_tab1, container, false);
			mContext = getActivity();
			// Built on the main thread while creating the view, so messages from the worker thread
			// run on the UI thread, where views may be touched.
			mHandler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// Every outcome first closes the waiting dialog and stops the list's refresh
					// and load-more indicators.
					if (mDialog != null) {  
			            mDialog.cancel();  
			            mDialog.dismiss(); 
			            mDialog = null;  
			        } 
					
					onLoad();
					
					// Network errors, missing login and failed queries all arrive here, with the
					// text in msg.obj.
					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH
							|| msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						/* 请求出错或失败 */
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						if (Tab1Fragment.this.bFrist) {
							/* 第一次不显示 */
							Tab1Fragment.this.bFrist = false;
						}
						else {
							/* 非第一次要显示 */
							Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH) {
						/* 无列表数据 */
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						// Unlike errors, the no-data message is toasted even the first time.
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						
						// Only a first-page request empties the list; when a later page has no
						// data, the rows already loaded stay.
						if(PartnerListActivity.Tab1Fragment.mCurPage == 0){
							/* 使列表为空 */
							mAdapter.clearList();
							if (!listTab.isEmpty())
								listTab.clear();
							// A fresh adapter over a copy of the now-empty list reports one row,
							// the placeholder.
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						
					} else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {
						/* 刷新成功 */
						
						if(PartnerListActivity.Tab1Fragment.mCurPage == 0){
							
							/* 使列表为空 */
							mAdapter.clearList();
							// On a first-page refresh the old rows are dropped before the new page
							// is appended, so refreshing never doubles the rows.
							if (!listTab.isEmpty())
								listTab.clear();
							
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						
						// msg.obj is the list Gson parsed on the worker; its items are appended to
						// the static listTab.
						List<PartnerAndLittleFriendsUnit> retList = (List<PartnerAndLittleFriendsUnit>) msg.obj;
						for (PartnerAndLittleFriendsUnit xUnit : retList) {
							listTab.add(xUnit);
						}
						if(Tab1Fragment.this.bHaveData){
							/* 有数据 */
							mListTab.setDividerHeight(nDividerHeight);
							// A non-empty result hides the placeholder's text and image.
							mRet = 2;
						}
						else{
							/* 没有数据 */
							mListTab.setDividerHeight(0);
							mListTab.setPullLoadEnable(false);
							mRet = 0;
						}
						if (mAdapter != null) {
							// From here the adapter refers to listTab itself rather than the copy
							// made in its constructor, so later appends show after
							// notifyDataSetChanged.
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// After the first page (mCurPage 0), NextPage 1 enables pull-to-load;
						// NextPage 0 or -1 disables it and toasts the last-page notice.
						if(mNextPage > mCurPage)
						{
							mListTab.setPullLoadEnable(true);
						}
						else
						{
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
						}
						
						/* 滚到头部 */
						if(Tab1Fragment.this.bHaveData){
							// Scrolls back to the top after the new first page is shown.
							mListTab.setSelection(mListTab.getTop());
						}
						
					} else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
						/* 加载更多成功 */
						
						List<PartnerAndLittleFriendsUnit> retList = (List<PartnerAndLittleFriendsUnit>) msg.obj;
						// Load-more results are appended after the rows already shown.
						for (PartnerAndLittleFriendsUnit xUnit : retList) {
							listTab.add(xUnit);
						}
						
						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// Here only -1 ends paging, whereas the refresh branch compares mNextPage
						// with mCurPage.
						if (PartnerListActivity.Tab1Fragment.mNextPage == -1) {
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
						} else {
							mListTab.setPullLoadEnable(true);
						}
						/* 滚到底部 */
						mListTab.setSelection(mListTab.getBottom());
					}
				}
			};

			// The statics survive earlier fragment instances, so the page counter and list are
			// reset for the new view.
			mCurPage = 0;
			if (!listTab.isEmpty())
				listTab.clear();

			mListTab = (XListView) rootView.findViewById(R.id.listTab);
			// The layout's divider is saved and then hidden so an empty list shows no divider;
			// onLoad and the refresh handler restore it when rows exist.
			nDividerHeight =  mListTab.getDividerHeight();
			mListTab.setDividerHeight(0);
			mListTab.setPullLoadEnable(false); /* 默认不能上拉加载 */
			mAdapter = new MyAdapter(mContext, listTab);
			mListTab.setAdapter(mAdapter);
			// Pull gestures on the list call this fragment's onRefresh and onLoadMore.
			mListTab.setXListViewListener(this);
			
			// 设置监听器
			mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
				}
			});

			return rootView;
		}

		/**
		 * Every resume reloads page 0 behind the waiting dialog, so returning to the screen
		 * fetches fresh data.
		 */
		public void onResume() {
			mType = 0;
			mCurPage = 0;
			loadProgressBar();
			getListData();
			super.onResume();
		}
		
		/**
		 * The handler calls this before it changes listTab, so the divider choice reflects the
		 * rows shown before the new result.
		 */
		final void onLoad() {
			mListTab.stopRefresh();
			mListTab.stopLoadMore();
			mListTab.setRefreshTime("刚刚");
			if (!listTab.isEmpty())
				mListTab.setDividerHeight(nDividerHeight);
			else
				mListTab.setDividerHeight(0);
		}

		
		/**
		 * Pull-to-load stays off while loading; the refresh handler turns it back on when more
		 * pages exist.
		 */
		public void onRefresh() {
			mType = 0;
			mCurPage = 0;
			mListTab.setPullLoadEnable(false);
			loadProgressBar();
			getListData();
		}

		
		/**
		 * Example: after page 0 came back with NextPage 1, mCurPage becomes 1 and the request asks
		 * for page 1.
		 */
		public void onLoadMore() {
			
			if (mNextPage == -1) {
				mStrInfo = "已经是最后一页";
				mListTab.setPullLoadEnable(false);
				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
			} else {
				mType = 1;
				if (mType == 1) {
					mListTab.setPullLoadEnable(false);
				}
				mCurPage++;
				loadProgressBar();
				getListData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

		}

		/**
		 * mContext is refreshed here; when the fragment is detached getActivity is null and no
		 * dialog is shown. Each call replaces the mDialog reference the handler will dismiss.
		 */
		private void loadProgressBar() {
			mContext = getActivity();
			if(mContext != null){
				mDialog = new Dialog(mContext, R.style.PauseDialog);  
		        mDialog.setContentView(R.layout.layout_dialog_waiting);  
		        mDialog.show();
			}
		}

		/**
		 * Runs the request on a new thread; every path through run() that returns normally posts
		 * exactly one message to mHandler.
		 */
		private void getListData() {

			new Thread(new Runnable() {
				@Override
				public void run() {

					// nRet holds the server call's result and is then reused as a failure flag for
					// the final message.
					int nRet = 0;

					/* 默认不显示空列表提示 */
					mRet = 2;

					/* 判断网络 */
					if (CommonUtil.bCheckNetwork) {
						// Checked only when CommonUtil.bCheckNetwork is set; offline sets mRet to
						// 1 so the placeholder shows the network-error text.
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							mRet = 1;
							g_strRetMsg = mContext
									.getString(R.string.text_tv_error_0);
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}

					// A first-page request clears the activity's listTab1, not the listTab filled
					// by the handler.
					if (PartnerListActivity.Tab1Fragment.mCurPage == 0) {
						/* 首页 */

						if (!listTab1.isEmpty())
							listTab1.clear();
					}

					// The login ticket is read from the "user_info" preferences; it is sent with
					// the request.
					SharedPreferences mSp = mContext
							.getSharedPreferences("user_info",
									Context.MODE_PRIVATE);
					String ticket = mSp.getString("ticket", "");

					// No ticket is reported through the network-error branch, so it too stays
					// silent the first time.
					if (CommFunction.isEmpty(ticket)) {
						/* 没有登录 */
						g_strRetMsg = mContext
								.getString(R.string.text_tv_error_5);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);

						return;
					}

					// For the first page the placeholder defaults to the empty text unless a data
					// response later sets mRet to 2.
					if (PartnerListActivity.Tab1Fragment.mCurPage == 0) {
						/* 首页 */
						mRet = 0;
					}

					/* 请求伙伴列表 */
					String mod = "User/GetPartnerInfo";

					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

					// Page index, page size from CommonUtil.g_pageSize, and the ticket are posted
					// as form fields.
					paramsList.add(new BasicNameValuePair("page", String.format("%d", PartnerListActivity.Tab1Fragment.mCurPage)));
					paramsList
							.add(new BasicNameValuePair("size", Integer.toString(CommonUtil.g_pageSize)));
					paramsList.add(new BasicNameValuePair("ticket", ticket));

					UniComm uniComm = new UniComm();
					// Code 0 means the body is in mHttpResponse; 3 is handled as a connection
					// failure; any other code fails at once.
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						/* 操作成功 */
						JSONObject jsonObject;
						String strRet = uniComm.mHttpResponse;// 通信获取到的内容
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						try {
							jsonObject = new JSONObject(strRet);
							// A body without IsOK is treated as a bad response and reported by the
							// final check.
							if (!jsonObject.isNull("IsOK")) {
								if (jsonObject.getBoolean("IsOK")) {
									/* IsOk为true,说明查询成功 */
									g_strRetMsg = "查询成功";
									if (!jsonObject.isNull("Value")) {
										String strValue = jsonObject.getString("Value");
										
										// An empty Value means no rows: the worker posts the
										// no-data message and stops.
										if(CommFunction.isEmpty(strValue)){
											/* 没有数据 */
											bHaveData = false;
											mRet = 0;
											g_strRetMsg = "无列表数据";
											Message msg = new Message();
											msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
											msg.obj = g_strRetMsg;
											mHandler.sendMessage(msg);
											return;
										}
										else{
											
											bHaveData = true;
											
											// NextPage is read as a string and parsed to an int
											// for mNextPage.
											String strNext = jsonObject.getString("NextPage");
											PartnerListActivity.Tab1Fragment.mNextPage = Integer.parseInt(strNext);
											if (CommonUtil.bLog)
												Log.i(TAG, strNext);

											Gson gson = new Gson();
							
											// TypeToken carries the generic list type to Gson,
											// which a plain class literal cannot express.
											Type type = new TypeToken<List<PartnerAndLittleFriendsUnit>>() {}.getType();
											List<PartnerAndLittleFriendsUnit> retList = (List<PartnerAndLittleFriendsUnit>) gson.fromJson(strValue, type);
											// A refresh waits 500 ms before posting its result;
											// load-more posts at once.
											if(Tab1Fragment.this.mType == 0){
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Message _Msg = mHandler.obtainMessage(
														CommonUtil.LISTVIEW_REFRESH_DATA_FINISH,
														retList);
												mHandler.sendMessage(_Msg);
												
											}
											else if(Tab1Fragment.this.mType == 1){
												Message _Msg = mHandler.obtainMessage(
														CommonUtil.LISTVIEW_LOAD_DATA_FINISH,
														retList);
												mHandler.sendMessage(_Msg);
											}
										}
									} else {
										// IsOK true but no Value is reported as a bad response.
										nRet = 1;
										g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
									}
								}
								else {
									// IsOK false yields the server's ErrorMessage if present, else
									// a generic failure text; mRet 0 selects the empty
									// placeholder.
									nRet = 1;
									mRet = 0;
									g_strRetMsg = "查询失败";
									if (!jsonObject.isNull("ErrorMessage")) {
										String strError = jsonObject.getString("ErrorMessage");
										if (CommonUtil.bLog)
											Log.i(TAG, strError);
										g_strRetMsg = strError;
									}
								}
							} else {
								nRet = 1;
								g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
							}
						} catch (JSONException e) {
							// Unparsable JSON is reported with the same bad-response text.
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = mContext
									.getString(R.string.text_tv_error_3);
						}

					}
					else if(nRet == 3){
						/* 返回码3：显示联网失败 */
						g_strRetMsg = mContext
								.getString(R.string.text_tv_error_1);
		        		// Code 3 only records the text and mRet; the message is posted by the
		        		// final check because nRet is non-zero.
		        		mRet = 1;
					}
					else {
						/* 发送错误，提示用户 */
						mRet = 0;
						// Any other code posts its failure immediately and returns, skipping the
						// final check.
						if (CommonUtil.bLogError)
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						
						return;
					}

					// Reached with a non-zero nRet for code 3 and for every JSON-level failure
					// above.
					if (nRet != 0) {
						/* 操作失败,提示用户 */
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}

				}
			}).start();

		}
				
		
		/**
		 * ListView视图适配器
		 */
		class MyAdapter extends BaseAdapter {

			/**
			 * Adapter for the first tab's list; it shows one placeholder row when the list is
			 * empty.
			 */
			public ImageLoader imageLoader;
			public ArrayList<PartnerAndLittleFriendsUnit> mListItem;
		    private LayoutInflater mInflater;
		 
		    public MyAdapter(Context context) {
		        this.mInflater = LayoutInflater.from(context);
		    }
		    
		    /**
		     * The list is cloned so the adapter starts with its own list; the handler later
		     * replaces mListItem with listTab itself.
		     */
		    public MyAdapter(Context pContext, ArrayList<PartnerAndLittleFriendsUnit> pList) {
		    	this.mInflater = LayoutInflater.from(pContext);
		    	this.imageLoader = new ImageLoader(pContext.getApplicationContext());
				if (pList != null) {
					mListItem = (ArrayList<PartnerAndLittleFriendsUnit>) pList.clone();
					notifyDataSetChanged();
				} else
					mListItem = new ArrayList<PartnerAndLittleFriendsUnit>();
			}
		    
			/**
			 * Empties only the adapter's current list, which after the handler's reassignment may
			 * be listTab.
			 */
			public void clearList() {
				if (mListItem != null) {
					mListItem.clear();
					notifyDataSetChanged();
				}
			}

		    @Override
		    public int getCount() {
		    	int nRet;
		       	if(mListItem == null)
		    		nRet = 0;
		    	else
		    		nRet = mListItem.size();
		    	if(nRet == 0){
		    		nRet = 1;
		    	}
		        return nRet;
		    }
		 
		    @Override
		    public Object getItem(int position) {
		        return mListItem.get(position);
		    }
		 
		    @Override
		    public long getItemId(int position) {
		        return position;
		    }
		    
		    
			@Override
			public boolean isEnabled(int position)
			{
				// The placeholder row, count 1 over an empty list, cannot be selected or clicked.
				if((getCount() == 1) && (mListItem.size() == 0)){
					return false;
				}
				else{
					return true;
				}
			}

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View v = null;
		    	
		        // getCount is at least 1, so a single row over an empty list is the placeholder
		        // and anything else is a real entry.
		        if(getCount() == 0)
		        	return v;  
		        else if((getCount() == 1) && (mListItem.size() == 0))
		        {
		        	v = mInflater.inflate(R.layout.list_empty, null);
		        
			        ViewHolder holder = new ViewHolder();
			        holder.tvItemInfo = (TextView) v.findViewById(R.id.tvItemInfo);
			        holder.imgItemEmpty = (ImageView) v.findViewById(R.id.imgItemEmpty);
					// 设置标签
					v.setTag(holder);
					
					// mRet, set by the worker and handler, chooses the placeholder's text and
					// image.
					switch(Tab1Fragment.this.mRet)
					{
					case 0:
						/* 无数据 */
			        	holder.tvItemInfo.setText(Tab1Fragment.this.getResources().getString(R.string.text_tv_empty));
			        	holder.imgItemEmpty.setImageDrawable(Tab1Fragment.this.getResources().getDrawable(R.drawable.error_empty));
			        	break;
					case 1:
						/* 联网失败 */
			        	holder.tvItemInfo.setText(Tab1Fragment.this.getResources().getString(R.string.text_tv_error_1));
			        	holder.imgItemEmpty.setImageDrawable(Tab1Fragment.this.getResources().getDrawable(R.drawable.error_network));
			        	break;
					case 2:
						holder.tvItemInfo.setVisibility(View.GONE);
						holder.imgItemEmpty.setVisibility(View.GONE);
			        	break;
					}
					
					// The placeholder view is also disabled directly, matching isEnabled.
					v.setEnabled(false);
		        }
		        else
		        {
				    ViewHolder holder;
		        	v = mInflater.inflate(R.layout.list_partner_list, null);
		            holder = new ViewHolder();
				    holder.ItemImage = (ImageView)v.findViewById(R.id.ItemImage);
				    holder.imgNew = (ImageView)v.findViewById(R.id.imgNew);
				    holder.tvItemName = (TextView)v.findViewById(R.id.tvItemName);
				    holder.tvItemTime = (TextView)v.findViewById(R.id.tvItemTime);
				    
					// 设置标签
					v.setTag(holder);
				    
				    // Real row: name, add time, a new-entry marker and an icon from the item at
				    // this position.
				    PartnerAndLittleFriendsUnit unit = mListItem.get(position);
				    
				    holder.tvItemName.setText(unit.getName());
				    holder.tvItemTime.setText(unit.getAdd_time());
				    
				    String strNew = unit.getNew_partnerorlittlefriend();
				    // "0" hides the new marker, "1" shows it, and any other value leaves the
				    // layout's default.
				    if("0".equals(strNew)){
				    	holder.imgNew.setVisibility(View.GONE);
				    }
				    else if("1".equals(strNew)){
				    	holder.imgNew.setVisibility(View.VISIBLE);
				    }
				    
				    String strPicture = unit.getIcon();
					if(CommFunction.isEmpty(strPicture)){
						holder.ItemImage.setImageDrawable(Tab1Fragment.this.getResources().getDrawable(R.drawable.no_image));
					}
					else{
						// The icon field may list several pictures separated by commas; only the
						// first is shown, e.g. "a.jpg,b.jpg" shows "a.jpg".
						String[] aStrPictureList = strPicture.split(",");
						String url = aStrPictureList[0];
						// Without "http" the name is treated as relative and prefixed with
						// CommonUtil.g_download_icon_url.
						if(url.indexOf("http") == -1){
							url = CommonUtil.g_download_icon_url + url;
						}
						imageLoader.DisplayImage(url, holder.ItemImage);
					}
		        }
		        
		        return v;
		    }
		}
		
		/**
		 * Holds a row's child views; real rows fill the first four fields, the placeholder only
		 * tvItemInfo and imgItemEmpty.
		 */
		public final class ViewHolder{    
		    public ImageView ItemImage;
		    public TextView tvItemName;
		    public TextView tvItemTime;
		    public ImageView imgNew;
		    public TextView tvItemInfo;
		    public ImageView imgItemEmpty;
		}

	}


	/**
	 * Second tab: the same paging list as the first, filled from the little-friends module, with
	 * its own static page counters and list.
	 */
	public static class Tab2Fragment extends Fragment implements XListView.IXListViewListener {
		protected static final String TAG = "xdev__PartnerListActivity__Tab2Fragment";
		private static final String ARG_SECTION_NUMBER = "section_number";
		static String g_strRetMsg = "";
		
		XListView mListTab;
		MyAdapter mAdapter;
		Context mContext;
		
		/**
		 * Static list filled by this tab's handler, separate from the first tab's listTab.
		 */
		public static ArrayList<PartnerAndLittleFriendsUnit> listTab = new ArrayList<PartnerAndLittleFriendsUnit>();
		public static int listPosition = -1;
		public static int mCurPage = 0;
		/**
		 * -1 until a data response sets it; -1 makes onLoadMore and the load-more handler stop
		 * paging.
		 */
		public static int mNextPage = -1;
		int mType = 0; //本次刷新的类型:0:刷新 1:加载更多
		boolean bHaveData = false;
		int nDividerHeight = 0;
		
		Handler mHandler = null;
		public String mStrInfo = "";
		
		/**
		 * The first error message for this tab is not toasted; later ones are.
		 */
		boolean bFrist = true;
		
		/**
		 * Placeholder state for getView: 0 empty, 1 network error, 2 hidden.
		 */
		int mRet = 0;

		private int nId = 0;

		Dialog mDialog = null;

		public static Tab2Fragment newInstance(int sectionNumber) {
			Tab2Fragment fragment = new Tab2Fragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public Tab2Fragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_partner_list_tab2, container, false);
			mContext = getActivity();
			// Created on the main thread, so results posted by the worker are applied on the UI
			// thread.
			mHandler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					if (mDialog != null) {  
			            mDialog.cancel();  
			            mDialog.dismiss(); 
			            mDialog = null;  
			        } 
					
					onLoad();
					
					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH
							|| msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						/* 请求出错或失败 */
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						if (Tab2Fragment.this.bFrist) {
							/* 第一次不显示 */
							Tab2Fragment.this.bFrist = false;
						}
						else {
							/* 非第一次要显示 */
							Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH) {
						/* 无列表数据 */
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						
						// A no-data reply for a later page leaves the loaded rows untouched; only
						// page 0 empties the list.
						if(PartnerListActivity.Tab2Fragment.mCurPage == 0){
							/* 使列表为空 */
							mAdapter.clearList();
							if (!listTab.isEmpty())
								listTab.clear();
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						
					} else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {
						/* 刷新成功 */
						
						if(PartnerListActivity.Tab2Fragment.mCurPage == 0){
							
							/* 使列表为空 */
							mAdapter.clearList();
							// A first-page refresh replaces the rows instead of appending to them.
							if (!listTab.isEmpty())
								listTab.clear();
							
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						
						// Items parsed by the worker are appended to the static listTab.
						List<PartnerAndLittleFriendsUnit> retList = (List<PartnerAndLittleFriendsUnit>) msg.obj;
						for (PartnerAndLittleFriendsUnit xUnit : retList) {
							listTab.add(xUnit);
						}

						if(Tab2Fragment.this.bHaveData){
							/* 有数据 */
							mListTab.setDividerHeight(nDividerHeight);
							mRet = 2;
						}
						else{
							/* 没有数据 */
							mListTab.setDividerHeight(0);
							mListTab.setPullLoadEnable(false);
							mRet = 0;
						}
						if (mAdapter != null) {
							// The adapter now shares listTab, so new items appear after
							// notifyDataSetChanged.
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// Example: page 0 with NextPage 1 turns pull-to-load on; NextPage 0 or -1
						// turns it off and shows the last-page toast.
						if(mNextPage > mCurPage)
						{
							mListTab.setPullLoadEnable(true);
						}
						else
						{
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
						}
						
						/* 滚到头部 */
						if(Tab2Fragment.this.bHaveData){
							mListTab.setSelection(mListTab.getTop());
						}
						
					} else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
						/* 加载更多成功 */
						
						List<PartnerAndLittleFriendsUnit> retList = (List<PartnerAndLittleFriendsUnit>) msg.obj;
						for (PartnerAndLittleFriendsUnit xUnit : retList) {
							listTab.add(xUnit);
						}
						
						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// Load-more stops paging only on -1.
						if (mNextPage == -1) {
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
						} else {
							mListTab.setPullLoadEnable(true);
						}
						/* 滚到底部 */
						mListTab.setSelection(mListTab.getBottom());
					}
				}
			};

			// Reset because the static counter and list keep values from any earlier instance.
			mCurPage = 0;
			if (!listTab.isEmpty())
				listTab.clear();

			mListTab = (XListView) rootView.findViewById(R.id.listTab);
			// Divider hidden until rows arrive; nDividerHeight keeps the layout's value for
			// restoring.
			nDividerHeight =  mListTab.getDividerHeight();
			mListTab.setDividerHeight(0);
			mListTab.setPullLoadEnable(false); /* 默认不能上拉加载 */
			mAdapter = new MyAdapter(mContext, listTab);
			mListTab.setAdapter(mAdapter);
			mListTab.setXListViewListener(this);
			
			// 设置监听器
			mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
				}
			});

			return rootView;
		}

		/**
		 * Reloads page 0 on every resume, with the waiting dialog shown.
		 */
		public void onResume() {
			mType = 0;
			mCurPage = 0;
			loadProgressBar();
			getListData();
			super.onResume();
		}
		
		/**
		 * Runs before the handler updates listTab, so the divider follows the list as it was.
		 */
		final void onLoad() {
			mListTab.stopRefresh();
			mListTab.stopLoadMore();
			mListTab.setRefreshTime("刚刚");
			if (!listTab.isEmpty())
				mListTab.setDividerHeight(nDividerHeight);
			else
				mListTab.setDividerHeight(0);
		}

		
		/**
		 * Pull-to-load is off until the refresh handler decides whether another page exists.
		 */
		public void onRefresh() {
			mType = 0;
			mCurPage = 0;
			mListTab.setPullLoadEnable(false);
			loadProgressBar();
			getListData();
		}

		
		/**
		 * On success mCurPage is incremented and that page is requested, e.g. 0 becomes 1.
		 */
		public void onLoadMore() {
			
			if (mNextPage == -1) {
				mStrInfo = "已经是最后一页";
				mListTab.setPullLoadEnable(false);
				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
			} else {
				mType = 1;
				if (mType == 1) {
					mListTab.setPullLoadEnable(false);
				}
				mCurPage++;
				loadProgressBar();
				getListData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

		}

		/**
		 * No dialog is created while detached, because getActivity then returns null.
		 */
		private void loadProgressBar() {
			mContext = getActivity();
			if(mContext != null){
				mDialog = new Dialog(mContext, R.style.PauseDialog);  
		        mDialog.setContentView(R.layout.layout_dialog_waiting);  
		        mDialog.show();
			}
		}

		/**
		 * Same request flow as the first tab, against the little-friends module; each normal
		 * return posts one message.
		 */
		private void getListData() {

			new Thread(new Runnable() {
				@Override
				public void run() {

					int nRet = 0;

					/* 默认不显示空列表提示 */
					mRet = 2;

					/* 判断网络 */
					if (CommonUtil.bCheckNetwork) {
						// Only checked when CommonUtil.bCheckNetwork is set; offline gives mRet 1
						// and the network-error message.
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							mRet = 1;
							g_strRetMsg = mContext
									.getString(R.string.text_tv_error_0);
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}

					if (PartnerListActivity.Tab2Fragment.mCurPage == 0) {
						/* 首页 */

						if (!listTab1.isEmpty())
							listTab1.clear();
					}

					SharedPreferences mSp = mContext
							.getSharedPreferences("user_info",
									Context.MODE_PRIVATE);
					String ticket = mSp.getString("ticket", "");

					// A missing ticket is reported through the network-error branch.
					if (CommFunction.isEmpty(ticket)) {
						/* 没有登录 */
						g_strRetMsg = mContext
								.getString(R.string.text_tv_error_5);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);

						return;
					}

					if (PartnerListActivity.Tab2Fragment.mCurPage == 0) {
						/* 首页 */
						mRet = 0;
					}

					/* 请求小伙伴列表 */
					String mod = "User/GetLittleFriendsInfo";

					// Same form fields as the first tab: page, page size and ticket.
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

					paramsList.add(new BasicNameValuePair("page", String.format("%d", PartnerListActivity.Tab2Fragment.mCurPage)));
					paramsList
							.add(new BasicNameValuePair("size", Integer.toString(CommonUtil.g_pageSize)));
					paramsList.add(new BasicNameValuePair("ticket", ticket));

					UniComm uniComm = new UniComm();
					// 0 is success with the body in mHttpResponse, 3 a connection failure, other
					// codes fail immediately.
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						/* 操作成功 */
						JSONObject jsonObject;
						String strRet = uniComm.mHttpResponse;// 通信获取到的内容
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						try {
							jsonObject = new JSONObject(strRet);
							if (!jsonObject.isNull("IsOK")) {
								if (jsonObject.getBoolean("IsOK")) {
									/* IsOk为true,说明查询成功 */
									g_strRetMsg = "查询成功";
									if (!jsonObject.isNull("Value")) {
										String strValue = jsonObject.getString("Value");
										
										// An empty Value posts the no-data message and ends the
										// thread.
										if(CommFunction.isEmpty(strValue)){
											/* 没有数据 */
											bHaveData = false;
											mRet = 0;
											g_strRetMsg = "无列表数据";
											Message msg = new Message();
											msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
											msg.obj = g_strRetMsg;
											mHandler.sendMessage(msg);
											return;
										}
										else{
											
											bHaveData = true;
											
											String strNext = jsonObject.getString("NextPage");
											PartnerListActivity.Tab2Fragment.mNextPage = Integer.parseInt(strNext);
											if (CommonUtil.bLog)
												Log.i(TAG, strNext);
											
											Gson gson = new Gson();
							
											Type type = new TypeToken<List<PartnerAndLittleFriendsUnit>>() {}.getType();
											List<PartnerAndLittleFriendsUnit> retList = (List<PartnerAndLittleFriendsUnit>) gson.fromJson(strValue, type);
											// Refresh results are posted after a 500 ms pause,
											// load-more results at once.
											if(Tab2Fragment.this.mType == 0){
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Message _Msg = mHandler.obtainMessage(
														CommonUtil.LISTVIEW_REFRESH_DATA_FINISH,
														retList);
												mHandler.sendMessage(_Msg);
												
											}
											else if(Tab2Fragment.this.mType == 1){
												Message _Msg = mHandler.obtainMessage(
														CommonUtil.LISTVIEW_LOAD_DATA_FINISH,
														retList);
												mHandler.sendMessage(_Msg);
											}
										}
									} else {
										nRet = 1;
										g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
									}
								}
								else {
									// A server-side failure uses ErrorMessage when present and
									// selects the empty placeholder.
									nRet = 1;
									mRet = 0;
									g_strRetMsg = "查询失败";
									if (!jsonObject.isNull("ErrorMessage")) {
										String strError = jsonObject.getString("ErrorMessage");
										if (CommonUtil.bLog)
											Log.i(TAG, strError);
										g_strRetMsg = strError;
									}
								}
							} else {
								nRet = 1;
								g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
							}
						} catch (JSONException e) {
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = mContext
									.getString(R.string.text_tv_error_3);
						}

					}
					else if(nRet == 3){
						/* 返回码3：显示联网失败 */
						g_strRetMsg = mContext
								.getString(R.string.text_tv_error_1);
		        		// The failure message for code 3 is posted by the final check below.
		        		mRet = 1;
					}
					else {
						/* 发送错误，提示用户 */
						mRet = 0;
						if (CommonUtil.bLogError)
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						
						return;
					}

					if (nRet != 0) {
						/* 操作失败,提示用户 */
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}

				}
			}).start();

		}
		
		/**
		 * ListView视图适配器
		 */
		class MyAdapter extends BaseAdapter {

			public ImageLoader imageLoader;
			public ArrayList<PartnerAndLittleFriendsUnit> mListItem;
		    private LayoutInflater mInflater;
		 
		    public MyAdapter(Context context) {
		        this.mInflater = LayoutInflater.from(context);
		    }
		    
		    public MyAdapter(Context pContext, ArrayList<PartnerAndLittleFriendsUnit> pList) {
		    	this.mInflater = LayoutInflater.from(pContext);
		    	this.imageLoader = new ImageLoader(pContext.getApplicationContext());
				if (pList != null) {
					// Starts from a clone of the given list; the handler later points mListItem at
					// listTab.
					mListItem = (ArrayList<PartnerAndLittleFriendsUnit>) pList.clone();
					notifyDataSetChanged();
				} else
					mListItem = new ArrayList<PartnerAndLittleFriendsUnit>();
			}
		    
			public void clearList() {
				if (mListItem != null) {
					mListItem.clear();
					notifyDataSetChanged();
				}
			}

		    /**
		     * Returns at least 1, so an empty list still renders one placeholder row.
		     */
		    @Override
		    public int getCount() {
		    	int nRet;
		       	if(mListItem == null)
		    		nRet = 0;
		    	else
		    		nRet = mListItem.size();
		    	if(nRet == 0){
		    		nRet = 1;
		    	}
		        return nRet;
		    }
		 
		    @Override
		    public Object getItem(int position) {
		        return mListItem.get(position);
		    }
		 
		    @Override
		    public long getItemId(int position) {
		        return position;
		    }
		    
		    
			@Override
			public boolean isEnabled(int position)
			{
				if((getCount() == 1) && (mListItem.size() == 0)){
					return false;
				}
				else{
					return true;
				}
			}

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View v = null;
		    	
		        // A single row over an empty list is the placeholder; otherwise each position is a
		        // real entry.
		        if(getCount() == 0)
		        	return v;  
		        else if((getCount() == 1) && (mListItem.size() == 0))
		        {
		        	v = mInflater.inflate(R.layout.list_empty, null);
		        
			        ViewHolder holder = new ViewHolder();
			        holder.tvItemInfo = (TextView) v.findViewById(R.id.tvItemInfo);
			        holder.imgItemEmpty = (ImageView) v.findViewById(R.id.imgItemEmpty);
					// 设置标签
					v.setTag(holder);
					
					// The placeholder's text and image follow mRet: empty, network error, or
					// hidden.
					switch(Tab2Fragment.this.mRet)
					{
					case 0:
						/* 无数据 */
			        	holder.tvItemInfo.setText(Tab2Fragment.this.getResources().getString(R.string.text_tv_empty));
			        	holder.imgItemEmpty.setImageDrawable(Tab2Fragment.this.getResources().getDrawable(R.drawable.error_empty));
			        	break;
					case 1:
						/* 联网失败 */
			        	holder.tvItemInfo.setText(Tab2Fragment.this.getResources().getString(R.string.text_tv_error_1));
			        	holder.imgItemEmpty.setImageDrawable(Tab2Fragment.this.getResources().getDrawable(R.drawable.error_network));
			        	break;
					case 2:
						holder.tvItemInfo.setVisibility(View.GONE);
						holder.imgItemEmpty.setVisibility(View.GONE);
			        	break;
					}
					
					v.setEnabled(false);
		        }
		        else
		        {
				    ViewHolder holder;
		        	v = mInflater.inflate(R.layout.list_partner_list, null);
		            holder = new ViewHolder();
				    holder.ItemImage = (ImageView)v.findViewById(R.id.ItemImage);
				    holder.imgNew = (ImageView)v.findViewById(R.id.imgNew);
				    holder.tvItemName = (TextView)v.findViewById(R.id.tvItemName);
				    holder.tvItemTime = (TextView)v.findViewById(R.id.tvItemTime);
				    
					// 设置标签
					v.setTag(holder);
				    
				    PartnerAndLittleFriendsUnit unit = mListItem.get(position);
				    
				    holder.tvItemName.setText(unit.getName());
				    holder.tvItemTime.setText(unit.getAdd_time());
				    
				    String strNew = unit.getNew_partnerorlittlefriend();
				    // Only "0" and "1" change the new marker's visibility.
				    if("0".equals(strNew)){
				    	holder.imgNew.setVisibility(View.GONE);
				    }
				    else if("1".equals(strNew)){
				    	holder.imgNew.setVisibility(View.VISIBLE);
				    }
				    
				    String strPicture = unit.getIcon();
					if(CommFunction.isEmpty(strPicture)){
						holder.ItemImage.setImageDrawable(Tab2Fragment.this.getResources().getDrawable(R.drawable.no_image));
					}
					else{
						// Only the first comma-separated icon is used, prefixed with the download
						// base when it lacks "http".
						String[] aStrPictureList = strPicture.split(",");
						String url = aStrPictureList[0];
						if(url.indexOf("http") == -1){
							url = CommonUtil.g_download_icon_url + url;
						}
						imageLoader.DisplayImage(url, holder.ItemImage);
					}
		        }
		        
		        return v;
		    }
		}
		
		/**
		 * Row view holder; real rows and the placeholder use different subsets of these fields.
		 */
		public final class ViewHolder{    
		    public ImageView ItemImage;
		    public TextView tvItemName;
		    public TextView tvItemTime;
		    public ImageView imgNew;
		    public TextView tvItemInfo;
		    public ImageView imgItemEmpty;
		}

	}

}
