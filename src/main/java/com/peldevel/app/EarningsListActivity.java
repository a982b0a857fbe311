/*
 * Shows a paged list of the user's earnings, with a pull-down refresh and a pull-up "load more".
 * The activity hosts a fragment. onResume, onRefresh and onLoadMore set the page and mode (mType),
 * show a waiting dialog and call getListData. That starts a worker thread which posts page and
 * size to "User/GetEarningsList" and parses the JSON reply into EarningsUnit items. The result
 * goes back as a Message to mHandler on the main thread, which closes the dialog, updates the
 * shared static listTab and the adapter, and turns pull-up on or off from NextPage.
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
import com.common.manage.MyProgress;
import com.common.manage.UniComm;
import com.common.unit.EarningsUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EarningsListActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnings_list);
		ExitApplication.getInstance().addActivity(this);

		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so no menu entries are added here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements
			XListView.IXListViewListener {

		protected final static String TAG = "dev__EarningsListActivity";

		/**
		 * Static, so the list, listPosition, mCurPage and mNextPage are shared by every instance
		 * of the fragment and outlive it; onCreateView clears the list and resets the page when a
		 * new view is built.
		 */
		public static ArrayList<EarningsUnit> listTab = new ArrayList<EarningsUnit>();

		static String g_strRetMsg = "";

		// 记录ListView的当前位置
		public static int listPosition = -1; // ListView记录上次点击的位置

		public static int mCurPage = 0; // 当前页面

		/**
		 * Next page reported by the server in "NextPage"; -1 makes onLoadMore refuse to fetch and
		 * the load handler turn pull-up off.
		 */
		public static int mNextPage = -1;

		// xlistview
		XListView mListTab;
		MyAdapter mAdapter;

		Context mContext;

		private TextView tvTotal;

		/**
		 * Chooses which "finish" message getListData sends: 0 sends LISTVIEW_REFRESH_DATA_FINISH
		 * (replace the list), 1 sends LISTVIEW_LOAD_DATA_FINISH (append).
		 */
		int mType = 0; // 0:刷新数据 1：增加数据

		boolean bHaveData = false;

		int nDividerHeight = 0;

		Handler mHandler = null;

		public String mStrInfo = "";

		/**
		 * Only the first error message after the fragment is created skips its toast; later errors
		 * are toasted.
		 */
		boolean bFrist = true;

		// 0：无数据 1：显示提示1 2：有数据
		int mRet = 0;

		/**
		 * Largest amount in listTab, recomputed after each load; getView scales every row's
		 * progress bar against it.
		 */
		double mMax = 100; /* 收益的最大数值 */

		Dialog mDialog = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_earnings_list,
					container, false);

			mContext = getActivity();

			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			// Expects the launching intent to carry extras; the "total" value is shown with the 元
			// suffix, or "0元" when it is empty.
			String strTotal = bundle.getString("total");
			if (CommFunction.isEmpty(strTotal)) {
				strTotal = "0元";
			} else {
				strTotal += "元";
			}
			tvTotal = (TextView) rootView.findViewById(R.id.tvTotal);
			tvTotal.setText(strTotal);

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);

					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
						mDialog = null;
					}

					// Runs first for every message type, so the refresh and load-more indicators
					// stop whether the load succeeded or not.
					onLoad();

					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						// A failed load-more gives its page back and lets pull-up ask again.
						if (mType == 1) {
							mCurPage--;
							mListTab.setPullLoadEnable(true);
						}
						if (bFrist) {
							bFrist = false;
						} else {
							Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						// The "no data" reply only wipes the list when it answers a request for
						// page 0; an empty later page keeps the rows already shown.
						if (mCurPage == 0) {
							mAdapter.clearList();
							if (!listTab.isEmpty())
								listTab.clear();

							// The adapter is rebuilt around the emptied list; its constructor
							// clones the list, so later code points mListItem back at listTab
							// itself.
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);

							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}

					} else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {
						if (mCurPage == 0) {
							mAdapter.clearList();
							if (!listTab.isEmpty())
								listTab.clear();
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);

							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}

						@SuppressWarnings("unchecked")
						List<EarningsUnit> retList = (List<EarningsUnit>) msg.obj;

						for (EarningsUnit unit : retList) {
							listTab.add(unit);
						}

						// Rows are appended after the clear above, so a refresh of page 0 replaces
						// the list while any other page adds to it.
						mMax = PlaceholderFragment.this.getMax(listTab);

						if (bHaveData) {
							mListTab.setDividerHeight(nDividerHeight);
							mRet = 2;
						} else {
							mListTab.setDividerHeight(0);
							mListTab.setPullLoadEnable(false);

							mRet = 0;
						}

						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}

						// Pull-up stays on only while the server reports a later page, e.g. page 0
						// with NextPage 1; NextPage 0 or -1 ends paging with a "last page" toast.
						if (mNextPage > mCurPage) {
							mListTab.setPullLoadEnable(true);
						} else {
							mListTab.setPullLoadEnable(false);

							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo,
									Toast.LENGTH_SHORT).show();
						}

						if (bHaveData) {
							mListTab.setSelection(0);
						}
					} else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
						@SuppressWarnings("unchecked")
						List<EarningsUnit> retList = (List<EarningsUnit>) msg.obj;

						for (EarningsUnit unit : retList) {
							listTab.add(unit);
						}

						mMax = PlaceholderFragment.this.getMax(listTab);

						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}

						// Unlike the refresh branch, load-more only tests for -1, so any other
						// NextPage value keeps pull-up on.
						if (mNextPage == -1) {
							mListTab.setPullLoadEnable(false);

							mStrInfo = "已经是最后一页";
							Toast.makeText(mContext, mStrInfo,
									Toast.LENGTH_SHORT).show();
						} else {
							mListTab.setPullLoadEnable(true);
						}

						mListTab.setSelection(mListTab.getBottom());
					}
				}
			};

			mCurPage = 0;

			if (!listTab.isEmpty()) {
				listTab.clear();
			}

			// xlistview
			mListTab = (XListView) rootView.findViewById(R.id.listTab);

			// Keeps the layout's divider height so it can be put back once rows exist; while the
			// list is empty the divider is hidden.
			nDividerHeight = mListTab.getDividerHeight();
			mListTab.setDividerHeight(0);
			mListTab.setPullLoadEnable(false);

			mAdapter = new MyAdapter(mContext, listTab);
			mListTab.setAdapter(mAdapter);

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
		 * Parses every amount as a double and keeps the largest; an empty list gives 0, and an
		 * amount that is not a number throws NumberFormatException. For amounts "3.5", "12" and
		 * "7.25" the result is 12.0.
		 */
		protected double getMax(ArrayList<EarningsUnit> list) {

			double dRet = 0.00;

			int nSize = list.size();
			for (int i = 0; i < nSize; ++i) {
				double dAmount = Double.parseDouble(list.get(i).getAmount());
				if (dAmount > dRet) {
					dRet = dAmount;
				}
			}
			return dRet;
		}

		@Override
		public void onResume() {

			// Each resume refetches page 0 as a full refresh, so returning to the screen discards
			// pages loaded with pull-up.
			mType = 0;
			mCurPage = 0;
			loadProgressBar();
			getListData();

			super.onResume();
		}

		/**
		 * onLoad 辅助方法，停止刷新和加载，并按数据设置分隔线高度
		 */
		final void onLoad() {

			mListTab.stopRefresh();
			mListTab.stopLoadMore();
			mListTab.setRefreshTime("刚刚");

			if (!listTab.isEmpty()) {
				mListTab.setDividerHeight(nDividerHeight);
			} else {
				mListTab.setDividerHeight(0);
			}
		}

		/**
		 * onRefresh 辅助函数，用于头部刷新数据
		 */
		@Override
		public void onRefresh() {
			mType = 0;
			mCurPage = 0;
			mListTab.setPullLoadEnable(false);

			loadProgressBar();

			getListData();
		}

		/**
		 * onLoadMore 辅助函数，用于尾部追加数据
		 */
		@Override
		public void onLoadMore() {

			// No request is made once the server has reported no next page; pull-up is switched
			// off and the user is told this is the last page.
			if (mNextPage == -1) {
				mStrInfo = "已经是最后一页";
				mListTab.setPullLoadEnable(false);

				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
			} else {
				mType = 1;
				if (mType == 1) {
					mListTab.setPullLoadEnable(false);
				}

				// The page is raised before the fetch starts, because getListData reads mCurPage
				// from its worker thread; the error branch of the handler lowers it again if the
				// load fails.
				++mCurPage;

				loadProgressBar();

				getListData();

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		private void loadProgressBar() {

			// The dialog is created only while the fragment is attached to an activity; the
			// handler closes it when any result message arrives.
			mContext = getActivity();

			if (mContext != null) {

				mDialog = new Dialog(mContext, R.style.PauseDialog);
				mDialog.setContentView(R.layout.layout_dialog_waiting);
				mDialog.show();
			}
		}

		private void getListData() {

			new Thread(new Runnable() {
				@Override
				public void run() {
					int nRet = 0;

					// Starts at 2 (empty row hidden), is lowered to 1 on network failure, and set
					// to 0 for page 0, so the empty row on a first load shows the "empty" notice
					// unless the network check failed.
					mRet = 2;

					// 重要，一定要放在线程中，不然无法完成progressBar的显示。
					if (CommonUtil.bCheckNetwork) {
						// 0.检查网络
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							mRet = 1;
							g_strRetMsg = mContext.getString(R.string.text_tv_error_0);

							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}

					// 1.组合参数
					SharedPreferences infoPre = mContext
							.getSharedPreferences("user_info",
									Context.MODE_PRIVATE);
					// A missing or empty login ticket stops the request before any network call
					// and is reported through the network-error message.
					String ticket = infoPre.getString("ticket", "");
					if (CommFunction.isEmpty(ticket)) {
						g_strRetMsg = mContext.getString(R.string.text_tv_error_5);

						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}

					if (mCurPage == 0) {
						mRet = 0;
					}
					String mod = "User/GetEarningsList";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
				    // The page number and the configured page size are sent as decimal strings,
				    // e.g. page "2" and size g_pageSize.
				    paramsList.add(new BasicNameValuePair("page",String.format("%d", mCurPage)));
					paramsList.add(new BasicNameValuePair("size", Integer
							.toString(CommonUtil.g_pageSize)));

					// 2.访问服务器
					UniComm uniComm = new UniComm();
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);
						try {
							JSONObject jsonObject = new JSONObject(strRet);
							if (!jsonObject.isNull("IsOK")) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									g_strRetMsg = "查询成功";

									if (!jsonObject.isNull("Value")) {

										String strValue = jsonObject
												.getString("Value");

										// An IsOK reply whose Value is an empty string counts as
										// "no data" and goes to LISTVIEW_NO_DATA_FINISH rather
										// than an error.
										if (CommFunction.isEmpty(strValue)) {
											bHaveData = false;
											mRet = 0;

											g_strRetMsg = "无列表数据";

											Message msg = new Message();
											msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
											msg.obj = g_strRetMsg;
											mHandler.sendMessage(msg);
											return;

										} else {
											bHaveData = true;

											String strNext = jsonObject
													.getString("NextPage");
											// A NextPage value that is not an integer throws
											// NumberFormatException; that is not caught by the
											// JSONException handler below.
											mNextPage = Integer
													.parseInt(strNext);

											if (CommonUtil.bLog)
												Log.i(TAG, strNext);

											Gson gson = new Gson();
											Type type = new TypeToken<List<EarningsUnit>>() {
											}.getType();

											List<EarningsUnit> retList = gson
													.fromJson(strValue, type);

											// A refresh reply is held back by half a second before
											// it is posted; a load-more reply is posted at once.
											if (mType == 0) {
												// 延迟
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

												Message _Msg = mHandler
														.obtainMessage(CommonUtil.LISTVIEW_REFRESH_DATA_FINISH,
																retList);
												mHandler.sendMessage(_Msg);

												return;
											} else if (mType == 1) {
												Message _Msg = mHandler
														.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH,
																retList);
												mHandler.sendMessage(_Msg);

												return;
											}
										}
									}
								} else {
									// With IsOK false, the server's ErrorMessage, when present,
									// replaces the generic failure text and is sent as
									// ERROR_OTHERS_FINISH by the final check.
									nRet = 1;
									mRet = 0;

									g_strRetMsg = "查询失败";

									// 错误信息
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
						} catch (JSONException e) {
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

					} else if (nRet != 3) {
						mRet = 0;

						if (CommonUtil.bLogError)
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";

						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;

					} else {
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);

						mRet = 1;

						nRet = 1;
					}

					// Every failure path that did not already return ends here, so the handler
					// gets exactly one message per request.
					if (nRet != 0) {
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
				}
			}).start();

		}

		// Inner Classes
		class MyAdapter extends BaseAdapter {

			private LayoutInflater mInflater;

			public ArrayList<EarningsUnit> mListItem;

			public MyAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}

			@SuppressWarnings("unchecked")
			public MyAdapter(Context pContext, ArrayList<EarningsUnit> pList) {
				mInflater = LayoutInflater.from(pContext); // 获得系统服务

				if (pList != null) {
					// The constructor keeps a shallow copy of the given list, so later changes to
					// listTab are not seen until mListItem is reassigned.
					mListItem = (ArrayList<EarningsUnit>) (pList.clone());

					this.notifyDataSetChanged();
				} else {
					mListItem = new ArrayList<EarningsUnit>();
				}
			}

			public void clearList() {
				if (mListItem != null) {
					mListItem.clear();
					this.notifyDataSetChanged();
				}
			}

			@Override
			public int getCount() {
				int nRet = (mListItem == null) ? 0 : mListItem.size();

				// An empty list still reports one row so the placeholder row can be drawn; getItem
				// would fail for that row, since mListItem has no element 0.
				if (nRet == 0) {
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
			public boolean isEnabled(int position) {
				boolean bRet = true;

				// The placeholder row is disabled so it does not react to taps.
				if (getCount() == 1 && mListItem.size() == 0) {
					bRet = false;
				}

				return bRet;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View listView = null;

				if (getCount() == 1 && mListItem.size() == 0) {
					listView = mInflater.inflate(R.layout.list_empty, null);

					ViewHolder viewHolder = new ViewHolder();

					viewHolder.tvItemInfo = (TextView) listView
							.findViewById(R.id.tvItemInfo);
					viewHolder.imgItemEmpty = (ImageView) listView
							.findViewById(R.id.imgItemEmpty);

					listView.setTag(viewHolder);

					switch (mRet) {
					case 0:
						viewHolder.tvItemInfo
								.setText(getResources().getString(
										R.string.text_tv_empty));
						viewHolder.imgItemEmpty.setImageDrawable(getResources()
								.getDrawable(R.drawable.error_empty));

						break;
					case 1:
						viewHolder.tvItemInfo
								.setText(getResources().getString(
										R.string.text_tv_error_1));
						viewHolder.imgItemEmpty.setImageDrawable(getResources()
								.getDrawable(R.drawable.error_network));

						break;
					case 2:
						viewHolder.tvItemInfo.setVisibility(View.GONE);
						viewHolder.imgItemEmpty.setVisibility(View.GONE);

						break;
					default:
						break;
					}

					listView.setEnabled(false);

				} else {

					listView = mInflater.inflate(R.layout.list_earnings_list,
							null);

					ViewHolder viewHolder = new ViewHolder();

					viewHolder.tvItemTime = (TextView) listView
							.findViewById(R.id.tvItemTime);
					viewHolder.tvItemNumber = (TextView) listView
							.findViewById(R.id.tvItemNumber);

					viewHolder.progressBar = (MyProgress) listView
							.findViewById(R.id.progressBar);

					listView.setTag(viewHolder);

					EarningsUnit unit = mListItem.get(position);

					viewHolder.tvItemTime.setText(unit.getAdd_time());
					viewHolder.tvItemNumber.setText(unit.getAmount() + "元");

					if (CommonUtil.bLog)
						Log.i(TAG, "max=" + Double.toString(mMax));

					// Amounts are scaled by 1000 to fit the integer progress range, e.g. mMax 50.5
					// gives max 50500 and an amount of 20.25 gives progress 20250, about 40% of
					// the bar.
					viewHolder.progressBar.setMax((int) (mMax * 1000));
					double dAmount = Double.parseDouble(unit.getAmount());
					if (CommonUtil.bLog)
						Log.i(TAG, Double.toString(dAmount));
					// floor drops anything below a thousandth, so 0.0009 shows as 0 progress.
					int nSet = (int) Math.floor(dAmount * 1000);
					viewHolder.progressBar.setProgress(nSet);
				}
				return listView;
			}

		}

		/**
		 * Holds the views found in one inflated row and is attached to the row as its tag; the
		 * empty row fills only the image and info fields, a data row only the time, amount and
		 * progress fields.
		 */
		public final class ViewHolder {

			public TextView tvItemTime;
			public TextView tvItemNumber;

			public ImageView imgItemEmpty;
			public TextView tvItemInfo;

			public MyProgress progressBar;
		}
	}

}
