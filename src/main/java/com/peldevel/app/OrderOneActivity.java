/*
 * Shows a paged list of orders that are waiting to be grabbed and lets the user grab one. Lists
 * come from the Order/GetVerifyCode request and grabs go through Order/SetCapture, both on
 * background threads that only post Message codes to mHandler. mHandler runs on the main thread,
 * where it rebuilds or extends the static listTab and the adapter. onRefresh and onLoadMore set
 * mCurPage and mType before calling getListData, which decides which page is requested and whether
 * the reply replaces the list or is appended to it. Each grabbable row runs a MyCount timer whose
 * end removes that order, and a won grab opens OrderDetailsActivity and reloads page 0.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listview.XListView;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.GetDataStatus;
import com.common.manage.GetOrderStatus;
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.OrderToAddressUnit;
import com.common.unit.OrderUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOneActivity extends CommActionBarActivity implements XListView.IXListViewListener {

	protected static final String TAG = "zhuang__OrderOneActivity";
	private static final int SET_CAPTURE_FINISH = 12;
	/**
	 * Code that mHandler answers with only a toast of g_strRetMsg, without stopping the pull
	 * indicators; onCreate posts it when there is no connection.
	 */
	private static final int NETWORK_ERROR_FINISH = 14;

	/**
	 * Static text shared by the worker threads and the handler. Threads set it before posting, and
	 * code 14 and the grab-success code read it from here rather than from msg.obj.
	 */
	private static String g_strRetMsg = "";

	private XListView mListTab;
	private MyAdapter mAdapter;// 自定义适配器
	private Context mContext; // 全局Context
	/**
	 * Static, so it outlives this activity. MyAdapter works on a clone, so the handler points
	 * mAdapter.mListItem back at this list after changing it.
	 */
	public static ArrayList<OrderUnit> listTab = new ArrayList<OrderUnit>(); // 存储条目内容（事件）的列表

	public static int listPosition = -1;// 当前listview的位置
	/**
	 * Sent as the "page" parameter. onCreate, onResume and onRefresh reset it to 0, and onLoadMore
	 * increments it before requesting.
	 */
	public static int mCurPage = 0;// 当前页
	/**
	 * Taken from the reply's "page" field on each non-empty reply.
	 */
	public static int mNextPage = -1;// 下一页，为-1时没有更多数据

	private int mType = 0; // 上拉、下拉时的标示，0为下拉刷新，1为上拉追加
	private Button btnOrder;

	/**
	 * Set by the list worker: true when the reply's Value was non-empty. The refresh branch of the
	 * handler uses it to pick the divider and mRet.
	 */
	private boolean bHaveData = false;
	/**
	 * The layout's own divider height, saved so it can be restored once real rows replace the
	 * zero-divider placeholder row.
	 */
	private int nDividerHeight = 0;

	private Handler mHandler = null;

	public String mStrInfo = "";
	/**
	 * The first code 10 or 11 message after creation is not toasted; every later one is. This
	 * includes grab failures, because the flag is shared.
	 */
	private boolean bFrist = true;
	/**
	 * Read by the adapter's placeholder row to choose its text and image.
	 */
	private int mRet = 0; // 0为无数据，1为网络错误，2为成功
	/**
	 * Set by the grab thread when the server confirms the grab, and passed as the "id" extra to
	 * OrderDetailsActivity.
	 */
	private String nId = "0";// 抢到单子的id

	/**
	 * Set from the GetDataStatus callback. Rows read it when they are drawn, so only rows drawn
	 * after the callback reflect the result.
	 */
	public boolean bIsIdentification = true;
	/**
	 * When true, every order row shows a grey, unclickable button.
	 */
	public boolean bIsHaveOrder = false;

	/**
	 * Replaced in onCreate by the app's version code, and sent as "version" with each grab
	 * request.
	 */
	public String strVersion = "1"; // 默认为1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_one);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// Static, so it may still hold a page from an earlier instance.
		mCurPage = 0;

		int verCode = UniComm.getVerCode(this);
		strVersion = Integer.toString(verCode);
		if (CommonUtil.bLog)
			Log.i(TAG, Integer.toString(verCode));

		// Built on the main thread, so messages from worker threads and timers are handled there
		// and may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 14 only shows a toast. 10 and 11 carry a status text. 30 is a
				// refreshed first page, 31 an appended page, 32 removes the order whose countdown
				// ended, and 203 is a won grab. Every code except 14 first stops the pull indicators.
				if (msg.what == NETWORK_ERROR_FINISH) {
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					onLoad();
					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog)
							Log.i(TAG, strRet);

						// Drops only the first status message, such as the failure of the initial
						// load, instead of toasting it.
						if (bFrist) {
							bFrist = false;
						} else {
							Toast.makeText(mContext, strRet,
									Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {

						// Page 0 means a refresh. Both lists are emptied and a fresh adapter is
						// installed before appending, so rows from an earlier load are dropped.
						if (mCurPage == 0) {
							mAdapter.clearList();
							if (!listTab.isEmpty())
								listTab.clear();
							mAdapter = new MyAdapter(mContext, listTab);
							mListTab.setAdapter(mAdapter);
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
						// The list was produced by Gson in getListData.
						List<OrderUnit> retList = (List<OrderUnit>) msg.obj;
						for (OrderUnit unit : retList) {
							listTab.add(unit);
						}
						if (bHaveData) {
							mListTab.setDividerHeight(nDividerHeight);
							mRet = 2; // 业务成功
						} else {
							mListTab.setDividerHeight(0);
							mListTab.setPullLoadEnable(false);// 不可加载更多
							mRet = 0; // 无数据
						}

						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
						// Load-more is offered only when the server's next page is beyond the
						// current one. For example, mCurPage 0 with page 1 enables it, while page
						// 0 or -1 disables it.
						if (mNextPage > mCurPage) {
							mListTab.setPullLoadEnable(true);
						} else {
							mListTab.setPullLoadEnable(false);
						}

						if (bHaveData)
							mListTab.setSelection(mListTab.getTop());// 使刷新条目在最上边显示
					} else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
						List<OrderUnit> retList = (List<OrderUnit>) msg.obj;
						for (OrderUnit unit : retList) {
							listTab.add(unit);
						}
						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}

						// 如果网络中没有更多数据了，禁止调用onLoadMore
						if (mNextPage == -1) {
							mListTab.setPullLoadEnable(false);
						} else {
							mListTab.setPullLoadEnable(true);
						}

						mListTab.setSelection(mListTab.getBottom());// 使刷新条目在最下边显示
					} else if (msg.what == CommonUtil.LISTVIEW_DELETE_DATA_FINISH) {
						// An order that an earlier timer or a refresh has already taken out is
						// no longer in listTab, so nothing else is removed.
						listTab.remove(msg.obj);
						if (mAdapter != null) {
							mAdapter.mListItem = listTab;
							mAdapter.notifyDataSetChanged();
						}
					} else if (msg.what == CommonUtil.ORDER_SET_CAPTURE_FINISH) { // 抢单成功
						// g_strRetMsg holds the success text set by the grab thread.
						Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT).show();
						// 跳转到订单
						Intent intent = new Intent(mContext, OrderDetailsActivity.class);
						intent.putExtra("id", nId);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// Reloads page 0 so the list matches the server after the grab.
						onRefresh();
					}
				}
			}
		}; // mHandler

		// 检查网络
		Boolean con = UniComm.isConnected(this);
		// Without a connection the status lookups are skipped. The list load below still runs and
		// reports its own error.
		if (!con) {
			g_strRetMsg = getString(R.string.text_tv_error_1);
			Message msg = new Message();
			msg.what = NETWORK_ERROR_FINISH;
			mHandler.sendMessage(msg);
		} else {
			// The login ticket, empty when none is stored.
			SharedPreferences params = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			String ticket = params.getString("ticket", "");
			GetDataStatus getStatus = new GetDataStatus(ticket, "0", "0");
			getStatus.loadStatus(new GetDataStatus.StatusCallBack() {
				@Override
				public void getStatus(int status) {
					// Statuses 0 to 2 mark the user as unverified and 3 as verified. Any other
					// value leaves the flag as it was.
					switch (status) {
					case 0:
					case 1:
					case 2:
						bIsIdentification = false;
						break;
					case 3:
						bIsIdentification = true;
						break;

					default:
						break;
					}
				}
			});

			GetOrderStatus getOrderStatus = new GetOrderStatus(ticket);
			getOrderStatus
					.loadStatus(new GetOrderStatus.OrderStatusCallBack() {
						@Override
						public void getStatus(boolean status) {
							// Order/IsCaptureOrder answers true when the courier may grab.
							bIsHaveOrder = !status;
						}
					});
		}

		// getListData starts before mListTab is looked up. Its result arrives as a message that
		// the main thread handles only after onCreate returns, by which time the view and adapter
		// exist.
		mCurPage = 0; // 当前页面
		if (!listTab.isEmpty())
			listTab.clear();
		getListData();

		mListTab = (XListView) findViewById(R.id.listTab);
		// Saved before being set to 0, because the list starts with only the placeholder row.
		nDividerHeight = mListTab.getDividerHeight();
		mListTab.setDividerHeight(0);
		mListTab.setPullLoadEnable(false);
		mAdapter = new MyAdapter(mContext, listTab);
		mListTab.setAdapter(mAdapter);

		mListTab.setXListViewListener(this);
		// Row clicks do nothing; grabbing goes through each row's own button.
		mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);// must store the new intent unless getIntent()
		// will return the old one
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("tab", 0);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		// Each time the activity comes to the front, it reloads from page 0.
		mCurPage = 0;
		onRefresh();
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 关闭加载视图
	 */
	private void onLoad() {
		// The divider is kept only when real rows exist, so the placeholder row shows without one.
		mListTab.stopRefresh();
		mListTab.stopLoadMore();
		mListTab.setRefreshTime("刚刚");
		if (!listTab.isEmpty())
			mListTab.setDividerHeight(nDividerHeight);
		else
			mListTab.setDividerHeight(0);
	}

	@Override
	public void onRefresh() {
		mType = 0;
		mCurPage = 0;
		mListTab = (XListView) findViewById(R.id.listTab);

		// Clears the old adapter's copy. The new adapter over the emptied listTab shows the
		// placeholder until data arrives.
		mAdapter.clearList();
		if (!listTab.isEmpty()) {
			listTab.clear();
		}
		mAdapter = new MyAdapter(mContext, listTab);
		mListTab.setAdapter(mAdapter);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Stays off until the refresh result compares mNextPage with mCurPage.
		mListTab.setPullLoadEnable(false);
		getListData();
	}

	@Override
	public void onLoadMore() {
		// A value of -1 from the server means there are no more pages.
		if (mNextPage == -1) {
			mStrInfo = "已经是最后一页";
			mListTab.setPullLoadEnable(false);
			Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
		} else {
			mType = 1;
			if (mType == 1) {
				mListTab.setPullLoadEnable(false);
			}
			// Incremented before the worker starts, because the worker reads mCurPage to build its
			// request. The increment happens even if that request then fails.
			mCurPage++;
			getListData();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	private void getListData() {
		new Thread(new Runnable() {
			public void run() {

				// Starts at success. Later branches lower it to 0 (no data) or 1 (network) for the
				// placeholder row.
				mRet = 2;
				// 检查网络
				Boolean con = UniComm.isConnected(mContext);
				if (!con) {
					mRet = 1;
					g_strRetMsg = getString(R.string.text_tv_error_0);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} else {
					SharedPreferences params = getSharedPreferences("user_info",
							0);
					String ticket = params.getString("ticket", "");// token
					// Without a ticket, posts code 10 with text_tv_error_5 and sends no request.
					if (CommFunction.isEmpty(ticket)) {
						mRet = 0;
						g_strRetMsg = getString(R.string.text_tv_error_5);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					} else {
						if (mCurPage == 0)
							mRet = 0;// 刷新时，动态获取

						String mod = "Order/GetVerifyCode";
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						paramsList.add(new BasicNameValuePair("ticket", ticket));
						paramsList.add(new BasicNameValuePair("type", "0"));
						paramsList
								.add(new BasicNameValuePair("page", String
										.format("%d", mCurPage)));

						int nRet = -1;
						UniComm uniComm = new UniComm();
						// A result of 0 means a reply arrived, 3 is treated as a connection
						// failure, and any other value posts code 11 straight away.
						nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
						if (nRet == 0) {
							String strRet = uniComm.mHttpResponse;
							if (CommonUtil.bLog)
								Log.i(TAG, strRet);

							try {
								JSONObject jsonObject = new JSONObject(strRet);
								if (!jsonObject.isNull("IsOK")) {
									boolean bIsOK = jsonObject
											.getBoolean("IsOK");
									if (bIsOK) {
										g_strRetMsg = "查询成功";

										if (!jsonObject.isNull("Value")) {
											String strValue = jsonObject
													.getString("Value");
											// An empty Value is shown as "no orders to grab". nRet
											// 1 routes it to code 11, which leaves the
											// already-cleared list showing the mRet 0 placeholder.
											if (CommFunction.isEmpty(strValue)) {
												bHaveData = false;
												nRet = 1;
												mRet = 0;
												g_strRetMsg = "无待抢单数据";
											} else {
												bHaveData = true;

												// The reply's "page" field becomes mNextPage, which
												// drives the load-more switch in the handler.
												String strNext = jsonObject
														.getString("page");
												mNextPage = Integer
														.parseInt(strNext);
												if (CommonUtil.bLog)
													Log.i(TAG, strNext);

												Gson gson = new Gson();
												Type type = new TypeToken<List<OrderUnit>>() {
												}.getType();
												List<OrderUnit> retList = (List<OrderUnit>) gson
														.fromJson(strValue,
																type);
												// A refresh waits 0.5 s before posting; an append
												// posts at once. Both return so the error tail below
												// is skipped.
												if (mType == 0) {// 刷新
													// 延时0.5秒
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
												} else if (mType == 1) {// 增加
													Message _Msg = mHandler
															.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH,
																	retList);
													mHandler.sendMessage(_Msg);
													return;
												}
											}
										}
									} else {
										// IsOK false: the server's ErrorMessage, when present,
										// replaces the default failure text.
										nRet = 1;
										g_strRetMsg = "查询失败";

										mRet = 0;// 错误
										if (!jsonObject.isNull("ErrorMessage")) {
											String strError = jsonObject
													.getString("ErrorMessage");
											if (CommonUtil.bLog)
												Log.i(TAG, strError);
											g_strRetMsg = strError;
										}
									}

								}
							} catch (JSONException e1) {
								// A reply that is not valid JSON is reported with text_tv_error_3.
								nRet = 1;
								e1.printStackTrace();
								g_strRetMsg = getString(R.string.text_tv_error_3);
							}
							// A reply without IsOK, or with IsOK true and no Value, is reported
							// as unreadable.
							if (nRet == 0) {
								nRet = 1;
								g_strRetMsg = getString(R.string.text_tv_error_3);
							}

						} else if (nRet == 3) {
							g_strRetMsg = getString(R.string.text_tv_error_1);
							// mRet 1 makes the placeholder row show the network-error image.
							mRet = 1;
							nRet = 1;
						} else {
							// Other transport results post code 11 at once and return, skipping
							// the shared error post below.
							mRet = 0;// 错误
							if (CommonUtil.bLogError)
								Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
							g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}

						// Reached only when no data message was sent. The error goes out as code
						// 11.
						if (nRet != 0) {// 有错误
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
						}

					}
				}
			}
		}).start();
	}

	/**
	 * 抢单
	 * @param id 订单id
	 */
	protected void setCapture(final String id) {
		new Thread(new Runnable() {
			public void run() {
				// Cleared so that text left by an earlier request is not shown.
				g_strRetMsg = "";

				// 检查网络
				Boolean con = UniComm.isConnected(mContext);
				if (!con) {
					g_strRetMsg = "网络连接失败!";
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} else {
					SharedPreferences params = getSharedPreferences("user_info",
							0);
					String ticket = params.getString("ticket", "");// token
					if (CommFunction.isEmpty(ticket)) {
						g_strRetMsg = getString(R.string.text_tv_error_5);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					} else {
						// Sends the ticket, the order id and the app version.
						String mod = "Order/SetCapture";
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						paramsList.add(new BasicNameValuePair("ticket", ticket));
						paramsList.add(new BasicNameValuePair("id", id));
						paramsList.add(new BasicNameValuePair("version",
								strVersion));

						int nRet = -1;
						UniComm uniComm = new UniComm();
						nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
						if (nRet == 0) {
							String strRet = uniComm.mHttpResponse;
							if (CommonUtil.bLog)
								Log.i(TAG, strRet);

							try {
								JSONObject jsonObject = new JSONObject(strRet);
								if (!jsonObject.isNull("IsOK")) {
									boolean bIsOK = jsonObject
											.getBoolean("IsOK");
									if (bIsOK) {
										g_strRetMsg = "查询成功";

										if (!jsonObject.isNull("Value")) {
											boolean bValue = jsonObject
													.getBoolean("Value");
											// Value true means the grab was won. The id is kept
											// for the detail screen.
											if (bValue) {
												g_strRetMsg = "抢单成功";
												nId = id;
											} else {
												// 抢单失败
												nRet = 1;
												g_strRetMsg = "抢单失败";
											}
										} else {
											// IsOK true without Value is treated as an unreadable
											// reply.
											nRet = 1;
											g_strRetMsg = getString(R.string.text_tv_error_3);
										}
									} else {
										nRet = 1;
										g_strRetMsg = "查询失败";

										if (!jsonObject.isNull("ErrorMessage")) {
											String strError = jsonObject
													.getString("ErrorMessage");
											if (CommonUtil.bLog)
												Log.i(TAG, strError);
											g_strRetMsg = strError;
										}
									}

								} else {
									nRet = 1;
									g_strRetMsg = getString(R.string.text_tv_error_3);
								}
							} catch (JSONException e1) {
								nRet = 1;
								e1.printStackTrace();
								g_strRetMsg = getString(R.string.text_tv_error_3);
							}

						} else if (nRet == 3) {
							// Result 3 becomes a connection-failure text and goes out through the
							// code 11 post below.
							nRet = 1;
							g_strRetMsg = "网络连接失败!";
						} else {
							if (CommonUtil.bLogError)
								Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
							g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}

						// Success is posted without an obj; the handler takes its text from
						// g_strRetMsg and the id from nId.
						if (nRet == 0) {// 抢单成功
							Message msg = new Message();
							msg.what = CommonUtil.ORDER_SET_CAPTURE_FINISH;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
						}

					}
				}
			}
		}).start();
	}

	/**
	 * Holds the views of one row. The placeholder layout fills only imgItemEmpty and tvItemInfo;
	 * the order layout fills the rest.
	 */
	public final class ViewHolder {
		public ImageView ItemImage;
		public TextView tvItemNumberSend;
		public TextView tvItemNumberDiscredit;
		public TextView tvItemAddressStart;// 起始点
		public TextView tvItemDistance;// 相差距离
		public TextView tvItemAddressEnd;// 目的地点

		public TextView tvItemFreight; // 运费
		public TextView tvItemRemarks; // 备注
		public Button btnItemOrder;// 抢单

		public ImageView imgItemEmpty;
		public TextView tvItemInfo;
	}

	/**
	 * When there are no orders, it reports one disabled placeholder row instead of an empty list.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		public ArrayList<OrderUnit> mListItem;

		public MyAdapter(Context context) {
			// 根据context上下文加载布局
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps a clone, so later changes to pList show only after mListItem is pointed at that
		 * list.
		 */
		public MyAdapter(Context pContext, ArrayList<OrderUnit> pList) {
			mInflater = LayoutInflater.from(pContext);
			if (pList != null) {
				mListItem = (ArrayList<OrderUnit>) pList.clone();
				notifyDataSetChanged();// update GUI
			} else
				mListItem = new ArrayList<OrderUnit>();
		}

		/**
		 * Clears only the adapter's own list, not the one it was built from.
		 */
		public void clearList() {
			if (mListItem != null) {
				mListItem.clear();
				notifyDataSetChanged();// update GUI
			}
		}

		@Override
		public int getCount() {
			// For example, 0 orders gives a count of 1, the placeholder row; 5 orders gives 5.
			int nRet = mListItem == null ? 0 : mListItem.size();
			if (nRet == 0)
				nRet = 1;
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
			// Only the placeholder row is disabled.
			if (getCount() == 1 && mListItem.size() == 0)
				bRet = false;
			return bRet;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// Placeholder case: the count is 1 only because the list is empty.
			if (getCount() == 1 && mListItem.size() == 0) {
				view = mInflater.inflate(R.layout.list_empty, null);
				final ViewHolder holder = new ViewHolder();

				holder.tvItemInfo = (TextView) view
						.findViewById(R.id.tvItemInfo);// 提示信息
				holder.imgItemEmpty = (ImageView) view
						.findViewById(R.id.imgItemEmpty);

				view.setTag(holder);

				// mRet 0 shows the empty text and image, 1 shows the network error, and 2 hides
				// both.
				switch (mRet) {
				case 0:
					holder.tvItemInfo.setText(getResources().getString(
							R.string.text_tv_empty));
					holder.imgItemEmpty.setImageDrawable(getResources()
							.getDrawable(R.drawable.error_empty));
					break;
				case 1:
					holder.tvItemInfo.setText(getResources().getString(
							R.string.text_tv_error_1));
					holder.imgItemEmpty.setImageDrawable(getResources()
							.getDrawable(R.drawable.error_network));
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
				view = mInflater.inflate(R.layout.list_order_one, null);
				final ViewHolder holder = new ViewHolder();

				holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);// 发件人（发单人）图标
				holder.tvItemNumberSend = (TextView) view
						.findViewById(R.id.tvItemNumberSend);// 发单数
				holder.tvItemNumberDiscredit = (TextView) view
						.findViewById(R.id.tvItemNumberDiscredit);// 爽约率
				holder.tvItemAddressStart = (TextView) view
						.findViewById(R.id.tvItemAddressStart);// 起始点
				holder.tvItemDistance = (TextView) view
						.findViewById(R.id.tvItemDistance);// 距离
				holder.tvItemAddressEnd = (TextView) view
						.findViewById(R.id.tvItemAddressEnd);// 目的点（收件人）

				holder.tvItemFreight = (TextView) view
						.findViewById(R.id.tvItemFreight);// 运费
				holder.tvItemRemarks = (TextView) view
						.findViewById(R.id.tvItemRemarks);// 备注

				holder.btnItemOrder = (Button) view
						.findViewById(R.id.btnItemOrder);// 抢单

				view.setTag(holder);

				final OrderUnit unit = mListItem.get(position);
				holder.tvItemNumberSend.setText("发单数:"
						+ unit.getCount_capture());
				int nTemp = unit.getCount_capture();
				// The renege rate as a percentage with two decimals. For example, 3 reneges out of
				// 8 orders gives 37.5, shown as "37.50%". Zero orders skips the division and shows
				// 0%.
				if (nTemp > 0) {
					Double d = (double) unit.getCount_renege()
							/ unit.getCount_capture() * 100;
					BigDecimal bd = new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP);
					holder.tvItemNumberDiscredit
							.setText("爽约率:" + bd + "%");
				} else
					holder.tvItemNumberDiscredit.setText("爽约率:0%");

				holder.tvItemAddressStart.setText("" + unit.getFrom_address());
				// The distance is multiplied by 1000 and truncated; for example, 1.2345 becomes
				// 1234米.
				holder.tvItemDistance
						.setText("距离："
								+ Integer.toString((int) (unit.getDistance() * 1000.0))
								+ "米");
				// Only the first destination in to_address_info is shown.
				holder.tvItemAddressEnd.setText(""
						+ ((OrderToAddressUnit) unit.getTo_address_info().get(0)).getTo_address());

				holder.tvItemFreight.setText(unit.getCarriage() + "元");
				if (CommFunction.isEmpty(unit.getRemarks()))
					holder.tvItemRemarks.setText("备注：无");
				else
					holder.tvItemRemarks.setText("备注：" + unit.getRemarks());

				holder.btnItemOrder.setVisibility(View.VISIBLE);
				// The button text is chosen in order: an unverified user blocks grabbing first,
				// then an unfinished order, and only then does the order's own status decide.
				if (!bIsIdentification) {
					holder.btnItemOrder.setClickable(false);
					holder.btnItemOrder.setText("亲，您还未认证\n无法抢单");
					holder.btnItemOrder.setBackgroundColor(Color.GRAY);
				} else {
					if (bIsHaveOrder) {
						holder.btnItemOrder.setClickable(false);
						holder.btnItemOrder.setText("亲，您还有未完成的订单\n无法抢单");
						holder.btnItemOrder.setBackgroundColor(Color.GRAY);
					}
					
					String status = unit.getOrder_status_desc();
					// Without an unfinished order, only an order whose status text is exactly
					// "待抢单" gets a countdown and a click handler. Any other status shows the
					// already-taken label.
					if (!bIsHaveOrder && "待抢单".equals(status)) {
						holder.btnItemOrder.setBackgroundColor(getResources()
								.getColor(R.color.actionbar_color));
						// 根据时间动态显示
						long gap_time = unit.getGap();
						// A gap larger than CommonUtil.mTimeGap marks the order as timed out.
						// Otherwise the gap, in seconds, sets the countdown; for example, 30 gives
						// a 30000 ms timer that ticks each second.
						if (gap_time > CommonUtil.mTimeGap) {// 超时，“不可点击抢单”
							holder.btnItemOrder.setText("已超时");
							holder.btnItemOrder.setClickable(false);
							holder.btnItemOrder.setBackgroundColor(Color.GRAY);
						} else {
							// Every getView call for this row starts another timer for the same
							// order.
							final MyCount mc = new MyCount(gap_time * 1000, 1000,
									holder.btnItemOrder, unit);
							mc.start();
							
							// 抢单
							holder.btnItemOrder
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Stopping the timer keeps it from overwriting the
											// button text or posting a delete for an order being
											// grabbed.
											mc.cancel();
											setCapture(unit.getId());
											holder.btnItemOrder
													.setText("抢单请求发送成功");
											holder.btnItemOrder
													.setClickable(false);
											holder.btnItemOrder
													.setBackgroundColor(getResources()
															.getColor(
																	R.color.actionbar_color));
										}
									});
						}
					} else if (!bIsHaveOrder) {
						holder.btnItemOrder.setClickable(false);
						holder.btnItemOrder.setText("亲，您下手慢了\n订单已被抢");
						holder.btnItemOrder.setBackgroundColor(Color.GRAY);
					}
				}

				// 发件人头像显示
				String url = unit.getUser_shipper_icon();
                if (CommFunction.isEmpty(url)) {
    				holder.ItemImage.setImageDrawable(mContext.getResources()
    						.getDrawable(R.drawable.icon_user_send));
                }
                else {
					// An icon path without "http" is treated as relative and prefixed with
					// g_download_icon_url.
					int nPos = url.indexOf("http");
					if (nPos == -1)
						url = CommonUtil.g_download_icon_url + url;
                    ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());
                    imageLoader.DisplayImage(url, holder.ItemImage);
				}

			}

			return view;
		}
	}

	/**
	 * A countdown bound to one row's button and order. Each tick shows the remaining whole
	 * seconds, and the end disables the button and asks mHandler to drop the order.
	 */
	class MyCount extends CountDownTimer {
		Button btnCount;
		OrderUnit unitCount;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public MyCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);
			btnCount = btn;
		}

		public MyCount(long millisInFuture, long countDownInterval, Button btn,
				OrderUnit unit) {
			super(millisInFuture, countDownInterval);
			btnCount = btn;
			unitCount = unit;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnCount.setText("已超时");
			btnCount.setClickable(false);
			// Asks the handler to remove this timer's order from listTab.
			Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_DELETE_DATA_FINISH, unitCount);
			mHandler.sendMessage(_Msg);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction; for example, 29500 ms shows "29秒抢单".
			btnCount.setText((millisUntilFinished / 1000) + "秒抢单");
		}
	}

}
