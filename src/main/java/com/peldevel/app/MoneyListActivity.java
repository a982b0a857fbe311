/*
 * Shows the signed-in user's money records as a paged pull-to-refresh list, with buttons that open
 * the withdrawal and top-up screens. onResume and onRefresh reset to page 0, and onLoadMore moves
 * to the next page. Each then shows a waiting dialog and calls getListData, which posts ticket,
 * page and size to "Account/GetMoneyList" on a background thread. That thread parses the JSON
 * reply with Gson and reports the outcome as a message to mHandler. On the main thread the handler
 * closes the dialog, fills the static listTab and enables or disables pull-up loading from
 * mNextPage. mRet, written by the thread, picks what the adapter's placeholder row shows while the
 * list is empty.
 */
package com.peldevel.app;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listview.XListView;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.MyMoneyUnit;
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

public class MoneyListActivity extends CommActionBarActivity implements XListView.IXListViewListener
{
	/**
	 * Tag for the Log calls, which run only when CommonUtil.bLog or CommonUtil.bLogError is set.
	 */
	protected static final String TAG = "zhuang__"+MoneyListActivity.class.getSimpleName();
	private Context mContext;
	private TextView tvMoneyTotle;
	private TextView tvMoneyWeek;
	private TextView tvMoneyMonth;
	private Button btnMoneyOut;
	private Button btnMoneyIn;
	private String strMoneyTotle;
	private String strMoneyWeek;
	private String strMoneyMonth;
	/**
	 * Read again from the "user_info" preferences on each withdrawal click and passed on to
	 * MoneyOutActivity as the "cash" extra.
	 */
	private String strBalance;
	private XListView mListTab;
	private MyAdapter mAdapter;
	/**
	 * Written by the worker thread just before a failure or no-data message is sent, and carried
	 * to the handler as msg.obj.
	 */
	private static String g_strRetMsg="";
	/**
	 * Static, so every instance of this activity shares it; onCreate and page-0 refreshes clear
	 * it, and the handler appends each returned page to it.
	 */
	public static ArrayList<MyMoneyUnit> listTab = new ArrayList<MyMoneyUnit>();
	public static  int listPosition = -1;
	/**
	 * @Fields mCurPage 当前第几页。
	 */
	public static int mCurPage = 0;
	/**
	 * @Fields mNextPage 返回下一页值。
	 */
	public static int mNextPage = -1;
	/**
	 * 0 means a refresh that replaces the list and is delayed 500 ms; 1 means a load-more that
	 * appends. The worker thread reads it to choose the message it sends.
	 */
	private int mType = 0;
	/**
	 * @Fields bHaveData 服务器返回值是否有数据。
	 */
	private  boolean bHaveData = false;
	/**
	 * @Fields nDividerHeight 分割线高度保存在此变量里，以便无数据时隐藏、有数据时恢复。
	 */
	private int nDividerHeight = 0;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views
	 * while the worker thread only sends messages.
	 */
	private  android.os.Handler mHandler=null;
	/**
	 * @Fields mStrInfo	信息提示。
	 */
	public String mStrInfo="";
	/**
	 * @Fields bFrist 首次的错误提示不显示。
	 */
	private boolean bFrist = true;
	/**
	 * Code for the empty-list placeholder drawn by MyAdapter.getView: 0 shows the empty text, 1
	 * shows the timeout text and network image, 2 hides both.
	 */
	private int mRet=0;
	private int nId=0;
	/**
	 * The waiting dialog from loadProgressBar; the first handler message cancels it and sets it
	 * back to null.
	 */
	Dialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_list);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		
		//总交易
		tvMoneyTotle = (TextView) findViewById(R.id.tvMoneyTotle);
		//本周交易
		tvMoneyWeek = (TextView) findViewById(R.id.tvMoneyWeek);
		//本月交易
		tvMoneyMonth = (TextView) findViewById(R.id.tvMoneyMonth);
		//提现
		btnMoneyOut = (Button) findViewById(R.id.btnMoneyOut);
		//充值
		btnMoneyIn = (Button) findViewById(R.id.btnMoneyIn);
		
		//提现
		btnMoneyOut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Balance is kept as text with "0" as the default. Zero or a negative value stops
				// here with a toast, and stored text that is not a number makes parseDouble throw.
				strBalance = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("balance", "0");
				double dCash = Double.parseDouble(strBalance);
				if (dCash<=0.00D)
				{
					Toast.makeText(mContext, "您的可用余额不足，无法提现", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(mContext, MoneyOutActivity.class);
				intent.putExtra("tab", 0);
				intent.putExtra("cash", strBalance);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		//充值
		btnMoneyIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				Intent intent = new Intent(mContext, MoneyInActivity.class);
				intent.putExtra("tab", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		
		// Each message first closes the waiting dialog and stops the header and footer animations
		// through onLoad, then branches on msg.what.
		mHandler = new Handler() 
		{
			@Override
	        public void handleMessage(Message msg) 
	        {
	            super.handleMessage(msg);
	            if (mDialog!=null)
	            {
	            	mDialog.cancel();
	            	mDialog.dismiss();
	            	mDialog = null;
	            }
	            onLoad();
	            // Network and other failures share one path. Only the first one after onCreate is
	            // logged silently, because bFrist flips only here, so the load started by the
	            // first onResume never toasts an error.
	            if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH )
	            {
	            	String strRet = (String)msg.obj;
	            	//显示错误信息
	            	if(CommonUtil.bLog)
	            	{
	            		Log.i(TAG,strRet);
	            	}
	            	//首次的错误提示不显示。
            		if(bFrist)
            		{
            			bFrist = false;
            		}
            		else
            		{
	            		Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
            		}
	            	return;
	            }
	            else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH)
	            {
        			String strRet = (String)msg.obj;
	            	if(CommonUtil.bLog)
	            	{
	            		Log.i(TAG,strRet);
	            	}
            		Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
            		// A no-data reply on page 0 empties both lists and installs a fresh adapter.
            		// getCount then returns 1 and the placeholder row shows the text chosen by
            		// mRet, which the thread set to 0.
            		if(mCurPage==0)//第一页==0，起始页==1。
            		{
            			mAdapter.clearList();
	                	if(listTab.isEmpty()==false)
	                	{
	                		listTab.clear();
	                	}
	                	mAdapter = new MyAdapter(mContext,listTab);
	    				mListTab.setAdapter(mAdapter);
            			if(mAdapter!=null)
            			{
            				mAdapter.notifyDataSetChanged();
            			}
            		}
            	}
	            else if( msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH)
	            {
	        			if(mCurPage==0)//第一页==0，起始页==1。
	        			{
                			mAdapter.clearList();
		                	if(listTab.isEmpty()==false)
		                	{
		                		listTab.clear();
		                	}
	                		mAdapter = new MyAdapter(mContext,listTab);
	        				mListTab.setAdapter(mAdapter);
	                		if(mAdapter!=null)
	                		{
	                			mAdapter.notifyDataSetChanged();
	                		}
	        			}
	        			
            		List<MyMoneyUnit> retList = (List<MyMoneyUnit>) msg.obj;
            		Iterator<MyMoneyUnit> it = retList.iterator();
            		while(it.hasNext())
            		{
            			MyMoneyUnit item = it.next(); 
            			listTab.add(item);
            		}	                		
                	
        			// Restores the divider height saved in onCreate and sets mRet to 2, so the
        			// placeholder would show no text.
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
	            	
	            	if(mAdapter!=null)
	            	{
		            	// From here the adapter reads the shared listTab instead of its clone, so
		            	// later load-more appends show up after notifyDataSetChanged.
		            	mAdapter.mListItem = listTab;
	            		mAdapter.notifyDataSetChanged();
	            	}
        			// For example, after loading page 0 with NextPage 1, pull-up stays enabled.
        			// With NextPage 0 or -1 it is disabled and a "last page" toast appears.
        			if (mNextPage>mCurPage)
        			{
        				mListTab.setPullLoadEnable(true);
        			}
        			else //否则不允许上滑刷新。
        			{
        				mListTab.setPullLoadEnable(false);
        				mStrInfo = "已经是最后一页";
        				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
        			}
        			if (bHaveData)
        			{
        				// Jumps back to the first row after a refresh.
        				mListTab.setSelection(0);
        			}
            		return;
	            }
	            else if( msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH)
	            {
            		// Load-more appends to the existing rows without clearing them.
            		List<MyMoneyUnit> retList = (List<MyMoneyUnit>) msg.obj;
            		Iterator<MyMoneyUnit> it = retList.iterator();
            		while(it.hasNext())
            		{
            			MyMoneyUnit item = it.next(); 
            			listTab.add(item);
            		}		
                	
                	if(mAdapter!=null)
                	{
            			mAdapter.mListItem = listTab;
	            		mAdapter.notifyDataSetChanged();
                	}
        			// Same end-of-data test as onLoadMore: a NextPage of -1 or 0 means no further
        			// pages.
        			if (mNextPage == -1 || mNextPage == 0 )
        			{
        				mListTab.setPullLoadEnable(false);
        				mStrInfo = "已经是最后一页";
        				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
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
		
		// The list is static and may still hold rows from an earlier instance, so it is emptied
		// before the adapter is built over it.
		mCurPage = 0;
    	if(listTab.isEmpty()==false)
    	{
    		listTab.clear();
    	}            	
		
		//显示列表数据
		mListTab = (XListView) findViewById(R.id.listTab);
		
    	// Keeps the layout's divider height so onLoad and the refresh handler can restore it once
    	// rows exist.
    	nDividerHeight = mListTab.getDividerHeight();
		//未返回数据时，不显示分割线
		mListTab.setDividerHeight(0);
		//不允许上滑
    	mListTab.setPullLoadEnable(false);
    	
    	// Over an empty list the adapter reports one disabled placeholder row.
    	mAdapter = new MyAdapter(mContext,listTab);
    	mListTab.setAdapter(mAdapter);
    	//监听
    	mListTab.setXListViewListener(this);
			
		mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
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
		// Runs each time the activity comes to the front, including on return from MoneyInActivity
		// or MoneyOutActivity, so the list is reloaded from page 0 each time.
		mType = 0;
		mCurPage = 0;
		//显示对话框，等待消息将其关闭。
		loadProgressBar();
		
		getListData();
		
		super.onResume();
	}

	
	/**
	 * Called at the start of every handler message. Dividers are shown only when listTab holds
	 * rows and are hidden otherwise.
	 */
	private void onLoad()
	{
		mListTab.stopRefresh();
		mListTab.stopLoadMore();
		mListTab.setRefreshTime("刚刚");
		
		if (listTab.isEmpty()==false)
		{
			mListTab.setDividerHeight(nDividerHeight);
		}
		else
		{
			mListTab.setDividerHeight(0);
		}
	}
	
	/**
	 * Pull-down handler from XListView; it restarts at page 0 in refresh mode.
	 */
	@Override
	public void onRefresh()
	{
		mType = 0;
		mCurPage = 0;
		
		//不允许上拉--在拉动时不出现滚动条。
		mListTab.setPullLoadEnable(false);
		
		//显示对话框，等待消息将其关闭。
		loadProgressBar();
		
		getListData();
	}
	
	@Override
	public void onLoadMore()
	{
		// -1 and 0 from the server both mean no page follows, so no request is sent.
		if (mNextPage==-1 || mNextPage==0)
		{
			mStrInfo = "已经是最后一页";
			//不允许上拉
	    	mListTab.setPullLoadEnable(false);
			Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
		}
		else
		{
			mType = 1;
			
			if (mType == 1)
			{
				//不允许上拉
		    	mListTab.setPullLoadEnable(false);
			}
			
			// Incremented before the request, and the worker reads the new value when building
			// "page". For example, page 0 loaded with NextPage 1 leads to a request for page 1.
			mCurPage++;
			
			//显示对话框，等待消息将其关闭。
			loadProgressBar();
			
			getListData();
		
			if(mAdapter!=null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Each call builds a new dialog and stores it in mDialog, and the next handler message closes
	 * it.
	 */
	private void loadProgressBar() 
	{
		//确保mContext不为空。
		mContext = this;
		if(mContext!=null)
		{
			mDialog = new Dialog(mContext, R.style.PauseDialog);
			mDialog.setContentView(R.layout.layout_dialog_waiting);
			mDialog.show();//显示对话框
		}
	}
	
	/**
	 * 取列表数据。
	 */
	private void getListData()
	{
		// Network, login and server-reply outcomes are each reported to mHandler as one message,
		// so the worker never touches views.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				int nRet = 0;
				//无结果
				mRet = 2;
				
				//检测网络可用
				if(CommonUtil.bCheckNetwork)
				{
					Boolean con = UniComm.isConnected(mContext);
					if (con==false)
					{
						//填写提示
						mRet = 1;
						g_strRetMsg = MoneyListActivity.this.getString(R.string.text_tv_error_0);
						
						//显示错误信息
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				//读取登录凭据。
				SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ticket = settings.getString("ticket", "");
				// An empty ticket means no login. It is reported through the network-error path,
				// so it follows the first-error-silent rule and leaves mRet at 2.
				if (CommFunction.isEmpty(ticket))
				{
					//客户端用户未登录。
					g_strRetMsg = MoneyListActivity.this.getString(R.string.text_tv_error_5);
					//显示错误信息
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
			
				// Page 0 sets the placeholder to the plain empty message in case this load returns
				// nothing.
				if(mCurPage == 0)
				{
					mRet = 0;
				}
				
				String mod = "Account/GetMoneyList";
				//使用POST方式
				//创建NameValuePair集合
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));//用来认证 用户的凭据信息。
				paramsList.add(new BasicNameValuePair("page", String.format("%d", mCurPage)));//用来指定返回第几页的数据，第一页为0，第二页为1，依此类推，NextPage=-1或0 时表示后面不再有数据。
				paramsList.add(new BasicNameValuePair("size",Integer.toString(CommonUtil.g_pageSize)));//每一页的数据条数。
				UniComm uniComm = new UniComm();
				// A result of 0 means the body is in mHttpResponse, and 3 means a timeout. Any
				// other value is treated as a general network failure.
				nRet=uniComm.sendDataToServerUsePost(mod,paramsList);
				if(nRet==0)
				{
					//解析Json格式到List
					String strRet = uniComm.mHttpResponse;
					if(CommonUtil.bLog)
					{
						Log.i(TAG, strRet);
					}
					JSONObject jsonObject;
					try 
					{
						jsonObject = new JSONObject(strRet);
						if(!jsonObject.isNull("IsOK"))
						{
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK)
							{
								g_strRetMsg = "查询成功";
								if(!jsonObject.isNull("Value"))
								{
									//是否有数据，无数据则不显示分割线。
									String strValue = jsonObject.getString("Value");
									// An empty "Value" counts as no data. bHaveData is cleared
									// here, and the handler's no-data branch only resets the list
									// when on page 0.
									if (CommFunction.isEmpty(strValue))
									{
										bHaveData=false;
										
										//填写提示
										mRet = 0;
										
			    						g_strRetMsg = "无列表数据";
			    						//显示错误信息
			    						Message msg = new Message();
			    						msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
			    						msg.obj = g_strRetMsg;
			    						mHandler.sendMessage(msg);
										return;
									}
									else
									{
										bHaveData=true;
									}
									
									// NextPage arrives as text and is parsed to int. onLoadMore
									// and the handler compare it with mCurPage.
									String strNext = jsonObject.getString("NextPage");
									mNextPage = Integer.parseInt(strNext);
									if(CommonUtil.bLog)
									{
										Log.i(TAG, strNext);
									}
									Gson gson = new Gson();
									Type type = new  TypeToken<List<MyMoneyUnit>>(){}.getType();
									List<MyMoneyUnit> retList = gson.fromJson(strValue,type);
									// mType was set on the main thread before the thread started.
									// Here it decides between the refresh and load-more messages.
									if (mType == 0)
									{
										try 
										{
											//延迟500毫秒。
											Thread.sleep(500);
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
										Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_REFRESH_DATA_FINISH,retList);
										mHandler.sendMessage(_Msg);
										return;
									}
									else if (mType == 1)
									{
										Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH, retList);
										mHandler.sendMessage(_Msg);
										return;
									}
								}
							}
							else
							{
								// If IsOK is false, nRet 1 makes the shared send at the end post
								// ERROR_OTHERS_FINISH. The text is the server's ErrorMessage when
								// present, otherwise "查询失败".
								nRet = 1;
								//填写提示
								mRet = 0;
								
								//失败
								g_strRetMsg = "查询失败";
								if(!jsonObject.isNull("ErrorMessage"))
								{
									String strError = jsonObject.getString("ErrorMessage");
									//显示错误信息
									if(CommonUtil.bLog)
									{
										Log.i(TAG, strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					} 
					catch (JSONException e)
					{
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = MoneyListActivity.this.getString(R.string.text_tv_error_3);
					}
					// A reply without IsOK, or with IsOK true and no Value, is reported as
					// unreadable.
					if (nRet == 0)
					{
						nRet = 1;
						g_strRetMsg = MoneyListActivity.this.getString(R.string.text_tv_error_3);
					}
				}
				else
				{
					// A timeout falls through to the common send below with mRet 1, so the
					// placeholder shows the timeout text.
					if(nRet==3)//获取返回数据 超时。
					{
						g_strRetMsg = MoneyListActivity.this.getString(R.string.text_tv_error_1);
						//填写提示
						mRet = 1;
						nRet = 1;
					}
					else
					{
						//填写提示
						mRet = 0;
						if(CommonUtil.bLogError)
						{
							Log.e(TAG+"错误：nRet=", Integer.toString(nRet));
						}
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						
						//显示错误信息
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						
						return;
					}
				}

				// Reached for IsOK false, a JSON parse error, a reply missing the expected fields,
				// or a timeout. Each sends ERROR_OTHERS_FINISH with g_strRetMsg.
				if(nRet!=0)
				{
					//显示错误信息
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				}
			}
			
		}).start();
	}

	/**
	 * Backs the list with its own mListItem. Until the handler assigns listTab to it, rows added
	 * to listTab do not appear.
	 */
	class MyAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;
        public  ArrayList<MyMoneyUnit> mListItem;
    
        public MyAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }
         
        public MyAdapter(Context pContext,ArrayList<MyMoneyUnit> pList) //构造器
        {
        	mInflater = LayoutInflater.from(pContext);
        	if(pList!=null)
        	{
	        	// ArrayList.clone makes a shallow copy, so the adapter shares the MyMoneyUnit
	        	// objects but not the list.
	        	mListItem = (ArrayList<MyMoneyUnit>) pList.clone();
	        	notifyDataSetChanged();
        	}
        	else
        	{
        		mListItem = new ArrayList<MyMoneyUnit>();
        	}
        }
         
        /**
         * Clears only the adapter's own list and refreshes the view. listTab is cleared separately
         * by the caller.
         */
        public void clearList()
        {
        	if(mListItem!=null)
        	{
        		mListItem.clear();
        		notifyDataSetChanged();
        	}
        }
        
        @Override
        public int getCount()
        {
        	// A null or empty list counts as one row, so there is always a row for the
        	// placeholder. For example, 0 items gives 1, and 3 items gives 3.
        	int nRet=0;
            if (mListItem==null)
            {
            	nRet=0;
            }
            else
            {
            	nRet=mListItem.size();
            }
            //无数据时仍返回一项，用于显示空列表提示。
            if(nRet==0)
            {
            	return 1;
            }
            else
            {
            	return nRet;
            }
        }

        @Override
        public Object getItem(int id)
        {
            return mListItem.get(id);
        }
        
        @Override
        public long getItemId(int id)
        {
            return id;
        }
        
        /**
         * Only the placeholder case, a count of 1 with an empty list, is disabled, so the
         * placeholder cannot be clicked.
         */
        @Override
		public boolean isEnabled(int position)
		{
        	if (getCount() == 1)
        	{
	    		if (mListItem.size()==0)
	    		{
	    			return false;
	    		}
        	}
			return true;
		}
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View v=null;
        	ViewHolder holder = null;
        	String temp;
        	MyMoneyUnit unit;
        	
			//到无数据。
        	if (getCount() == 1)
        	{
	    		if (mListItem.size()==0)
	    		{
		    		v = mInflater.inflate(R.layout.list_empty, null);
		    		holder = new ViewHolder();  
		            holder.tvItemInfo = (TextView) v.findViewById(R.id.tvItemInfo);
		            holder.imgItemEmpty = (ImageView) v.findViewById(R.id.imgItemEmpty);
		    		v.setTag(holder);
		    		
			        // mRet is read here on the main thread. Any value other than 0, 1 or 2 leaves
			        // the layout's default text and image.
			        switch (mRet)
					{
					case 0:
						holder.tvItemInfo.setText(MoneyListActivity.this.getResources().getString(R.string.text_tv_empty));
						holder.imgItemEmpty.setImageDrawable(MoneyListActivity.this.getResources().getDrawable(R.drawable.error_empty));
						break;
					case 1:
						holder.tvItemInfo.setText(MoneyListActivity.this.getResources().getString(R.string.text_tv_error_1));
						holder.imgItemEmpty.setImageDrawable(MoneyListActivity.this.getResources().getDrawable(R.drawable.error_network));
						break;
					case 2:
						holder.tvItemInfo.setVisibility(View.GONE);
						holder.imgItemEmpty.setVisibility(View.GONE);
						break;
					default:
						break;
					}	            
		            
		            //禁用此item
		            v.setEnabled(false);
	    			
	    			return v;
	    		}
        	}
        	
        	//显示数据            
        	v = mInflater.inflate(R.layout.list_money_list, null);
    		holder = new ViewHolder();  
            holder.tvItemMoneyTitle = (TextView) v.findViewById(R.id.tvItemMoneyTitle);
            holder.tvItemMoneyInfo = (TextView) v.findViewById(R.id.tvItemMoneyInfo);
            holder.tvItemMoneyTime = (TextView) v.findViewById(R.id.tvItemMoneyTime);
    		v.setTag(holder);
            
            unit = mListItem.get(position);
            
            //标题
            temp = unit.getTitle();
            // An empty title is shown as "未知".
            if(CommFunction.isEmpty(temp))
            {
        		temp = "未知";
            }
            holder.tvItemMoneyTitle.setText(temp);
            
            //金额
            holder.tvItemMoneyInfo.setText(Double.toString(unit.getAmount())+"元");
            // The amount is first written unsigned, then a "收入" record gets "+" and a "支出" record
            // gets "-". For example, 12.5 as 支出 becomes "-12.5元", and any other type keeps
            // "12.5元".
            temp = unit.getType();
            //收入(+)、支出(-)
            if ("收入".equals(temp))
            {
            	 holder.tvItemMoneyInfo.setText("+"+unit.getAmount()+"元");
            }
            else if ("支出".equals(temp))
            {
            	 holder.tvItemMoneyInfo.setText("-"+unit.getAmount()+"元");
            }

            //时间
            holder.tvItemMoneyTime.setText("时间:"+unit.getAdd_time());
            
            return v;
        }
        
	}
	/**
	 * Holds the views of both layouts. The placeholder fills only imgItemEmpty and tvItemInfo, and
	 * a record row fills only the three money TextViews.
	 */
	public final class ViewHolder
	{
        //无数据 
		public  ImageView imgItemEmpty;
		public  TextView tvItemInfo;
        
        //大的TextView
        public TextView tvItemMoneyTitle;
        //小的左TextView
        public TextView tvItemMoneyInfo;
        //小的右TextView
        public TextView tvItemMoneyTime;
	}
	
}
