/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more, and opens an order's
 * details when a row is tapped. getListData runs the server request on a background thread: it
 * posts the stored ticket and the current page, parses the JSON reply, and sends either a list or
 * a message to mHandler. mHandler runs on the UI thread and either appends the rows to the static
 * listTab or replaces them, then updates the adapter and load-more state. onResume and onRefresh
 * restart at page 0, and onLoadMore moves to the next page. The worker thread and the handler
 * share mCurPage, mNextPage, g_strRetMsg, bHaveData and mRet; mRet picks how the placeholder row
 * looks when the list is empty.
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
import com.common.manage.UniComm;
import com.common.unit.MyOrderUnit;
import com.common.unit.ReturnErrorData;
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

public class OrderListActivity extends CommActionBarActivity implements XListView.IXListViewListener
{
	/**
	 * Codes for handler messages that carry rows; what = 1 is used as a literal for messages that
	 * only show g_strRetMsg.
	 */
	private final static int LOAD_DATA_FINISH		=	10;				// 加载数据完成
	private final static int REFRESH_DATA_FINISH	=	11;				// 刷新数据完成
	
	protected static final String TAG = "dev__" + "OrderListActivity";

	private Context mContext;
	/**
	 * Decides which finish code a successful reply is sent with: 0 sends REFRESH_DATA_FINISH, 1
	 * sends LOAD_DATA_FINISH.
	 */
	private int mType = 0;				// 返回的数据类型：0-刷新 1-加载更多
	/**
	 * Written by the worker thread before it posts a message, and shown as a toast by the handler
	 * for what = 1.
	 */
	private static String g_strRetMsg = "";
	/**
	 * Set true only when a reply has a non-empty "value", and false only when "value" is empty;
	 * failed requests leave it as it was.
	 */
	private boolean bHaveData = false;		// The return data is have data or not
	/**
	 * The layout's divider height, saved in onCreate so it can be restored after being set to 0
	 * for the placeholder row.
	 */
	private int nDividerHeight = 0;
	
	private  Handler mHandler = null;
	
	public String mStrInfo = "";
	/**
	 * Only the first what = 1 message is skipped without a toast; every later one is shown.
	 */
	private boolean bFrist = true;		// 第一次执行时，不用提示信息
	/**
	 * Read by getView for the placeholder row: 0 shows the empty text, 1 shows the network error,
	 * and 2 hides both.
	 */
	private int mRet = 0;						// 无数据或网络不给力时，需显示出来
	/**
	 * 实例化控件
	 */
	private XListView mListTab;
	private MyAdapter mAdapter;
	/**
	 * Being static, this list outlives any single activity instance, which is why onCreate and
	 * refresh clear it.
	 */
	public static ArrayList<MyOrderUnit> listTab = new ArrayList<MyOrderUnit>();
	/**
	 * Index in listTab of the last tapped row.
	 */
	public static int listPosition = -1;
	
	public static int mCurPage = 0;								// 当前页码
	/**
	 * Parsed from the reply's "page" key; onLoadMore and the handler compare it with mCurPage.
	 */
	public static int mNextPage = -1;			// 返回下一页页码，-1：表示无更多数据或最后一页
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		ExitApplication.getInstance().addActivity(this);
		
		mContext = this;
		
		// Created on the main thread, so handleMessage runs there and may touch views that the
		// worker thread must not touch.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				// Runs for every message, so the refresh and load-more indicators stop on failure
				// as well as on success.
				onLoad();
				
				switch(msg.what)
				{
				case 1:				// 需提示给用户的消息
					if (bFrist)
					{
						bFrist = false;
					}
					else
					{
						Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT).show();
					}
					break;

				// Load-more result: the page is appended to the rows already shown.
				case LOAD_DATA_FINISH:
					@SuppressWarnings("unchecked")
					List<MyOrderUnit> retList = (List< MyOrderUnit>)msg.obj;
					for (MyOrderUnit unit : retList)
					{
						listTab.add(unit);
					}
					// 更新UI
					if (mAdapter != null)
					{
						// The adapter's constructor works on a copy, so it is pointed at listTab
						// itself here and later appends become visible.
						mAdapter.mListItem = listTab;
						mAdapter.notifyDataSetChanged();
					}
					
					if (mNextPage == -1)
					{
						mListTab.setPullLoadEnable(false);		// 停止加载更多
					}
					else
					{
						mListTab.setPullLoadEnable(true);
					}
					
					mListTab.setSelection(mListTab.getBottom());
					
					break;
					
