/*
 * Shows a paged monthly ranking list inside a fragment. The fragment fetches each page on a
 * background thread and hands the result to a main-thread Handler, keyed by a finish code.
 * onResume and pull-down refresh restart from page 0 and replace the rows, while pull-up load-more
 * increments mCurPage and appends. The worker writes shared fields (mRet, bHaveData, mNextPage,
 * g_strRetMsg) before it sends its message, and the handler and adapter read them afterwards. When
 * there are no rows, the adapter shows one disabled placeholder row whose text and image depend on
 * mRet.
 */
package com.peldevel.app;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listview.XListView;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.UserRankingUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the ranking fragment and sends Back to MainActivity instead of the previous
 * screen.
 */
public class MonthRankingListActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_ranking_list);
		ExitApplication.getInstance().addActivity(this);

		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores the existing one, so adding again would put a second fragment in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated here, so the options menu has no items of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * super.onBackPressed runs first; MainActivity is then started with the "tab" extra set to 3,
	 * and the push_back animations replace the default transition.
	 */
	public void onBackPressed() {
		super.onBackPressed();

		// 关闭本页面转跳到首页
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.putExtra("tab", 3);
		this.startActivity(mIntent);
		this.finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements
	XListView.IXListViewListener {

		protected static final String TAG = "zhuang__MonthRankingListActivity";

		/**
		 * 公用
		 */
		static String g_strRetMsg = "";   //返回消息

		private TextView tvRanking;
		private TextView tvCarType;

		Context mContext;

		XListView mListTab;
		MyAdapter mAdapter;
		
		/**
		 * Static list that outlives a single fragment instance; onCreateView and page-0 results
		 * clear it so rows from an earlier visit do not remain.
		 */
		public static ArrayList<UserRankingUnit> listTab = new ArrayList<UserRankingUnit>();   //列表数据
		
		/**
		 * Set to 0 by onResume and onRefresh and to 1 by onLoadMore; the worker reads it to pick
		 * the refresh or the load-more finish message.
		 */
		int mType = 0;           // 0：刷新， 1：加载更多
		boolean bHaveData = false;    // true: 有数据， false：无数据
		/**
		 * Captured from the layout before anything sets the divider to 0, so the original height
		 * can be restored once rows exist.
		 */
		int nDividerHeight = 0;

		/**
		 * Zero-based page sent as the "page" parameter; static, so every instance shares it.
		 */
		static public int mCurPage = 0;              // 当前页，
		/**
		 * Copied from the reply's "NextPage"; -1 is treated as no further page by onLoadMore and
		 * by the load-more handler branch.
		 */
		public static int mNextPage = -1;              // 下一页;

		public static int listPosition = -1;   //保存listview位置

		/**
		 * handler
		 */
		Handler mHandler = null;

		/**
		 * 提示信息
		 */
		public String mStrInfo = "";
		

		/**
		 * 第一次进入
		 */
		boolean bFrist = true;

		/**
		 * 列表加载状态
		 */
		int mRet = 0;

		/**
		 * 等待框
		 */
		Dialog mDialog = null;
		
		/**
		 * Fragments need a public no-argument constructor so the framework can re-create them
		 * after a restore.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_month_ranking_list, container, false);
			
			mCurPage = 0;
			mContext = getActivity();

			tvRanking = (TextView) rootView.findViewById(R.id.tvRanking);
			tvCarType = (TextView) rootView.findViewById(R.id.tvCarType);
			
			Intent intent = getActivity().getIntent();
			// getExtras() is dereferenced directly, so the launching intent must carry extras; if
			// the "ranking" key is absent, "null" is shown after the label.
			String strRanking = intent.getExtras().getString("ranking");
			tvRanking.setText("排名: " + strRanking);
			// Car type comes from the "user_info" preferences; the default label is shown when no
			// value is stored.
			SharedPreferences settings = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			String strType = settings.getString("car_type", "未知");
			tvCarType.setText("车辆: " + strType);
			
			/**
			 * handler
			 */
			mHandler = new Handler() {

				// The Handler is created on the main thread in onCreateView, so every branch can
				// touch views. Each message first closes the wait dialog and stops both pull
				// indicators.
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
						mDialog = null;
					}
					onLoad();

					// The worker uses both codes for failures; the text to show arrives in
					// msg.obj.
					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}

						// A failed load-more gives its page back and lets pull-up ask again.
						if (mType == 1) {
							mCurPage--;
							mListTab.setPullLoadEnable(true);
						}
						// Only the first error after the fragment is created stays silent, because
						// bFrist is never set back to true.
						if (bFrist) {    //第一次进入时不提示
							bFrist = false;
						} else {
							Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT)
							.show();
						}
					} 
					else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH)   //获取到数据, 提示当前是否有数据
					{
						String strRet = (String)msg.obj;
						if(CommonUtil.bLog){
							Log.i(TAG, strRet);
						}
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						
						// Only a page-0 reply empties the list. An empty later page keeps the rows
						// already loaded and only shows the toast.
						if(mCurPage == 0)
						{
							mAdapter.clearList();
							if(!listTab.isEmpty())
							{
								listTab.clear();
							}
							// The rebuilt adapter wraps the now empty list, so getCount reports 1
							// and the placeholder row uses mRet, which the worker set to 0 for
							// this case.
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if(mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}

					} 
					else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH)   
					{
						// A refresh result for page 0 empties both the adapter copy and the static
						// list before the new rows are appended.
						if(mCurPage == 0){
							mAdapter.clearList();
							if(!listTab.isEmpty())
							{
								listTab.clear();
							}
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}

						// 刷新
						@SuppressWarnings("unchecked")
						List<UserRankingUnit> retList = (List<UserRankingUnit>)msg.obj;
						for(UserRankingUnit unit : retList)
						{
								listTab.add(unit);
						}
						
						if (bHaveData) {
							mListTab.setDividerHeight(nDividerHeight);
							mRet = 2;
						} else {
							mListTab.setDividerHeight(0);
							mListTab.setPullLoadEnable(false);
							mRet = 0;
						}
						// 更新数据转Adapter
						if (mAdapter != null) {
							// From here on the adapter holds listTab itself instead of the clone
							// made by its constructor, so later appends to listTab show up
							// directly.
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// Example: on page 0, NextPage 1 gives 1 > 0, so pull-up is enabled;
						// NextPage -1 disables it and shows the last-page toast.
						if (mNextPage > mCurPage) {
							// 设置 上拉加载可用
							mListTab.setPullLoadEnable(true);
						} else {
							// 设置 上拉刷新不可用
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
						}

						if (bHaveData) {
							// 刷新之后，回滚到顶部
							mListTab.setSelection(0);
						} 
					} 
					else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH)   //下一页
					{
						// A load-more result only appends; nothing is cleared, so earlier pages
						// stay above the new rows.
						@SuppressWarnings("unchecked")
						List<UserRankingUnit> retList2 = (List<UserRankingUnit>)msg.obj;
						for(UserRankingUnit unit : retList2)
						{
								listTab.add(unit);
						}
						
						if(mAdapter != null)
						{
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// This branch tests only for -1, while the refresh branch compares
						// mNextPage with mCurPage.
						if (mNextPage == -1) {
							// 设置 上拉刷新不可用
							mListTab.setPullLoadEnable(false);

							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo,
									Toast.LENGTH_SHORT).show();
						} else {
							mListTab.setPullLoadEnable(true);
						}
						
						
						mListTab.setSelection(mListTab.getBottom());// 定位到列表底部
					}

				}
			};
			
			// listTab is static, so rows from a previous fragment instance are dropped before the
			// new adapter is built.
			mCurPage = 0;
			if (!listTab.isEmpty()) {
				listTab.clear();
			}

			mListTab = (XListView) rootView.findViewById(R.id.listTab);
			nDividerHeight = mListTab.getDividerHeight();
			// 设置 上拉刷新不可用
			mListTab.setPullLoadEnable(false);
			mAdapter = new MyAdapter(mContext, listTab);
			mListTab.setAdapter(mAdapter);
			// This fragment receives the list's onRefresh and onLoadMore callbacks.
			mListTab.setXListViewListener(this);
			mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, 				
						int position, long id) {
				}
			});

			return rootView;
		}
		
		/** 
		 * onResume方法
		 */
		@Override
		public void onResume() {
			// Every resume reloads from page 0 with the refresh path, so returning to the screen
			// replaces the list rather than restoring the scroll position.
			mType = 0;
			mCurPage = 0;
			// 显示等待框
			loadProgressBar();
			getListData();

			super.onResume();
		}

		/**
		 * XListView监听事件
		 */
		final void onLoad() {
			// Both indicators are stopped whichever one was running. Dividers are hidden while the
			// list is empty, so the single placeholder row has no divider line.
			mListTab.stopRefresh();
			mListTab.stopLoadMore();
			mListTab.setRefreshTime("刚刚");
			if (!listTab.isEmpty()) {
				mListTab.setDividerHeight(nDividerHeight);
			} else {
				mListTab.setDividerHeight(0);
			}
		}

		@Override
		public void onRefresh() {
			mType = 0;
			mCurPage = 0;
			// Pull-up stays off until the refresh result decides from NextPage whether another
			// page exists.
			mListTab.setPullLoadEnable(false);
			// 显示等待框
			loadProgressBar();
			getListData();
		}

		@Override
		public void onLoadMore() {

			// mNextPage still holds the value from the last successful reply, so no request is
			// sent once the server has reported no next page.
			if (mNextPage == -1) {
				mStrInfo = "已经是最后一页";
				// 设置 上拉刷新不可用
				mListTab.setPullLoadEnable(false);
				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
			} else {
				mType = 1;
				if (mType == 1) { // 加载更多，屏蔽上拉刷新
					mListTab.setPullLoadEnable(false);
				}
				// The page is advanced before the request; if the request fails, the error branch
				// of the handler steps it back.
				mCurPage++;

				// 显示等待框
				loadProgressBar();
				getListData();
				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * 等待框
		 */
		private void loadProgressBar() {
			// getActivity() is null while the fragment is detached; in that case no dialog is
			// shown, and the handler finds mDialog null.
			mContext = getActivity();
			if (mContext != null) {
				// Any earlier dialog is dismissed first, so only one wait dialog is open; the
				// handler closes it when the result arrives.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = new Dialog(mContext, R.style.PauseDialog);
				mDialog.setContentView(R.layout.layout_dialog_waiting);
				mDialog.show();
			}
		}
		
		/**
		 * Runs the request on a new thread. Each handled outcome ends with one message to
		 * mHandler: a network or ticket error, a no-data result, page rows, or a generic error at
		 * the end.
		 */
		private void getListData() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// mRet starts at 2 and is lowered by the empty and failure paths; the
					// placeholder row reads it later.
					mRet = 2;
					// 检查网络
					if (CommonUtil.bCheckNetwork) {
						// The connectivity check runs only when CommonUtil.bCheckNetwork is set;
						// mRet 1 selects the network-error placeholder.
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							mRet = 1; // 列表是空时
							g_strRetMsg = mContext.getString(
									R.string.text_tv_error_0);

							// 利用消息机制显示错误处理
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}

					// 获得ticket
					SharedPreferences settings = mContext
							.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					// Without a stored ticket no request is sent; the message uses the
					// network-error code, so the handler treats it like any other failure.
					String ticket = settings.getString("ticket", "");
					if (CommFunction.isEmpty(ticket)) {
						mRet = 0; // 列表是空时,无数据提示
						g_strRetMsg = mContext.getString(
								R.string.text_tv_error_5);

						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
					
					// On page 0, mRet 0 makes an empty first page show the no-data placeholder.
					if (mCurPage == 0) {
						mRet = 0; 
					}

					// 设置传递参数
					String mod = "User/GetMonthRankingList";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					paramsList.add(new BasicNameValuePair("page", String
							.format("%d", mCurPage)));
					paramsList.add(new BasicNameValuePair("size", 
							Integer.toString(CommonUtil.g_paseSizeRanking)));

					UniComm uniComm = new UniComm();
					// A result of 0 means the reply text is in uniComm.mHttpResponse; 3 is
					// reported with the text_tv_error_1 message and mRet 1; any other value gets
					// the generic failure text.
					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {

						// 返回数据解析
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						try {
							JSONObject jsonObject = new JSONObject(strRet);

							// When IsOK is false, the ErrorMessage text replaces the default
							// failure text if the reply has it.
							if (!jsonObject.isNull("IsOK")) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									g_strRetMsg = "查询成功";

									if (!jsonObject.isNull("Value")) {
										String strValue = jsonObject
												.getString("Value");

										// An empty "Value" string counts as no data: bHaveData is
										// cleared and the handler empties the list when on page 0.
										if (CommFunction.isEmpty(strValue)) {
											bHaveData = false;
											mRet = 0; // 列表是空时,无数据提示
											g_strRetMsg = "无数据";

											// 利用消息机制显示错误处理
											Message msg = new Message();
											msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
											msg.obj = g_strRetMsg;
											mHandler.sendMessage(msg);
											return;
										} else {
											bHaveData = true;

											// getString also accepts a JSON number; parseInt then
											// needs plain integer text such as "2" or "-1".
											String strNext = jsonObject
													.getString("NextPage");
											mNextPage = Integer
													.parseInt(strNext);
											if (CommonUtil.bLog) {
												Log.i(TAG, strNext);
											}
											/**
											 * json to list
											 */
											Gson gson = new Gson();
											// The anonymous TypeToken subclass keeps the generic
											// List<UserRankingUnit> type so Gson can build typed
											// elements.
											Type type = new TypeToken<List<UserRankingUnit>>(){}.getType();
											@SuppressWarnings("unchecked")
											List<UserRankingUnit> retList = (List<UserRankingUnit>)gson.fromJson(strValue,type);
										
											// A refresh waits 500 ms on the worker thread before
											// posting its rows; load-more posts at once.
											if (mType == 0) {  //刷新数据
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_REFRESH_DATA_FINISH, retList);
												mHandler.sendMessage(_Msg);
											} 
											else if (mType == 1) {  //下一页
												Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH, retList);
												mHandler.sendMessage(_Msg);
											}
											return; // 成功
										}
									}
								} else {
									// Setting nRet to 1 makes the code below send
									// ERROR_OTHERS_FINISH with the error text.
									nRet = 1;
									mRet = 0; // 列表是空时,无数据提示
									g_strRetMsg = "查询失败";
									if (!jsonObject.isNull("ErrorMessage")) {
										String strError = jsonObject
												.getString("ErrorMessage");
										if (CommonUtil.bLog) {
											Log.i(TAG, strError);
										}
										g_strRetMsg = strError;
									}
								}
							}

						} catch (JSONException e1) {
							// A malformed reply, or a missing "NextPage", lands here and is
							// reported with the text_tv_error_3 message.
							nRet = 1;
							e1.printStackTrace();
							g_strRetMsg = mContext.getString(
									R.string.text_tv_error_3);
						}
						// A reply without IsOK, or with IsOK true and no Value, is reported as
						// unreadable.
						if (nRet == 0) {
							nRet = 1;
							g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
						}
					} else if (nRet == 3) {
						g_strRetMsg = mContext.getString(
								R.string.text_tv_error_1);
						nRet = 1;
						mRet = 1; // 列表是空时
					} else {
						mRet = 0; // 列表是空时,无数据提示
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}
						nRet = 1;
						g_strRetMsg = "查询失败:"
								+ "网络不给力，请到网络信号给力的地方尝试";
					}
					if (nRet != 0) {
						// 利用消息机制显示错误处理
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}

		/**
		 * List adapter that shows ranking rows, or one placeholder row when it holds no items.
		 */
		class MyAdapter extends BaseAdapter {

			private LayoutInflater mInflater;
			public ArrayList<UserRankingUnit> mListItem;

			public MyAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			public MyAdapter(Context pContext, ArrayList<UserRankingUnit> pList) {
				mInflater = LayoutInflater.from(pContext);
				if (pList != null) {
					// ArrayList.clone is a shallow copy, so clearing the adapter's list leaves
					// listTab untouched; the handler clears both for that reason.
					mListItem = (ArrayList<UserRankingUnit>) pList.clone();
					notifyDataSetChanged();
				} else {
					mListItem = new ArrayList<UserRankingUnit>();
				}
			}

			public void clearList() {
				if (mListItem != null) {
					mListItem.clear();
					notifyDataSetChanged();
				}
			}
			
			/**
			 * 获得行数
			 * 如果为空 行set为1
			 */
			@Override
			public int getCount() {
				// Reports at least one row so an empty list still draws the placeholder. Example:
				// 0 items gives 1, and 5 items gives 5.
				int nRet = 0;
				if (mListItem == null) {
					nRet = 0;
				} else {
					nRet = mListItem.size();
				}
				return (nRet == 0) ? 1 : nRet;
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
			public boolean isEnabled(int position) {
				// 当为空时，禁用listItem
				return !(getCount() == 1 && mListItem.size() == 0);
			}
			
			public View getView(int position, View convertView, ViewGroup parent) {
								
				View view = null;
				if (getCount() == 1 && mListItem.size() == 0) {  //无数据时

					view = mInflater.inflate(R.layout.list_empty, null);
					ViewHolder holder = new ViewHolder();
					holder.tvItemInfo = (TextView) view.findViewById(R.id.tvItemInfo);
					holder.imgItemEmpty = (ImageView) view.findViewById(R.id.imgItemEmpty);   
					view.setTag(holder);

					// mRet 0 shows the empty text and image, 1 shows the network-error text and
					// image, and 2 hides both, leaving a blank row.
					switch (mRet) {
					case 0:   //无数据
						holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_empty));
						holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_empty));
						
						break;
					case 1:   //网络错误
						holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_error_1));
						holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_network));

						break;
					case 2:   //有数据
						holder.tvItemInfo.setVisibility(View.GONE);
						holder.imgItemEmpty.setVisibility(View.GONE);

						break;
					}

					// 设置禁用
					view.setEnabled(false);
				} 
				else {
					view = mInflater.inflate(R.layout.list_ranking_list, null);
					ViewHolder holder = new ViewHolder();
					holder.tvItemRanking1 = (TextView) view.findViewById(R.id.tvItemRanking1);
					holder.tvItemRanking2 = (TextView) view.findViewById(R.id.tvItemRanking2);
					holder.tvItemRanking3 = (TextView) view.findViewById(R.id.tvItemRanking3);
					holder.tvItemRanking4 = (TextView) view.findViewById(R.id.tvItemRanking4);
					view.setTag(holder);

					// Each of the four fields falls back to the unknown label when
					// CommFunction.isNotEmpty rejects its value.
					UserRankingUnit unit = mListItem.get(position);
					String temp = unit.getRank();
					if(CommFunction.isNotEmpty(temp)){
						holder.tvItemRanking1.setText(temp);
					}
					else{
						holder.tvItemRanking1.setText("未知");
					}
					temp = unit.getName();
					if(CommFunction.isNotEmpty(temp)){
						holder.tvItemRanking2.setText(temp);
					}
					else{
						holder.tvItemRanking2.setText("未知");
					}
					temp = unit.getOrderCount();
					if(CommFunction.isNotEmpty(temp)){
						holder.tvItemRanking3.setText(temp);
					}
					else{
						holder.tvItemRanking3.setText("未知");
					}
					temp = unit.getAmount();
					if(CommFunction.isNotEmpty(temp)){
						holder.tvItemRanking4.setText(temp);
					}
					else{
						holder.tvItemRanking4.setText("未知");
					}
				}

				return view;
			}
		}
		
		/**
		 * Each row fills only one group of fields: the placeholder text and image, or the four
		 * ranking columns.
		 */
		public final class ViewHolder {
			public ImageView imgItemEmpty;
			public TextView tvItemInfo;
			
			public TextView tvItemRanking1;
			public TextView tvItemRanking2;
			public TextView tvItemRanking3;
			public TextView tvItemRanking4;
		}
	}

}
