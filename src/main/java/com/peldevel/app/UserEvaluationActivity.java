/*
 * Shows the signed-in user's evaluation list in a pull-to-refresh, paged XListView. getListData
 * runs the HTTP request on a worker thread and reports back to mHandler on the main thread:
 * REFRESH_DATA_FINISH replaces the first page, LOAD_DATA_FINISH appends a later page, and message
 * 1 only shows g_strRetMsg as a toast. The fetched rows live in the static listTab, and the list
 * adapter is pointed at it after each update. The paging fields mCurPage and mNextPage are changed
 * by onRefresh and onLoadMore before each request and read by the worker and the handler. mRet
 * selects what the placeholder row shows when the list is empty.
 */
package com.peldevel.app;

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
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.ReturnErrorData;
import com.common.unit.UserEvaluationUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView callbacks, so pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class UserEvaluationActivity extends CommActionBarActivity implements
		XListView.IXListViewListener {
	protected static final String TAG = "kai__UserEvaluationActivity";
	// 列表
	private XListView mListTab;
	private MyAdapter mAdapter;

	private Context mContext;

	/**
	 * Selects how a successful response is delivered: 0 posts REFRESH_DATA_FINISH after a 500 ms
	 * sleep, and 1 posts LOAD_DATA_FINISH.
	 */
	private int mType = 0;
	/**
	 * Set by the worker thread to true when a response carries a non-empty "value" and to false
	 * when "value" is empty; the handler uses it to choose divider height and paging.
	 */
	private boolean bHaveData = false;
	/**
	 * Divider height from the layout, saved by initComp so it can be restored once rows exist,
	 * because the divider is set to 0 while only the placeholder row shows.
	 */
	private int nDividerHeight = 0;
	// 处理消息
	private Handler mHandler = null;

	// 消息处理
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int SET_CAPTURE_FINISH = 12;

	/**
	 * Static and written from the worker thread, then read by the handler on the main thread when
	 * it shows a toast.
	 */
	private static String g_strRetMsg = "";

	public String mStrInfo = "";// 提示信息
	/**
	 * Static, so the list outlives this activity; onCreate clears it and resets mCurPage so a new
	 * instance starts at page 0.
	 */
	public static ArrayList<UserEvaluationUnit> listTab = new ArrayList<UserEvaluationUnit>();
	public static int listPosition = -1;
	// 分页信息
	public static int mCurPage = 0;// 当前页数
	public static int mNextPage = -1;// 下一页，＝-1表示当前页为最后一页
	/**
	 * Makes the handler skip the toast for the first type-1 message it receives, so only later
	 * type-1 messages are shown.
	 */
	private boolean bFrist = true;
	// 空列表提示状态：0 无数据，1 网络错误，2 不显示提示
	private int mRet = 0;

	/**
	 * Sent as the "id" extra when SET_CAPTURE_FINISH opens OrderDetailsActivity; it is not
	 * assigned anywhere in this class, so it stays 0.
	 */
	private int nId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_evaluation);
		ExitApplication.getInstance().addActivity(this);

		mContext = this;
		// 处理后台线程发来的消息
		mHandler = new Handler() {
			// 接收消息
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Runs before every message type, so the refresh and load-more indicators stop
				// even when the request failed.
				onLoad();

				switch (msg.what) {
				case REFRESH_DATA_FINISH:

					// Only a refresh of page 0 rebuilds the adapter, which starts from a cleared
					// listTab before the new rows are added.
					if (mCurPage == 0) {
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

					// 添加请求到的数据list（请求失败时只带有提示信息）
					if (msg.obj instanceof List) {
						@SuppressWarnings("unchecked")
						List<UserEvaluationUnit> retList = (List<UserEvaluationUnit>) msg.obj;
						for (UserEvaluationUnit unit : retList) {
							listTab.add(unit);
						}
					}

					if (bHaveData) {
						// 数据列表有值时，设置List的分隔线高度
						mListTab.setDividerHeight(nDividerHeight);
						mRet = 2;
					} else {
						mListTab.setDividerHeight(0);
						mListTab.setPullLoadEnable(false);
						mRet = 0;
					}

					// 重新加载数据
					if (mAdapter != null) {
						mAdapter.mListItem = listTab;
						mAdapter.notifyDataSetChanged();
					}

					// mNextPage comes from the response's "page" field. For example, with mCurPage
					// 0 and page 1 loading more is enabled; with page -1 it is disabled.
					if (mNextPage > mCurPage) {
						// 有下一页
						mListTab.setPullLoadEnable(true);
					} else {
						mListTab.setPullLoadEnable(false);
					}

					if (bHaveData) {
						mListTab.setSelection(0);
					}
					break;
				case LOAD_DATA_FINISH:
					@SuppressWarnings("unchecked")
					List<UserEvaluationUnit> retList2 = (List<UserEvaluationUnit>) msg.obj;
					for (UserEvaluationUnit unit : retList2) {
						listTab.add(unit);
					}

					if (mAdapter != null) {
						mAdapter.mListItem = listTab;
						mAdapter.notifyDataSetChanged();
					}

					// Unlike the refresh case, this only tests for the last-page marker -1.
					if (mNextPage == -1) {
						mListTab.setPullLoadEnable(false);
					} else {
						mListTab.setPullLoadEnable(true);
					}
					mListTab.setSelection(mListTab.getBottom());
					break;
				case SET_CAPTURE_FINISH:
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(mContext,
							OrderDetailsActivity.class);
					intent.putExtra("id", nId);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 1:
					if (bFrist) {
						bFrist = false;
					} else {
						Toast.makeText(mContext, g_strRetMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:

					break;
				}
			}
		};

		// getListData starts before initComp sets mListTab. The handler is created on the main
		// thread, so its messages are handled only after onCreate returns and the view is ready.
		mCurPage = 0;
		if (!listTab.isEmpty()) {
			listTab.clear();
		}

		// 初始化列表
		getListData();
		initComp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items to the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// 编辑列表
	private void initComp() {
		// 表格
		mListTab = (XListView) findViewById(R.id.listTab);
		// 表格高度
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
	}

	/**
	 * Also used to restore the divider: it uses the saved height when listTab has rows and 0 when
	 * only the placeholder row shows.
	 */
	private void onLoad() {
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

		mListTab.setPullLoadEnable(false);

		// 刷新数据
		getListData();
	}

	@Override
	public void onLoadMore() {
		// -1 is the last-page marker the server sets, so no request is made and a toast says the
		// list has ended.
		if (mNextPage == -1) {
			mStrInfo = "已经是最后一页";
			mListTab.setPullLoadEnable(false);
			Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
		} else {
			mType = 1;
			if (mType == 1)
				mListTab.setPullLoadEnable(false);
			// The page number is advanced before the request because the worker thread sends the
			// current mCurPage as the "page" parameter.
			mCurPage++;

			// 添加更多数据
			getListData();

			// 重新加载数据
			if (mAdapter != null) {
				// Runs right away, before the background request finishes, so it only redraws the
				// rows already present.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs the network request and JSON parsing off the main thread, then reports through
	 * mHandler. Every branch sends at most one message.
	 */
	private void getListData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRet = 2;
				// The connectivity check runs only when the CommonUtil.bCheckNetwork flag is set.
				// If it fails, mRet 1 makes the empty placeholder show the network-error picture.
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (!con) {
						mRet = 1;
						g_strRetMsg = getString(R.string.text_tv_error_0);

						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);

						return;
					}
				}
				SharedPreferences userInfo = getSharedPreferences(
						"user_info", 0);
				String ticket = userInfo.getString("ticket", "");
				// With no stored ticket in the "user_info" preferences, no request is sent and
				// only a toast message is posted.
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);

					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);

					return;
				}

				String mod = "";
				UniComm uniComm = null;
				// Starts page 0 with mRet 0, so an empty first page shows the no-data placeholder;
				// later pages keep 2 and hide the placeholder text.
				if (mCurPage == 0) {
					mRet = 0;// 表示第一页才显示无数据提示
				}

				mod = "service.OrderServers,service.ashx?_method=getUserEvaluationList";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));
				paramsList.add(new BasicNameValuePair("page", String
						.format("%d", mCurPage)));
				paramsList.add(new BasicNameValuePair("size", Integer
						.toString(CommonUtil.g_pageSize)));

				uniComm = new UniComm();
				int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					String strRet = uniComm.mHttpResponse;
					try {
						JSONObject jsonObject = new JSONObject(strRet);

						// 如果返回数据中有错误信息，表现为error字段
						String key = null;
						String value = null;
						// Scans every top-level key and stops at "error"; its presence alone marks
						// the response as failed.
						Iterator itt = jsonObject.keys();
						boolean bError = false;
						while (itt.hasNext()) {
							key = itt.next().toString();
							value = jsonObject.getString(key);

							if ("error".equals(key)) {
								bError = true;
								g_strRetMsg = value;
								break;
							}
						}

						if (bError) {
							nRet = 1;
							// Parses the whole body again as ReturnErrorData, and its error
							// message replaces the raw "error" value read in the loop.
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<ReturnErrorData>() {
							}.getType();

							g_strRetMsg = ((ReturnErrorData) gson
									.fromJson(strRet, type))
									.getErrorMessage();
							mRet = 0;

							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);

							return;
						}

						nRet = 0;
						g_strRetMsg = "查询成功";

						if (!jsonObject.isNull("value")) {
							String strValue = jsonObject
									.getString("value");

							// An empty "value" posts only a type-1 toast, so the list and the
							// paging state are left as they were.
							if (CommFunction.isEmpty(strValue)) {
								bHaveData = false;
								mRet = 0;
								g_strRetMsg = "无评价数据";
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
								return;
							}

							bHaveData = true;
							String strNext = jsonObject.getString("page");

							// parseInt throws NumberFormatException on a non-numeric "page", and
							// only JSONException is caught here.
							mNextPage = Integer.parseInt(strNext);
							if (CommonUtil.bLog) {
								Log.i(TAG, strNext);
							}

							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<UserEvaluationUnit>>() {
							}.getType();

							List<UserEvaluationUnit> retList = gson
									.fromJson(strValue, type);

							if (mType == 0) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// 重新加载数据
								Message _Msg = mHandler
										.obtainMessage(REFRESH_DATA_FINISH,
												retList);
								mHandler.sendMessage(_Msg);
							} else if (mType == 1) {
								Message _Msg = mHandler.obtainMessage(
										LOAD_DATA_FINISH, retList);
								mHandler.sendMessage(_Msg);
							}
						} else {
							// A response without a "value" field falls through to the final nRet
							// check and is reported as a toast.
							nRet = 1;
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else if (nRet == 3) {
					g_strRetMsg = getString(R.string.text_tv_error_1);

					mRet = 1;

					nRet = 1;
				} else {
					mRet = 0;
					if (CommonUtil.bLogError) {
						Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
					}

					g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";

					// 重新加载数据
					Message msg = new Message();
					// Any other result code is sent as a refresh carrying a String, so the handler
					// adds no rows but still updates dividers and paging.
					msg.what = REFRESH_DATA_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);

					return;
				}

				// 提示错误信息
				if (nRet != 0) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start(); // 创建线程对象
	}

	/**
	 * Adapter that always reports at least one row: with no data, one disabled placeholder row
	 * stands in for the empty list.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		// 列表
		public ArrayList<UserEvaluationUnit> mListItem;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public MyAdapter(Context pContext, ArrayList<UserEvaluationUnit> pList) {
			mInflater = LayoutInflater.from(pContext);
			if (pList != null) {
				// Holds a shallow copy of the list given here; the handler later replaces
				// mListItem with listTab itself.
				mListItem = (ArrayList<UserEvaluationUnit>) pList.clone();
				notifyDataSetChanged();
			} else {
				mListItem = new ArrayList<UserEvaluationUnit>();
			}
		}

		public void clearList() {
			if (mListItem != null) {
				mListItem.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			int nRet = 0;

			if (mListItem == null) {
				nRet = 0;
			} else {
				nRet = mListItem.size();
			}

			// An empty or null list reports 1, so getView draws the placeholder instead of
			// returning no rows.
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
			// True only for the placeholder case, where the count was raised from 0 to 1, so that
			// row cannot be clicked.
			if (getCount() == 1 && mListItem.size() == 0) {
				return false;
			}
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a new view on every call and ignores convertView, so each row's views are
			// looked up again.
			if (getCount() == 1 && mListItem.size() == 0) {
				convertView = mInflater.inflate(R.layout.list_empty, null);

				holder = new ViewHolder();
				holder.tvItemInfo = (TextView) convertView
						.findViewById(R.id.tvItemInfo);
				holder.imgItemEmpty = (ImageView) convertView
						.findViewById(R.id.imgItemEmpty);

				convertView.setTag(holder);

				// mRet picks the placeholder content: 0 shows the empty text and picture, 1 shows
				// the network-error ones, and 2 hides both.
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
				convertView.setEnabled(false);
			} else {
				convertView = mInflater.inflate(R.layout.list_evaluation_list,
						null);

				holder = new ViewHolder();

				holder.ItemImage = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				holder.tvItemOrderFromName = (TextView) convertView
						.findViewById(R.id.tvItemOrderFromName);
				holder.tvItemOrderLevel = (TextView) convertView
						.findViewById(R.id.tvItemOrderLevel);
				holder.tvItemOrderNumber = (TextView) convertView
						.findViewById(R.id.tvItemOrderNumber);
				holder.tvItemAddressStart = (TextView) convertView
						.findViewById(R.id.tvItemAddressStart);
				holder.tvItemAddressEnd = (TextView) convertView
						.findViewById(R.id.tvItemAddressEnd);
				holder.tvItemEvaluationTime = (TextView) convertView
						.findViewById(R.id.tvItemEvaluationTime);
				holder.tvItemEvaluationContent = (TextView) convertView
						.findViewById(R.id.tvItemEvaluationContent);

				convertView.setTag(holder);

				UserEvaluationUnit unit = mListItem.get(position);

				// 图标显示
				String url = unit.getIcon();
				if (CommFunction.isEmpty(url)) {
					holder.ItemImage.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.icon_user_send));
				} else {
					// Relative icon paths get the download base URL in front. For example "a.png"
					// becomes CommonUtil.g_download_icon_url + "a.png", while a value containing
					// "http" is used as it is.
					if (url.indexOf("http") == -1) {
						url = CommonUtil.g_download_icon_url + url;
					}

					// 用自定义的ImageLoader加载图标
					ImageLoader imageLoader = new ImageLoader(mContext
							.getApplicationContext());
					imageLoader.DisplayImage(url, holder.ItemImage);
				}

				holder.tvItemOrderFromName.setText("发货人:" + unit.getName());
				// Shows the raw level first. The checks below replace it with a label for the
				// codes "0", "1" and "2", and any other code stays as it was.
				holder.tvItemOrderLevel.setText(unit.getLevel());
				// 0：好评，1：中评，2：差评
				String temp = unit.getLevel();
				if ("0".equals(temp)) {
					holder.tvItemOrderLevel.setText("级别:" + "好评");
				} else if ("1".equals(temp)) {
					holder.tvItemOrderLevel.setText("级别:" + "中评");
				} else if ("2".equals(temp)) {
					holder.tvItemOrderLevel.setText("级别:" + "差评");
				}

				holder.tvItemEvaluationTime.setText("评价时间:" + unit.getAdd_time());
				holder.tvItemEvaluationContent.setText("评价内容:"
						+ unit.getContent());
			}

			return convertView; // 返回视图
		}
	}

	/**
	 * Holds the views for both row layouts. tvItemInfo and imgItemEmpty belong only to the
	 * placeholder row, and the rest belong to the evaluation row.
	 */
	public final class ViewHolder {
		public ImageView ItemImage;
		public TextView tvItemOrderFromName;
		public TextView tvItemOrderLevel;
		public TextView tvItemOrderNumber;
		public TextView tvItemAddressStart;
		public TextView tvItemAddressEnd;
		public TextView tvItemEvaluationTime;
		public TextView tvItemEvaluationContent;

		public TextView tvItemInfo;
		public ImageView imgItemEmpty;
	}
}