				// Refresh result; the worker also sends this code for failed requests, with a
				// String in obj instead of a list.
				case REFRESH_DATA_FINISH:
					// Only a page-0 refresh drops the old rows, and it installs a fresh adapter
					// built from the now empty listTab.
					if (mCurPage == 0)
					{
						// 刷新数据
						mAdapter.clearList();
						// clearList may already have emptied listTab when the adapter points at
						// it; the check avoids a second clear.
						if (!listTab.isEmpty()) 
						{
							listTab.clear();
						}
						mAdapter = new MyAdapter(mContext, listTab);
						mListTab.setAdapter(mAdapter);
						if (mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}
					}
					
					// 请求失败时obj为错误消息，不是列表
					if (msg.obj instanceof List)
					{
						// For a String payload nothing is added, so a failed page-0 refresh leaves
						// only the placeholder row.
						@SuppressWarnings("unchecked")
						List<MyOrderUnit> retList2 = (List< MyOrderUnit>)msg.obj;
						for (MyOrderUnit unit : retList2)
						{
							listTab.add(unit);
						}
					}
					// With no data the divider and load-more are turned off, and mRet 0 makes the
					// placeholder show the empty message.
					if (bHaveData)
					{
						mListTab.setDividerHeight(nDividerHeight);
						mRet = 2;
					}
					else
					{
						mListTab.setDividerHeight(0);
						mListTab.setPullLoadEnable(false);	
						mRet = 0;
					}
					if (mAdapter != null)
					{
						mAdapter.mListItem = listTab;
						mAdapter.notifyDataSetChanged();
					}
					
					// 判断有无更多数据
					if (mNextPage > mCurPage)
					{
						mListTab.setPullLoadEnable(true);
					}
					else
					{
						mListTab.setPullLoadEnable(false);
					}
					
