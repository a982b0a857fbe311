/*
 * Shows a paged list of notifications fetched from a server, with pull-to-refresh, load-more and a
 * details screen opened on click. The activity only hosts the fragment and, on back, returns to
 * MainActivity with "tab" set to 3. The fragment's onResume, onRefresh and onLoadMore set mType
 * and mCurPage, show a waiting dialog and call getListData. getListData runs the POST on a new
 * thread and reports back through mHandler. The handler dismisses the dialog, rebuilds or extends
 * the static listTab and turns load-more on or off. The thread and the handler share mCurPage,
 * mNextPage, mRet, bHaveData and g_strRetMsg.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listview.XListView;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.NotifyUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyListActivity extends CommActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
		
		//添加Activity到堆栈
		ExitApplication.getInstance().addActivity(this);
		
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second list in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
	    // Returns true without inflating any items, so the menu stays empty.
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
		// The default back handling runs first, then MainActivity is started with tab 3 and this
		// activity is finished with the push_back animations.
		super.onBackPressed();
		
		Intent it = new Intent(NotifyListActivity.this, MainActivity.class);		
		it.putExtra("tab", 3);	
		startActivity(it);
		this.finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);	  
	}

    public static class PlaceholderFragment extends Fragment implements 
										        XListView.IXListViewListener{
		
        protected static final String TAG = "zhuang__NotifyListActivity";
        
        /**
         * Written by the worker thread and passed to the handler as msg.obj of error and no-data
         * messages.
         */
        static String g_strRetMsg = "";
        
        /**
         * Static, so it outlives fragment instances; it is cleared whenever a page-0 load starts
         * or a page-0 result arrives.
         */
        public static ArrayList<NotifyUnit> listTab = new ArrayList<NotifyUnit>();
        /**
         * Set to the clicked list position minus one, the same index used into listTab.
         */
        public static int listPosition = -1;
        
        public final class ViewHolder {  
        	public TextView  tvItemMonth  ;
       		public TextView  tvItemDays   ; 
       		public TextView  tvItemTime   ; 
       		public TextView  tvItemTitle  ;
       		public TextView tvItemInfo;
       		public ImageView imgItemEmpty;
        }   
		
		/**
		 * 0 means a first-page load or refresh and 1 means load-more; the worker uses it to choose
		 * between the refresh-finish and load-finish messages.
		 */
		int mType = 0;		
		/**
		 * Set by the worker when the reply's Value is non-empty, read by the handler to decide on
		 * dividers and the placeholder state.
		 */
		boolean bHaveData = false;
		/**
		 * Holds the list's own divider height, saved before it is zeroed, so it can be restored
		 * once rows exist.
		 */
		int nDividerHeight = 0;
		
		/**
		 * Page index sent as "page"; 0 makes the handler discard existing rows before adding new
		 * ones.
		 */
		public static int mCurPage = 0;
        /**
         * Taken from the reply's NextPage; -1 is treated as "no further page" by onLoadMore and
         * the load-more handler branch.
         */
        public static int mNextPage = -1;
        
        Handler mHandler = null;
        public String mStrInfo = "";
		
		Context mContext; 
		
		XListView mListTab;
		MyAdapter mAdapter;
		
		private Button btnTest;
		
		/**
		 * Lets the first network or other error go only to the log; later errors are also shown as
		 * a toast.
		 */
		boolean bFrist = true;
		/**
		 * Chooses what the empty placeholder row shows: 0 the empty notice, 1 the network error, 2
		 * nothing.
		 */
		int mRet = 0; 
		int mTab = 0;
		/**
		 * The waiting dialog from loadProgressBar; the handler closes it and sets it to null when
		 * a result arrives.
		 */
		Dialog mDialog = null;
		
		public PlaceholderFragment() {
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_notify_list, container, false);
						
			mContext = getActivity();
			
			btnTest = (Button) rootView.findViewById(R.id.btnTest);
			btnTest.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {					
					Intent it = new Intent(mContext, NotifyDetailsActivity.class);		
					it.putExtra("tab", mTab);				
					startActivity(it);						
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);				
				}				
			});
			
			// Created in onCreateView on the main thread, so handleMessage runs on the UI thread
			// even though getListData posts from a worker.
			mHandler = new Handler() {  
		        @Override  
		        public void handleMessage(Message msg){  
		            super.handleMessage(msg);  
		            if(mDialog != null){
		            	mDialog.cancel();
		            	mDialog.dismiss();
		            	mDialog = null;
		            }
		            // Stops the refresh and load-more indicators and resets the divider for every
		            // result, error or not.
		            onLoad();
		            if(msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH){//data error   
		            	String strRet = (String)msg.obj;			            	
		            	if(CommonUtil.bLog) Log.i(TAG,strRet);
		            	if(bFrist){			            		
		            		bFrist = false;
		            	}
		            	else{
		            		Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();	
		            	}			            	
		            }
		            else if(msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH){
		            	String strRet = (String)msg.obj;
		            	if(CommonUtil.bLog) Log.i(TAG,strRet);
		            	Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
		            	// For an empty first page, the rows are dropped and a fresh adapter is
		            	// bound so the placeholder row is drawn with the current mRet.
		            	if(mCurPage == 0){
			            	mAdapter.clearList();
			    			if(!listTab.isEmpty()) listTab.clear(); 		            	
	            		   	mAdapter = new MyAdapter(mContext,listTab);
	            		   	mListTab.setAdapter(mAdapter);
	            		   	if(mAdapter != null) mAdapter.notifyDataSetChanged();
	            		}
		            }
		            else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {
		            	// For a page-0 result the old rows are discarded first, so a refresh
		            	// replaces the list rather than adding to it.
		            	if(mCurPage == 0){
			            	mAdapter.clearList();
			    			if(!listTab.isEmpty()) listTab.clear(); 		            	
	            		   	mAdapter = new MyAdapter(mContext,listTab);
	            		   	mListTab.setAdapter(mAdapter);
	            		   	if(mAdapter != null) mAdapter.notifyDataSetChanged();
	            		}
		            	
		            	// msg.obj is the List<NotifyUnit> that Gson built in the worker; the cast
		            	// is unchecked.
		            	List<NotifyUnit> retList = (List<NotifyUnit>)msg.obj;
		            	
		            	for(NotifyUnit Unit : retList) {
			            	 listTab.add(Unit);
			            }
			
			            if (bHaveData) {				
			            	mListTab.setDividerHeight(nDividerHeight);	// 显示分割线
			            	// mRet 2 hides the placeholder's text and image if the placeholder row
			            	// is drawn.
			            	mRet = 2;
			            } else {				
			            	mListTab.setDividerHeight(0); // 没有数据时不显示分割线
			            	mListTab.setPullLoadEnable(false);  // 关闭上滑功能
		
			            	mRet = 0;
			            }
			            if (mAdapter != null) {
			                // The adapter was built from a clone of listTab, so it is pointed at
			                // listTab itself for the appended rows to be drawn.
			                mAdapter.mListItem = listTab;
			                mAdapter.notifyDataSetChanged();
			            }
			            
			            // Example: on page 0 with NextPage 1, 1 > 0 enables load-more; with
			            // NextPage -1 or 0, load-more is disabled and the last-page toast is
			            // shown.
			            if(mNextPage > mCurPage) {
			            	mListTab.setPullLoadEnable(true);	// 使能上滑程序
			            } else  {
			            	mListTab.setPullLoadEnable(false);	// 关闭上滑功能
			            	mStrInfo = "已经是最后一页";
			            	Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();	
			            }
			            if (bHaveData) mListTab.setSelection(mListTab.getTop());		            	
		            }
		            else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
		            	// Load-more results are appended to the existing rows without clearing.
		            	List<NotifyUnit> retList = (List<NotifyUnit>)msg.obj;
		            	
		            	for(NotifyUnit Unit : retList) {
			            	 listTab.add(Unit);
			            }
		            	
		            	if (mAdapter != null) {
		            		mAdapter.mListItem = listTab;
		            		mAdapter.notifyDataSetChanged();
		            	}
		            	
		            	// Unlike the refresh branch, only -1 ends paging here; any other NextPage
		            	// keeps load-more enabled.
		            	if (mNextPage == -1) {
				            mListTab.setPullLoadEnable(false);	// 关闭上滑功能
				            mStrInfo = "已经是最后一页";
				            Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();	
				        } else {
				            mListTab.setPullLoadEnable(true);	// 使能上滑程序
				        }
		            	
		            	// 滚动到列表底部
		            	mListTab.setSelection(mListTab.getBottom());
		            }
		        }
		    };
		    
		    // 清空数据
			mCurPage = 0;
			// listTab is static and may still hold rows from an earlier fragment instance.
			if(!listTab.isEmpty()) listTab.clear();
			
			mListTab = (XListView)rootView.findViewById(R.id.listTab);	
			// Read before the divider is set to 0, so onLoad and the handler can restore it.
			nDividerHeight = mListTab.getDividerHeight();
			mListTab.setDividerHeight(0); // 没有数据时不显示分割线
			mListTab.setPullLoadEnable(false);
            mAdapter = new MyAdapter(mContext,listTab);
            mListTab.setAdapter(mAdapter);
            mListTab.setXListViewListener(this);		
            mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {					
					// List positions are treated as one ahead of listTab, so position 1 maps to
					// index 0.
					listPosition = position -1;
					// With no data only the placeholder row exists; the adapter disables it, so
					// this branch just logs.
					if(listTab.size() == 0) Log.i(TAG, "暂无此状态相关数据");
					else{	
						NotifyUnit unit = listTab.get(position - 1);
						String nId = unit.getId();
						
						Intent it = new Intent(mContext, NotifyDetailsActivity.class);						
						it.putExtra("id", nId);						
						startActivity(it);						
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					}
				}				
			});

			return rootView;
		}
		
		@Override
		public void onResume(){
			// Each resume reloads from page 0, so the list is refreshed after returning from the
			// details screen.
			mType = 0;
			mCurPage = 0;
			loadProgressBar();
			getListData();		
			
	        super.onResume();
		}

		/**
		 * Called first by the handler for every result, so the indicators stop even when the
		 * request fails.
		 */
		final void onLoad() {
			mListTab.stopRefresh();
	        mListTab.stopLoadMore();
	        mListTab.setRefreshTime("刚刚");
	        
	        // 没有数据时不显示分割线
        	if (!listTab.isEmpty()) mListTab.setDividerHeight(nDividerHeight);	
        	else mListTab.setDividerHeight(0);
        }
		
		// 刷新控件
		@Override
		public void onRefresh() {   
			// A refresh restarts at page 0 and blocks load-more until the handler re-enables it.
			mType = 0;
			mCurPage = 0;
			mListTab.setPullLoadEnable(false);	// 禁止上滑功能
			loadProgressBar();
			getListData();
		}

		// 加载更多
		@Override
		public void onLoadMore() {	
			// If the last reply had NextPage -1, no request is sent; only the toast and load-more
			// disabling happen.
			if(mNextPage == -1) {
				mStrInfo = "已经是最后一页";
				mListTab.setPullLoadEnable(false);
				Toast.makeText(mContext, mStrInfo, Toast.LENGTH_SHORT).show();
			} else {
				mType = 1;
				if (mType == 1) mListTab.setPullLoadEnable(false);	// 禁止上滑功能
				// The page is advanced before the request; e.g. from page 0 the next request asks
				// for page 1.
				mCurPage += 1;
				loadProgressBar();
				getListData();
				if(mAdapter != null) mAdapter.notifyDataSetChanged();
            } 
					
			
		}
		
		private void loadProgressBar(){
			// A new dialog is created per request and replaces the mDialog reference.
			mDialog = new Dialog(mContext, R.style.PauseDialog);   
			mDialog.setContentView(R.layout.layout_dialog_waiting);	 
			mDialog.show();	
		}	
		
		 //请求数据
        private void getListData() {
            //开启一个新的线程去获取消息内容
        	new Thread(new Runnable() {
                @Override
                public void run() {
                	// Default placeholder state is "hidden"; the paths below lower it to 0 or 1
                	// when needed.
                	mRet = 2;
                	// The connectivity check runs only when CommonUtil.bCheckNetwork is set;
                	// without a connection one error message is posted and the thread ends.
                	if(CommonUtil.bCheckNetwork){
						// 判断网络是否连接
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
                	
                	// 获取保存的ticket
    				SharedPreferences spLogin = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    			    // The login ticket from the "user_info" preferences; when it is empty, an
    			    // error is posted and no request is sent.
    			    String ticket = spLogin.getString("ticket", "");
    		    	int nRet = 0;
    		    	if(CommFunction.isEmpty(ticket)){
    		    		g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
    					Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
    		    	}
    		    	else{
    		    		// On the first page the placeholder state becomes "empty", so an empty
    		    		// reply shows the empty notice.
    		    		if(mCurPage == 0) mRet = 0;
    		    		
		                String mod = "Common/GetNotifyList";	
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();	
						paramsList.add( new BasicNameValuePair("ticket", ticket));
						// The request sends the ticket, the current page index and
						// CommonUtil.g_pageSize as size.
						paramsList.add( new BasicNameValuePair("page", String.format("%d", mCurPage)));
						paramsList.add( new BasicNameValuePair("size", Integer.toString(CommonUtil.g_pageSize)));										
						UniComm uniComm = new UniComm();
						// 0 means the body is in mHttpResponse; 3 is mapped to the error_1 text
						// with mRet 1; any other value posts the generic network message.
						nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
						if (nRet == 0) {
							String strRet = uniComm.mHttpResponse;
							if(CommonUtil.bLog) Log.i(TAG,strRet);
	
							try {  
								JSONObject jsonObject;  
								jsonObject = new JSONObject(strRet);  
								// The reply is read as JSON with IsOK, Value (a JSON array text of
								// notifications), NextPage and ErrorMessage.
								if(!jsonObject.isNull("IsOK")) {
									boolean bIsOK = jsonObject.getBoolean("IsOK");									
		
									if (bIsOK == true) {
										g_strRetMsg = "查询成功";			
	
		                                if(!jsonObject.isNull("Value")){
		                                    String strValue = jsonObject.getString("Value");
		                                    // An empty Value posts the no-data message and ends
		                                    // the thread, so the fallback error below is not sent.
		                                    if(CommFunction.isEmpty(strValue)) {
		                                    	bHaveData = false;
		                                    	mRet = 0;
		                                    	g_strRetMsg = "无列表数据";
		    									Message msg = new Message();
		    									msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
		    									msg.obj = g_strRetMsg;
		    									mHandler.sendMessage(msg);
		                                    	return;
		                                    }
		                                        
		                                    bHaveData = true;	

		                                    String strNext = jsonObject.getString("NextPage");										                                    		                                    
		                                    // mNextPage is set before the list is parsed, so the
		                                    // handler sees the new value when it checks paging.
		                                    mNextPage = Integer.parseInt(strNext);	
		                                    
		                                    if(CommonUtil.bLog) Log.i(TAG,strNext);
		                                    
		                                    Gson gson = new Gson();
	                                		Type type = new TypeToken<List<NotifyUnit>>() {}.getType();   
	                                		List<NotifyUnit> retList = gson.fromJson(strValue, type);
		                                    
		                                    // 第一次请求数据
		                                    if(mType == 0)
		                                    {
		                                    	// Only refresh results wait 500 ms before posting;
		                                    	// an interruption is printed and the message is
		                                    	// still sent.
		                                    	try {
		                                    		Thread.sleep(500);
		   	 	                        		} catch (InterruptedException e) {
		   	 		                                	e.printStackTrace();
		   	 	                        		}
		   	 	                        		
		                                    	Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_REFRESH_DATA_FINISH,retList);
		    			    	            mHandler.sendMessage(_Msg);
		                                    }
		                                    // 第二次请求数据(点击“更多”)
		                                    else if (mType == 1) {
		                                    	Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH,retList);
		    			    	            mHandler.sendMessage(_Msg);
		                                    }
		                            	}
		                                // Ends the thread after a successful post, so the nRet ==
		                                // 0 fallback does not also report an error.
		                                if(!jsonObject.isNull("Value")) {
		                                	return;
		                                }
	                                }
	                                else {
	                                	// IsOK false sets nRet to 1, so an error is posted at the
	                                	// end with ErrorMessage when present, otherwise the
	                                	// generic failure text.
	                                	nRet = 1;
	                                	mRet = 0;
	                                	g_strRetMsg = "查询失败";			
	
		                                if(!jsonObject.isNull("ErrorMessage")) {   
		                                    String strError = jsonObject.getString("ErrorMessage");
		                                    if(CommonUtil.bLog) Log.i(TAG,strError);
	                                        g_strRetMsg= strError ;
		                                }
	                                }
                                }

							} catch (JSONException e) {
								// A malformed reply is reported with the error_3 text through the
								// common error message at the end.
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
                            // Code 3 sets mRet 1 so the placeholder shows the network error image
                            // and text.
                            g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
                            mRet = 1;
                            nRet = 1;
                        } else {
                        	// Other send failures post their own message and return, skipping the
                        	// common post below.
                        	mRet = 0;
                            if(CommonUtil.bLogError)  Log.e(TAG + "错误：nRet=",Integer.toString(nRet));
                            g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";

                            Message msg = new Message();
                            msg.what = CommonUtil.ERROR_OTHERS_FINISH;
                            msg.obj = g_strRetMsg;
                            mHandler.sendMessage(msg);
                            return;
                        }              
    				}
                    
                    // Reached with nRet 1 from the JSON, fallback and code-3 paths; the
                    // empty-ticket path leaves nRet at 0 and has already posted.
                    if(nRet != 0) {
						Message msg = new Message();
                        msg.what = CommonUtil.ERROR_OTHERS_FINISH;
                        msg.obj = g_strRetMsg;
                        mHandler.sendMessage(msg);
					}
        		}

    		}).start();

        }	
      
		/**
		 * Binds notifications to rows, or draws a single disabled placeholder row when there are
		 * none.
		 */
		class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater;   
		    public ArrayList<NotifyUnit> mListItem;  
		           
		    public MyAdapter(Context context){   
		        this.mInflater = LayoutInflater.from(context);   
		    }   
		      
		    public MyAdapter(Context pContext ,ArrayList<NotifyUnit> pList){   
		        this.mInflater = LayoutInflater.from(pContext);
		        if(pList != null) {   
		            // The list is cloned, so later changes to listTab reach the adapter only after
		            // mListItem is reassigned.
		            this.mListItem = (ArrayList<NotifyUnit>) pList.clone();  
		            notifyDataSetChanged();   
		        } 
		        else {   
		        	this.mListItem = new ArrayList<NotifyUnit>();   
		        }    
		    }
		    
		    public void clearList(){   
		        if(mListItem != null){   
		        	mListItem.clear();   
		            notifyDataSetChanged();   
		        }   
		    }   
		      
		    
		    @Override  
		    public int getCount() {   
		    	// Never returns 0: an empty list still reports one row, which getView draws as the
		    	// placeholder.
		    	int nRet = mListItem == null ? 0 : mListItem.size();
		    	if(nRet == 0) nRet = 1;	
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
		    
		    /**
		     * Only the placeholder row (count 1 with an empty list) is disabled, so clicks on it
		     * do not reach onItemClick.
		     */
		    @Override  
			 public boolean isEnabled(int position){
				//如果为特殊的图表那么返回false让onItemClick失效;
				return (getCount() != 1 || mListItem.size() != 0);
			 }
		      
		    @Override  
		    public View getView(int position, View convertView, ViewGroup parent) {   
		    	View view;  
		             
		       // The placeholder layout's content depends on the fragment's mRet at the moment the
		       // row is drawn.
		       if (getCount() == 1 && mListItem.size() == 0) {
		    	   view = mInflater.inflate(R.layout.list_empty, null);  
		    	   ViewHolder holder = new ViewHolder();
		    	   holder.tvItemInfo = (TextView) view.findViewById(R.id.tvItemInfo);
		    	   holder.imgItemEmpty = (ImageView) view.findViewById(R.id.imgItemEmpty);
		    	   view.setTag(holder);
		    	   switch(mRet){
		    		case 0:		    			
		    			holder.tvItemInfo.setText(getResources().getString(R.string.text_tv_empty));
		    			holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_empty));
		    			break;
		    		case 1:
		    			holder.tvItemInfo.setText(getResources().getString(R.string.text_tv_error_1));
		    			holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_network));
		    			break;
		    		case 2:
		    			holder.tvItemInfo.setVisibility(View.GONE);
		    			holder.imgItemEmpty.setVisibility(View.GONE);
		    			break;
			    	   
		    	   }
		    	   // Disables the placeholder view as well as the adapter item.
		    	   view.setEnabled(false); 
		       }
		       else {
		    	   // convertView is not reused; each call inflates a new row and a new ViewHolder.
		    	   view = mInflater.inflate(R.layout.list_notify_list, null);  
		           
		           ViewHolder holder = new ViewHolder();  	            
		            
		           holder.tvItemMonth = (TextView) view.findViewById(R.id.tvItemMonth);  
		           holder.tvItemDays = (TextView) view.findViewById(R.id.tvItemDays);  
		           holder.tvItemTime = (TextView) view.findViewById(R.id.tvItemTime);
		           holder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);  			          
		                
		            view.setTag(holder);  		    
		            
	    	        NotifyUnit unit = mListItem.get(position);	    	            
	    	        String strDate = unit.getAdd_time();
	    	
	    	        // add_time is "yyyy-MM-dd HH:mm:ss": month, day and HH:mm are taken at fixed
	    	        // offsets, so a string shorter than 16 characters throws IndexOutOfBoundsException.
	    	        holder.tvItemMonth.setText(strDate.subSequence(5, 7));
	    	        holder.tvItemDays.setText(strDate.subSequence(8, 10));
	    	        holder.tvItemTime.setText(strDate.subSequence(11, 16));
	    	        // The title is set as it is, with no trimming.
	    	        holder.tvItemTitle.setText(unit.getTitle());  		        
		       }
		        return view;  
		    }  
		}
	}
}
