/*
 * Shows a weekly ranking list that is fetched page by page from a server, with the user's rank
 * (from the starting intent) and vehicle type (from shared preferences) shown above it. The
 * activity only hosts a fragment. The fragment's getListData posts the request on a background
 * thread, parses the JSON reply and sends a Message to a main-thread Handler. The Message's what
 * code picks between replacing the rows (refresh), appending them (load more), clearing for no
 * data, or reporting an error. The thread and the handler share state through fields: mType picks
 * refresh or append, mCurPage and mNextPage drive paging, mRet picks what the empty placeholder
 * row shows, and bHaveData records whether the reply had rows.
 */
package com.peldevel.app;

import android.annotation.SuppressLint;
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
 * Hosts the ranking fragment; pressing back returns to MainActivity on tab 3 instead of whatever
 * screen was below.
 */
public class WeekRankingListActivity extends CommActionBarActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_ranking_list);
		
		//在Application中存下所有Activity实例
		ExitApplication.getInstance().addActivity(this);

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so no items appear, though onOptionsItemSelected still consumes
		// action_settings.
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes this activity; MainActivity is then started with
		// extra "tab" = 3, and the transition is overridden after finish so the back animation is
		// used.
		Intent intent = new Intent(WeekRankingListActivity.this,MainActivity.class);
		intent.putExtra("tab", 3);
		startActivity(intent); 
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements XListView.IXListViewListener {
		protected static final String TAG = "demo__" + WeekRankingListActivity.class.getSimpleName();
		
		XListView mListTab;
		MyAdapter mAdapter;
		Context mContext;
		int mType = 0; // 0：刷新数据 1：继续加载数据
		/**
		 * Static, so it outlives the fragment and is shared by every instance; onCreateView clears
		 * it, and adapters hold a clone until the handler points them back at it.
		 */
		public static ArrayList<UserRankingUnit> listTab = new ArrayList<UserRankingUnit>(); 
		boolean bHaveData = false;
		int nDividerHeight = 0; // 分隔线高度
		public final class ViewHolder {
			public TextView tvItemRanking1; 	//排名
			public TextView tvItemRanking2; 	//名字
			public TextView tvItemRanking3; 	//订单
			public TextView tvItemRanking4; 	//推广金额（元）
			
			public ImageView imgItemEmpty;
			public TextView tvItemInfo;
		}
		
		public static int listPosition = -1;
		Handler mHandler = null;
		static String g_strRetMsg = ""; // 网络访问返回信息
		public String mStrInfo = "";
		boolean bFrist = true;
		
		private TextView tvRanking; // 排名
		private TextView tvCarType; // 车辆
		
		/**
		 * Written by the worker thread and read only when the placeholder row is drawn in getView.
		 */
		int mRet = 0; // 返回值 0：显示暂无数据 1：显示网络不给力 2：不显示图片
		
		/**
		 * Page requested next, counted from 0; onLoadMore raises it before the request and a
		 * failed load-more lowers it again.
		 */
		public static int mCurPage = 0;
		/**
		 * Taken from the reply's NextPage; -1 means there is no further page, and a refresh
		 * enables pull-up only when it is above mCurPage.
		 */
		public static int mNextPage = -1;
		
		Dialog mDialog = null;  

		public PlaceholderFragment() {
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("HandlerLeak")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(
					R.layout.fragment_week_ranking_list, container, false);
			mContext = this.getActivity();
			mCurPage = 0;
			
			tvRanking = (TextView) rootView.findViewById(R.id.tvRanking);
			tvCarType = (TextView) rootView.findViewById(R.id.tvCarType);
			
			Intent intent = this.getActivity().getIntent();
			// The starting intent must carry extras, and its "ranking" string is shown as the
			// user's rank.
			String strRanking = intent.getExtras().getString("ranking");
			tvRanking.setText("排名: " + strRanking);
			
			// Vehicle type is read from the "user_info" preferences under car_type, showing "未知"
			// when it is absent.
			SharedPreferences shared = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
			String strType = shared.getString("car_type", "未知");
			tvCarType.setText("车辆: " + strType);
			
			// Created here on the main thread, so every list and dialog change below runs on the
			// UI thread even though messages come from the worker.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The waiting dialog opened by loadProgressBar is closed first for every
					// reply, success or failure.
					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
						mDialog = null;
					}
					// Stops both the pull-down and pull-up animations and resets the divider,
					// whatever the message code is.
					onLoad();
					// 10/11：请求失败，首次不提示
					if ((msg.what == CommonUtil.ERROR_NETWORK_FINISH)
							|| (msg.what == CommonUtil.ERROR_OTHERS_FINISH)) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						// The first failure after the view is created is only logged. Later
						// failures are shown as a toast.
						// A failed load-more gives its page back and lets pull-up ask again.
						if (mType == 1) {
							mCurPage--;
							mListTab.setPullLoadEnable(true);
						}
						if (bFrist) {
							bFrist = false;
							
						}
						else
						{
							Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						}
						
					}
					// 33：无数据
					if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						// An empty reply clears the list only for page 0; an empty later page
						// leaves the rows already shown in place.
						if (mCurPage == 0)
						{
							mAdapter.clearList();
							
							if (!listTab.isEmpty()) {
								listTab.clear();
							}
							
							// A new adapter over the now empty list shows only the placeholder
							// row, drawn from mRet, which the worker set to 0 before this message.
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					
					// 30：刷新成功
					else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {
						// A refresh of page 0 replaces the rows: the old adapter's copy and the
						// shared list are cleared and a fresh adapter is attached before the new
						// rows are added.
						if (mCurPage == 0)
						{
							mAdapter.clearList();
							
							if (!listTab.isEmpty()) {
								listTab.clear();
							}
							
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						
						@SuppressWarnings("unchecked")
						List<UserRankingUnit> retList = (List<UserRankingUnit>) msg.obj;

						// Rows go into the shared listTab; the adapter holds its own clone, so it
						// is pointed back at listTab below before redrawing.
						for (UserRankingUnit unit : retList) {
								listTab.add(unit);
						}
					
						// The worker sets bHaveData to true before posting a refresh; mRet 2 hides
						// the placeholder picture and text.
						if (bHaveData) {
							mListTab.setDividerHeight(nDividerHeight);
							mRet = 2;
						}
						else
						{
							mListTab.setDividerHeight(0);
							mListTab.setPullLoadEnable(false);
							mRet = 0;
						}

						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// Example: page 0 refreshed with NextPage 1 gives 1 > 0, so pull-up is
						// enabled; NextPage 0 or -1 disables it and shows the last-page toast.
						if (mNextPage > mCurPage)
						{
							mListTab.setPullLoadEnable(true);
						}
						else
						{
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT)
							.show();
						}
						
						if (bHaveData) {
							// After a refresh the list scrolls back to its first row.
							mListTab.setSelection(0);
						}
						return;
					}
					// 31：加载更多成功
					else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
						@SuppressWarnings("unchecked")
						List<UserRankingUnit> retList = (List<UserRankingUnit>) msg.obj;
						for (UserRankingUnit unit : retList) {
							listTab.add(unit);
						}
						
						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						
						// On load-more only -1 marks the last page; any other NextPage keeps
						// pull-up enabled.
						if (mNextPage == -1)
						{
							mListTab.setPullLoadEnable(false);
							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							mListTab.setPullLoadEnable(true);
						}
						mListTab.setSelection(mListTab.getBottom());
						return;
					}
				}
			};
			
			// The page and the shared list are reset before the adapter is built, so rows left by
			// an earlier instance never show.
			mCurPage = 0;
			if (!listTab.isEmpty()) {
				listTab.clear();
			}
			mListTab = (XListView) rootView.findViewById(R.id.listTab);
			
			// The layout's divider height is saved so it can be restored after being set to 0
			// while only the placeholder row is shown.
			nDividerHeight = mListTab.getDividerHeight(); // 分隔线高度
			// Pull-up stays off until a reply reports a further page.
			mListTab.setPullLoadEnable(false);
			
			mAdapter = new MyAdapter(mContext, listTab);
			mListTab.setAdapter(mAdapter);
			mListTab.setXListViewListener(this);
			
			mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
				}
			});
			
			return rootView;
		}
		
		@Override
		public void onResume() {
			// Every resume, the first showing included, reloads page 0 as a refresh with the
			// waiting dialog.
			mType = 0;
			mCurPage = 0;
			loadProgressBar();
			getListData();
			super.onResume();
		}
		
		// 停止刷新, 停止加载, 设置刷新时间
		final void onLoad() {
			mListTab.stopRefresh();
			mListTab.stopLoadMore();
			mListTab.setRefreshTime("刚刚");
			
			// The divider is hidden when the list is empty, so only the placeholder row shows, and
			// no line is drawn under it.
			if (!listTab.isEmpty()) {
				mListTab.setDividerHeight(nDividerHeight);
			}
			else
			{
				mListTab.setDividerHeight(0);
			}
		}
		
		// 下拉刷新
		public void onRefresh() {
			
			// Pull-down starts again from page 0, and pull-up is blocked until the reply decides
			// whether more pages exist.
			mType = 0;
			mCurPage = 0;
			mListTab.setPullLoadEnable(false);
			loadProgressBar();
			getListData();
		
		}
		
		// 上拉加载
		public void onLoadMore() {
			// No request is made once the server has reported no next page.
			if (mNextPage == -1)
			{
				mStrInfo = "已经是最后一页";
				mListTab.setPullLoadEnable(false);
				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
			}
			else
			{
				mType = 1;
				if (mType == 1) {
					mListTab.setPullLoadEnable(false);
				}
				// Example: with page 2 shown, pull-up requests page 3; if it fails, the handler
				// sets the page back to 2 and enables pull-up again.
				mCurPage++;
				loadProgressBar();
				getListData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		// 显示等待对话框
		private void loadProgressBar( ){
			
			// The activity is fetched again because the fragment may be detached, in which case no
			// dialog is shown; any earlier dialog is dismissed so only one stays open.
			mContext = this.getActivity();
			if (mContext != null) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = new Dialog(mContext, R.style.PauseDialog);  
				mDialog.setContentView(R.layout.layout_dialog_waiting);  
				mDialog.show();
			}
		}
		
		private void getListData() {
			// The request and parsing run off the main thread, and their results reach the UI only
			// as messages to mHandler.
			new Thread(new Runnable() {
				public void run() {
					int nRet = 0;
					// Defaults to hiding the placeholder picture; the branches below override it
					// for network failure or no data.
					mRet = 2; // 取消显示图片
					
					// Connectivity is checked only when CommonUtil.bCheckNetwork is set.
					if (CommonUtil.bCheckNetwork) {
						//检查网络
						Boolean con = UniComm.isConnected(mContext);
					    if(con == false){
					    	mRet = 1; // 显示图片：网络故障
					    	g_strRetMsg = mContext.getString(R.string.text_tv_error_0);

							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
					    }
					}
					
					SharedPreferences shared = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
					String ticket =shared.getString("ticket", "");
					// Without a stored ticket no request is sent, and the message uses the
					// network-error code so the handler treats it as a failure.
					if (CommFunction.isEmpty(ticket)) {

						mRet = 0; // 显示 暂无数据
						g_strRetMsg = mContext.getString(R.string.text_tv_error_5);

						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return; 
						
					}
					
					// For page 0 the placeholder is set to show "no data" in case the list ends up
					// empty.
					if (mCurPage == 0)
					{
						mRet = 0; // 显示 暂无数据
					}
					String mod = "User/GetWeekRankingList";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					// Example: page 0 and the size from CommonUtil.g_paseSizeRanking are sent as
					// strings alongside the ticket.
					String strPage = String.format("%d", mCurPage);
					paramsList.add( new BasicNameValuePair("page", strPage) );
					paramsList.add( new BasicNameValuePair("size", Integer.toString(CommonUtil.g_paseSizeRanking)) ); // 每页获取的记录数
					
					UniComm uniComm = new UniComm();
					// A result of 0 means the body is in mHttpResponse, and 3 is reported as a
					// network failure; any other code is posted at once with a generic message.
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						
						try {
							// The reply is read as an object with a boolean IsOK, a Value string
							// holding the list, NextPage, and ErrorMessage when IsOK is false.
							JSONObject jsonObject = new JSONObject(strRet);
							if (!jsonObject.isNull("IsOK"))
							{
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK)
								{
									g_strRetMsg = "查询成功";
									if (!jsonObject.isNull("Value"))
									{
										String strValueError = jsonObject.getString("Value");
										// An empty Value is reported as no data rather than as an
										// error.
										if (CommFunction.isEmpty(strValueError)) {
											
											bHaveData = false;
											mRet = 0; // 显示 暂无数据
											g_strRetMsg = "无数据";
											
											Message msg = new Message();
											msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH; 
											msg.obj = g_strRetMsg;
											mHandler.sendMessage(msg);
											return;
										}
										bHaveData = true;
										
										String strNext = jsonObject.getString("NextPage"); // 服务器不返回NextPage，此时和普通的请求异常处理一样，但实际上查询成功
										// Example: NextPage "1" sets mNextPage to 1, while "-1"
										// marks this as the last page.
										mNextPage = Integer.parseInt(strNext);
										if (CommonUtil.bLog) {
											Log.i(TAG, strNext);
										}
										
										Gson gson = new Gson();
										Type listType = new TypeToken<List<UserRankingUnit>>(){}.getType();
										// Value is parsed by Gson as a JSON array of
										// UserRankingUnit objects.
										List<UserRankingUnit> retList = gson.fromJson(strValueError, listType);

										if (mType == 0) { //刷新列表
											
											try {
												Thread.sleep(500); //暂停500毫秒
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											Message _Msg = mHandler.obtainMessage(
													CommonUtil.LISTVIEW_REFRESH_DATA_FINISH, retList);
											mHandler.sendMessage(_Msg);
											return; 
										}
										else if (mType == 1) { // 加载更多列表
											Message _Msg = mHandler.obtainMessage(
													CommonUtil.LISTVIEW_LOAD_DATA_FINISH, retList);
											mHandler.sendMessage(_Msg);
											return; 
										}

									}
								}
								else
								{
									// Setting nRet to 1 sends the failure through the check at the
									// end, using ErrorMessage when present and "查询失败" otherwise.
									nRet = 1;
									mRet = 0;
									g_strRetMsg = "查询失败";

									if (!jsonObject.isNull("ErrorMessage"))
									{
										String strError = jsonObject.getString("ErrorMessage");
										if (CommonUtil.bLog) {
											Log.i(TAG, strError);
										}
										g_strRetMsg = strError;
									}
									
								}
							}
						} catch (JSONException e) {
							// Any JSONException, including a missing NextPage, is reported with
							// the text_tv_error_3 message.
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
						}
						// A reply without IsOK, or with IsOK true and no Value, is reported as
						// unreadable.
						if (nRet == 0) {
							nRet = 1;
							g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
						}
					}
					else if (nRet == 3) {

						// Result 3 shows the network-failure text and picture, and nRet becomes 1
						// so the error message is posted below.
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
						mRet = 1; // 显示图片：网络故障
						nRet = 1;
					} 
					else {
						// Other results post ERROR_OTHERS_FINISH at once and return, skipping
						// parsing.
						mRet = 0;
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";

						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH; 
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return; // 网络连接失败，无需解析
					}
					
					if (nRet != 0) {
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH; 
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						
					}
				}
			}).start();
		}
		
		/*******************************************************/
		// ListView Data Adapter

		class MyAdapter extends BaseAdapter {
			/**
			 * Holds a clone of the list given to the constructor until the handler assigns the
			 * shared listTab to it.
			 */
			public ArrayList<UserRankingUnit> mListItem;
			private LayoutInflater mInflater;

			/**
			 * This constructor leaves mListItem null, which getCount treats as empty.
			 */
			public MyAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}

			// 提供此接口，目的是其他界面将数据准备好后，直接供此 Adapter来显示。
			@SuppressWarnings("unchecked")
			public MyAdapter(Context pContext, ArrayList<UserRankingUnit> pList) {
				this.mInflater = LayoutInflater.from(pContext);
				if (pList != null) {
					// ArrayList.clone is a shallow copy, so clearing listTab afterwards does not
					// empty this list.
					this.mListItem = (ArrayList<UserRankingUnit>) pList.clone();
					notifyDataSetChanged();
				}
				else
				{
					this.mListItem = new ArrayList<UserRankingUnit>();
				}
			}
			
			// 清空列表
			public void clearList() {
				if (this.mListItem != null) {
					this.mListItem.clear();
					notifyDataSetChanged();
				}
			}

			/**
			 * Example: 0 rows gives a count of 1 for the placeholder, and 5 rows gives 5.
			 */
			public int getCount() { // 获得适配器中数据集的数量，无数据时显示一个空白项
				int nRet = this.mListItem == null ? 0 : this.mListItem.size();
				return nRet == 0 ? 1 : nRet;
			}

			public Object getItem(int position) {
				return this.mListItem.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * The placeholder row cannot be clicked or selected.
			 */
			public boolean isEnabled(int position) {
				return (getCount() == 1 && this.mListItem.size() == 0) ? false
						: true;
			}

			@SuppressWarnings("deprecation")
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null; // 返回值
				// Each call inflates a fresh view; convertView is not reused.
				if (getCount() == 1 && this.mListItem.size() == 0) {
					view = mInflater.inflate(R.layout.list_empty, null);
					ViewHolder holder = new ViewHolder();

					holder.tvItemInfo = (TextView) view.findViewById(R.id.tvItemInfo);
					holder.imgItemEmpty = (ImageView) view.findViewById(R.id.imgItemEmpty);
					view.setTag(holder);

					// mRet is read as the row is drawn: 0 shows the empty picture and
					// text_tv_empty, 1 the network picture and text_tv_error_1, and 2 hides both.
					int nRet = mRet;
					switch (nRet) {
					case 0:
						holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_empty));
						holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_empty));
						break;
					case 1:
						holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_error_1));
						holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_network));
						break;
					case 2:
						holder.tvItemInfo.setVisibility(View.GONE);
						holder.imgItemEmpty.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					view.setEnabled(false);
				} else {

					view = mInflater.inflate(R.layout.list_ranking_list, null);
					ViewHolder holder = new ViewHolder();

					holder.tvItemRanking1 = (TextView) view.findViewById(R.id.tvItemRanking1); // 排名
					holder.tvItemRanking2 = (TextView) view.findViewById(R.id.tvItemRanking2); // 名字
					holder.tvItemRanking3 = (TextView) view.findViewById(R.id.tvItemRanking3); // 订单
					holder.tvItemRanking4 = (TextView) view.findViewById(R.id.tvItemRanking4); // 推广金额（元）
					view.setTag(holder);
					UserRankingUnit unit = (UserRankingUnit) mListItem.get(position);

					// Each of the four fields falls back to "未知" when the server left it empty.
					String temp = unit.getRank();
					if (CommFunction.isNotEmpty(temp)) {
						holder.tvItemRanking1.setText(temp); // 排名
					} 
					else
					{
						holder.tvItemRanking1.setText("未知");
					}
					
					temp = unit.getName();
					if (CommFunction.isNotEmpty(temp)) {
						holder.tvItemRanking2.setText(temp); // 名字
					} 
					else
					{
						holder.tvItemRanking2.setText("未知");
					}
					
					temp = unit.getOrderCount();
					if (CommFunction.isNotEmpty(temp)) {
						holder.tvItemRanking3.setText(temp); // 订单
					} 
					else
					{
						holder.tvItemRanking3.setText("未知");
					}
					
					temp = unit.getAmount();
					if (CommFunction.isNotEmpty(temp)) {
						holder.tvItemRanking4.setText(temp); // 推广金额（元）
					} 
					else
					{
						holder.tvItemRanking4.setText("未知");
					}
					
				}
				return view;
			}
		}
	}

}