					if (bHaveData)			// 当刷新数据后，显示为第一项
					{
						mListTab.setSelection(mListTab.getTop());
					}
					break;
				} // end of switch
			} // end of handleMessage
		};
		
		// 添加列表
		mCurPage = 0;
		// Clears rows left by an earlier instance before the first fetch starts.
		if (!listTab.isEmpty()) 
		{
			listTab.clear();
		}
		// 开始从服务器获取数据
		getListData();
		
		// Safe to set up after getListData starts, because handler messages run on this thread
		// only after onCreate returns. onResume also calls getListData, so two page-0 requests run
		// on first launch.
		mListTab = (XListView) findViewById(R.id.listTab);
		nDividerHeight = mListTab.getDividerHeight();
		// Load-more stays hidden until a reply reports a later page.
		mListTab.setPullLoadEnable(false);	// 默认不加载,
		mAdapter = new MyAdapter(mContext, listTab);
		mListTab.setAdapter(mAdapter);
		mListTab.setXListViewListener(this);
		mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adpter, View view, int position, long id)
			{
				// Subtracting 1 maps the clicked position to a listTab index, so position 1 opens
				// listTab.get(0).
				listPosition = position - 1;
				
				// When listTab is empty, only the placeholder row exists, and isEnabled keeps it
				// from being clicked.
				if(listTab.size() != 0)
				{
					MyOrderUnit unit = (MyOrderUnit) listTab.get(position -1);
					int nId = unit.getId();
					Intent intent = new Intent(mContext, OrderDetailsActivity.class);
					// Only the order id is handed to the detail screen.
					intent.putExtra("id", nId);			// 进行交接的数据
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Lets later getIntent calls return the newest intent rather than the one that created the
		// activity.
		setIntent(intent);
	}
	 
	/**
	 * 点击回退键返回
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Going back always opens MainActivity on tab 0 and closes this screen.
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("tab", 0);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume()
	{
		// Every return to the foreground reloads from page 0 as a refresh.
		mType = 0;
		mCurPage = 0;
		getListData();
		super.onResume();
	}
	
	/** 
	* 停止刷新，停止加载更多，设置刷新时间
	*/ 
	private void onLoad()
	{ 
		mListTab.stopRefresh(); 
		mListTab.stopLoadMore(); 
		mListTab.setRefreshTime("刚刚"); 
		
		// Hides the divider while only the placeholder row is shown.
		if (!listTab.isEmpty()) 
		{
			mListTab.setDividerHeight(nDividerHeight);
		}
		else
		{
			mListTab.setDividerHeight(0);
		}
	} 
	
	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh()
	{
		mType = 0;
		mCurPage = 0;
		mListTab.setPullLoadEnable(false);		// 先不加载更多数据，等有数据后，再设置。
		getListData();
	}
	
	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore()
	{
		// -1 means the server reported no further page, so load-more is turned off and a toast is
		// shown instead of a request.
		if (mNextPage == -1)
		{
			mStrInfo = "已经是最后一页";
			mListTab.setPullLoadEnable(false);
			Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Makes the worker thread send LOAD_DATA_FINISH, so the new rows are appended rather
			// than replacing the list.
			mType = 1;
			if (mType == 1)	// 加载更多
			{
				mListTab.setPullLoadEnable(false);	// 加载过程中，先关闭加载功能。加载数据后，再启用
			}
			// The page number is advanced before the request, so page 0 is followed by a request
			// for page 1.
			mCurPage++;
			getListData();
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 设置适配器调用的类
	 *
	 */
	class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public ArrayList<MyOrderUnit> mListItem;

		
		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public void clearList()
		{
			if (mListItem != null)
			{
				mListItem.clear();
				notifyDataSetChanged();
			}
		}
		/**
		 * Works on a clone of pList, so until mListItem is reassigned, changes to pList do not
		 * reach the adapter.
		 */
		public MyAdapter(Context pContext, ArrayList<MyOrderUnit> pList)
		{
			mInflater = LayoutInflater.from(pContext);
			if (pList != null)
			{
				mListItem = (ArrayList<MyOrderUnit>) pList.clone();
				notifyDataSetChanged();
			}
			else
			{
				mListItem = new ArrayList<MyOrderUnit>();
			}

		}

		@Override
		public int getCount()
		{
			int nRet = 0;
			if (mListItem == null)
				nRet = 0;
			else
			{
				nRet = mListItem.size();
			}
			// An empty list still reports one row, which getView draws as the placeholder.
			if (nRet == 0) nRet = 1;
			return nRet;
		}

		@Override
		public Object getItem(int position)
		{
			return mListItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// False only for that single placeholder row.
			return getCount() != 1 || mListItem.size() != 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			View view;
			// Placeholder case: getCount reported 1 while the list itself is empty.
			if(getCount() == 1 && mListItem.size() == 0)	// 当数据为空时，显示空白界面
			{
				view = mInflater.inflate(R.layout.list_empty, null);
				holder = new ViewHolder();
				holder.tvItemInfo = (TextView) view.findViewById(R.id.tvItemInfo);
				holder.imgItemEmpty = (ImageView) view.findViewById(R.id.imgItemEmpty);
				view.setTag(holder);
				// Any mRet value other than 0, 1 or 2 leaves the placeholder layout as it was
				// inflated.
				switch(mRet)
				{
				case 0:			// 无数据
					holder.tvItemInfo.setText(OrderListActivity.this.getResources().getString(R.string.text_tv_empty));
					holder.imgItemEmpty.setImageDrawable(OrderListActivity.this.getResources().getDrawable(R.drawable.error_empty));
					break;
				case 1:
					holder.tvItemInfo.setText(OrderListActivity.this.getResources().getString(R.string.text_tv_error_1));	// 网络不给力
					holder.imgItemEmpty.setImageDrawable(OrderListActivity.this.getResources().getDrawable(R.drawable.error_network));
					break;
				case 2:
					holder.tvItemInfo.setVisibility(View.GONE);
					holder.imgItemEmpty.setVisibility(View.GONE);
					break;
				}
				view.setEnabled(false);
			}
			else
			{
				// A new view is inflated on every call; convertView is not reused.
				view = mInflater.inflate(R.layout.list_order_list, null);
				holder = new ViewHolder();
				holder.tvItemTime				= (TextView) view.findViewById(R.id.tvItemTime);
				holder.tvItemAddressStart		= (TextView) view.findViewById(R.id.tvItemAddressStart);
				holder.tvItemStatus 			= (TextView) view.findViewById(R.id.tvItemStatus);
				holder.tvItemAddressEnd 		= (TextView) view.findViewById(R.id.tvItemAddressEnd);
				view.setTag(holder);
				
				MyOrderUnit unit = (MyOrderUnit) mListItem.get(position);
				
				holder.tvItemTime.setText("抢单时间:" + unit.getCapture_time());
				holder.tvItemAddressStart.setText("" + unit.getFrom_address());
				holder.tvItemStatus.setText("订单状态:" + unit.getOrder_status());
				holder.tvItemAddressEnd.setText("" + unit.getTo_address());
				
				
				
			}
			return view;
			
		}
		
	}
	
	/**
	 * Holds views for both row layouts; the placeholder fills only tvItemInfo and imgItemEmpty,
	 * and order rows fill the other four.
	 */
	public final class ViewHolder
	{
		public TextView tvItemTime;
		public TextView tvItemAddressStart;
		public TextView tvItemStatus;
		public TextView tvItemAddressEnd;
		public TextView tvItemInfo;				// 显示接口错误消息
		public ImageView imgItemEmpty;
	}
	
	/***********************************************************/
	/**
	 * 启用线程获取托运订单的订单信息
	 */
	private void getListData()
	{
		// Network and parsing work stays off the UI thread; every result reaches the UI only
		// through mHandler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Default of "hide placeholder", overwritten below by each path that fails or
				// finds no data.
				mRet = 2;
				// The connectivity check runs only when CommonUtil.bCheckNetwork is set.
				if (CommonUtil.bCheckNetwork)
				{
					Boolean con = UniComm.isConnected(mContext);
					if (!con)
					{
						mRet = 1;		// 网络不给力
						g_strRetMsg = OrderListActivity.this.getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				SharedPreferences userInfo = OrderListActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ticket = userInfo.getString("ticket", "");
				// Without a stored ticket, no request is made and only a message is posted.
				if (CommFunction.isEmpty(ticket))
				{
					g_strRetMsg = OrderListActivity.this.getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					return;
				}
				
				// Page 0 starts out as "no data", so an empty first page shows the empty
				// placeholder.
				if (mCurPage == 0) mRet = 0;	// 无数据
				
				String mod = "service.OrderServers,service.ashx?_method=getOrderList";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));
				paramsList.add(new BasicNameValuePair("type", "1"));
				paramsList.add(new BasicNameValuePair("page", String.format("%d", mCurPage)));
				paramsList.add(new BasicNameValuePair("size",Integer.toString(CommonUtil.g_pageSize)));
					
				int nRet;
				UniComm uniComm = new UniComm();
				nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				// A result of 0 means the post succeeded, and the reply body is then in
				// mHttpResponse.
				if (nRet == 0)
				{
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) Log.i(TAG, strRet);
					// 返回JSON对象
					try
					{
						boolean bError = false;
						JSONObject jsonObject = new JSONObject(strRet);
						// Any "error" key marks the reply as a failure, whatever its value.
						Iterator<?> itt = jsonObject.keys();
						while(itt.hasNext())
						{
							String key = itt.next().toString();
							String value = jsonObject.getString(key);
							if ("error".equals(key))
							{
								bError = true;
								g_strRetMsg = value;
								break;
							}
						}
						
						if (bError)
						{
							nRet = 1;		// 结果为FALSE
							
							Gson gson = new Gson();
							Type type = new TypeToken<ReturnErrorData>(){}.getType(); 
							// The same reply is then read as ReturnErrorData, and its message
							// replaces the raw value.
							ReturnErrorData data = gson.fromJson(strRet, type);
							g_strRetMsg = data.getErrorMessage();
							mRet = 0;
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
							return;
						}
						nRet = 0;
						g_strRetMsg = "查询成功";
						// "value" carries the order array as JSON text, and "page" carries the
						// next page number.
						if (!jsonObject.isNull("value"))
						{
							String strValue = jsonObject.getString("value");
							if (CommFunction.isEmpty(strValue))
							{
								bHaveData = false;
								mRet = 0;
								
								g_strRetMsg = "无订单数据";
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
								return;
							}
							bHaveData = true;
							String strNext = jsonObject.getString("page");
							mNextPage = Integer.parseInt(strNext);
							if (CommonUtil.bLog) Log.i(TAG, "next_page==" + strNext);
							Gson gson = new Gson();
							Type type = new TypeToken< List<MyOrderUnit> >(){}.getType(); 
							List< MyOrderUnit> retList = gson.fromJson(strValue, type);
							
							if (mType == 0)	// 刷新
							{
								try
								{
									// Refresh results are delayed by 500 ms before they are
									// posted.
									Thread.sleep(500);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								Message resultMsg = mHandler.obtainMessage(REFRESH_DATA_FINISH, retList);
								mHandler.sendMessage(resultMsg);
								return;
							}
							else if (mType == 1)
							{
								Message resultMsg = mHandler.obtainMessage(LOAD_DATA_FINISH, retList);
								mHandler.sendMessage(resultMsg);
								return;
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						g_strRetMsg = OrderListActivity.this.getString(R.string.text_tv_error_3);
					}
					// A reply that is not JSON, lacks "page", or has no "value" is reported as
					// unreadable.
					if (nRet == 0)
					{
						nRet = 1;
						g_strRetMsg = OrderListActivity.this.getString(R.string.text_tv_error_3);
					}
				}
				else
				{
					// Result code 3 gets the network error text and mRet 1, then falls through to
					// the what = 1 message below.
					if (nRet == 3)
					{
						g_strRetMsg = OrderListActivity.this.getString(R.string.text_tv_error_1);
						nRet = 1;
						mRet = 1;
					}
					else
					{
						// Any other failure code is sent as a refresh with a String payload, which
						// on page 0 clears the list to the empty placeholder.
						mRet = 0;
						if (CommonUtil.bLogError) Log.e("dev__OrderListActivity" + "错误：nRet=", Integer.toString(nRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = REFRESH_DATA_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				if (nRet != 0)
				{
					// The remaining failure paths only show g_strRetMsg as a toast.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();	

	}
}
