/*
 * Shows a paged list of orders fetched from the server's "Order/GetOrderList" call, and opens a
 * detail screen for a tapped order. lazyLoad, pull-to-refresh and load-more each set the page and
 * mode, show a waiting dialog, and start getListData on a background thread. Each run of that
 * thread posts exactly one result message to mHandler on the main thread. The handler closes the
 * dialog, stops the list indicators, and then either shows an error toast or merges the parsed
 * OrderUnit rows into the static listTab and the adapter. listTab, mCurPage, mNextPage and
 * listPosition are static, so every instance shares them and other classes can read them.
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
import com.common.unit.OrderToAddressUnit;
import com.common.unit.OrderUnit;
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
 * The XListView calls back into onRefresh and onLoadMore through the listener this class registers
 * on it in onCreateView.
 */
public class HomeOrderFragment extends BaseFragment implements XListView.IXListViewListener {
	protected static final String TAG = "zhuang__HomeOrderFragment";
	/**
	 * Written by the worker thread just before it posts a message, and passed to the handler as
	 * the message object.
	 */
	private static String			g_strRetMsg       = "";		// 函数执行结果信息
	/**
	 * Rows loaded so far. It is cleared when a view is created and when page 0 arrives again.
	 * After a reply is merged, the adapter's mListItem points at this same list.
	 */
	public static ArrayList<OrderUnit> listTab = new ArrayList<OrderUnit>();
	/**
	 * Index into listTab of the last tapped row, set before the detail screen opens.
	 */
	public static int 						listPosition = -1;
	/**
	 * Zero-based page sent in the request: 0 for lazyLoad and refresh, and one higher for each
	 * load-more.
	 */
	public static int							mCurPage 	= 0;
	/**
	 * Parsed from the reply's NextPage. The value -1 ends paging in onLoadMore and in the
	 * load-more branch of the handler.
	 */
	public static int							mNextPage 	= -1;
	private MyAdapter			mAdapter;
	private Context				mContext;
	private XListView			mListTab;
	/**
	 * 0 means replace the rows (refresh and first load) and 1 means append them (load-more). It
	 * decides which finish message the worker posts.
	 */
	private int                 mType = 0;
	/**
	 * Set by the worker: true when the reply's Value held orders, false when Value was empty.
	 */
	private boolean				bHaveData = false;
	/**
	 * Divider height taken from the layout, so it can be restored after the divider is hidden for
	 * the empty placeholder.
	 */
	private int                 nDividerHeight = 0;
	private Handler				mHandler = null;
	public String 				mStrInfo = "";
	
	
	private boolean				bFrist = true;
	/**
	 * Chooses the placeholder row's look in getView: 0 shows the empty text and image, 1 shows the
	 * network error, and 2 hides both. Both the worker and the handler write it.
	 */
	private int					mRet = 0;
	/**
	 * Sent as the "tab" extra to the detail screen. Nothing in this class changes it from 1.
	 */
	private int                 mTab = 1;
	private boolean 			bFristDialog = true;
	Dialog						mDialog = null;
	
	public HomeOrderFragment() {
		
	}
	
	@Override
	public void onDestroyView() {
		if (CommonUtil.bLogError){
			Log.e(TAG, "-->onDestroyView");
		}
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (CommonUtil.bLogError){
			Log.e(TAG, "-->onCreateView");
		}
		
		View rootView = inflater.inflate(
				R.layout.fragment_home_order, container,
				false);
		
		mContext = getActivity();
		
		mCurPage = 0;
		
		// A Handler made with no Looper binds to the thread running onCreateView, which is the
		// main thread, so handleMessage may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// The dialog is closed before any other step for every message type, so a failed
				// request never leaves the waiting dialog open.
				if (mDialog != null)
				{
					mDialog.cancel();
					mDialog.dismiss();
					bFristDialog = false;
					mDialog = null;
				} 
				
				// The refresh and load indicators are stopped before the detach check, so the list
				// does not stay in its loading state.
				onLoad();
				// A reply that comes after the fragment has left its activity goes no further.
				if (getActivity() == null) {
					return;
				}
				if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH){
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog){
						Log.i(TAG, strRet);
					}
					
					if (bFrist){
						bFrist = false;
					}
					// The toast appears only when the stored "mainTab" is 1. The default here is
					// 1, so a missing key still shows the toast.
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
					int nTab = sharedPreferences.getInt("mainTab", 1);
					if (CommonUtil.bLog) {
						Log.i(TAG, "onResume--nTab=" + Integer.toString(nTab));
					}
					if (nTab == 1){
						Toast.makeText(getActivity(), strRet, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH) {
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog){
						Log.i(TAG, strRet);
					}
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
					// Unlike the error branch, the default here is -1, so a missing "mainTab" key
					// suppresses the no-data toast.
					int nTab = sharedPreferences.getInt("mainTab", -1);
					if (nTab == 1){
						Toast.makeText(getActivity(), strRet, Toast.LENGTH_SHORT).show();
					}
					// Only a reply for page 0 empties the list. A load-more that returns nothing
					// keeps the rows already shown.
					if (mCurPage == 0){
						mAdapter.clearList();
						if (!listTab.isEmpty()){
							listTab.clear();
						}
						// The new adapter clones the now-empty listTab, so getView draws one
						// placeholder row using the mRet value the worker set (0, meaning empty).
						mAdapter = new MyAdapter(mContext, listTab);
						mListTab.setAdapter(mAdapter);
						
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					} 
				} else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH){
                    // A refresh result replaces the old rows: on page 0, listTab is cleared before
                    // the new rows are appended.
                    if (mCurPage == 0){
                    	mAdapter.clearList();
                		if (!listTab.isEmpty()){
                			listTab.clear();
                		}
                		mAdapter = new MyAdapter(mContext, listTab);
                		mListTab.setAdapter(mAdapter);
                		
                		if(mAdapter != null){
                			mAdapter.notifyDataSetChanged();
                		}
    				} 
                    
					// The adapter built above holds a clone, so the rows appended to listTab reach
					// the screen only once mListItem is pointed at listTab below.
					@SuppressWarnings("unchecked")
					List<OrderUnit> retList = (List<OrderUnit>) msg.obj;
					for (OrderUnit unit : retList) {
						listTab.add(unit);
					}
					
					if ( bHaveData ){
						mListTab.setDividerHeight(nDividerHeight);
						mRet = 2;
					}else{
						mListTab.setDividerHeight(0);
						mListTab.setPullLoadEnable(false);
						mRet = 0;
					}
					
					if (mAdapter != null){
						mAdapter.mListItem = listTab;
						mAdapter.notifyDataSetChanged();
					}
					
					// More pages exist when the server's next page is ahead of the current one.
					// For example, current 0 with NextPage 1 enables load-more, while NextPage 0
					// or -1 disables it and shows the last-page toast.
					if (mNextPage > mCurPage){
						mListTab.setPullLoadEnable(true);
					} else {
						mListTab.setPullLoadEnable(false);
						mStrInfo = "已经是最后一页";
						Toast.makeText(getActivity(), mStrInfo, Toast.LENGTH_SHORT).show();
					}
					if ( bHaveData ){
						mListTab.setSelection(mListTab.getTop());
					}
				} else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH){
					// A load-more result is appended to the rows already held, with nothing
					// cleared first.
					@SuppressWarnings("unchecked")
					List<OrderUnit> retList = (List<OrderUnit>) msg.obj;
					for (OrderUnit unit : retList) {
						listTab.add(unit);
					}
					
					if (mAdapter != null){
						mAdapter.mListItem = listTab;
						mAdapter.notifyDataSetChanged();
					}
					
					// This branch treats only -1 as the end of the data, unlike the comparison in
					// the refresh branch.
					if (mNextPage == -1){
						mListTab.setPullLoadEnable(false);
						mStrInfo = "已经是最后一页";
						Toast.makeText(getActivity(), mStrInfo, Toast.LENGTH_SHORT).show();
					} else {
						mListTab.setPullLoadEnable(true);
					}
					
					mListTab.setSelection(mListTab.getBottom());
				} 
				
			}
		};			//---END		mHandler 的处理-----------------------------------------

		// The list is static, so rows left by an earlier view or instance are dropped and the new
		// view starts empty.
		mCurPage = 0;
		if (!listTab.isEmpty()){
			listTab.clear();
		}
		mListTab = (XListView) rootView.findViewById(R.id.listTab);
		
		// Read before any later call changes the divider, so this is the layout's own value.
		nDividerHeight = mListTab.getDividerHeight();
		
		// Load-more stays off until a reply shows that another page exists.
		mListTab.setPullLoadEnable(false);
		
		mAdapter = new MyAdapter(mContext, listTab);
		mListTab.setAdapter(mAdapter);
		
		mListTab.setXListViewListener(this);
		
		mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ( CommonUtil.bCheckNetwork ){
					Boolean con = UniComm.isConnected(mContext);
					if ( ! con ){
						Toast.makeText(mContext, getString(R.string.text_tv_error_0), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// Rows are offset by one against listTab: tapped position 1 maps to index 0. The
				// size check skips the tap when no orders are loaded.
				listPosition = position -1;
				if (listTab.size() != 0){
				OrderUnit unit =  listTab.get(position -1);
				String nId = unit.getId();
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				intent.putExtra("id", nId);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Reads "mainTab" only for logging. Nothing in the list's state changes here.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		int nTab = sharedPreferences.getInt("mainTab", 1);
		if (CommonUtil.bLogError) {
			Log.e(TAG, "onResume--nTab=" + Integer.toString(nTab));
		}
	}
	
/**
 * Called for every handler message. The divider is hidden while listTab is empty, so the lone
 * placeholder row has no divider line.
 */
private void onLoad() {
		
	    mListTab.stopRefresh();
		mListTab.stopLoadMore();
		mListTab.setRefreshTime("刚刚");
		
        if ( !listTab.isEmpty() ){
        	mListTab.setDividerHeight(nDividerHeight);
		} else {
			mListTab.setDividerHeight(0);
		}
	}
	
	@Override
	public void onRefresh() {
		// Page 0 with mode 0 makes the worker post the refresh message, which clears the old rows
		// before adding the new ones.
		mType = 0;
		mCurPage = 0;
		mListTab.setPullLoadEnable(false);
		loadProgressBar();
		getListData();
	}
	
	@Override
	public void onLoadMore() {
		// With no next page, no request is sent and no dialog is shown.
		if (mNextPage == -1){
			mStrInfo = "已经是最后一页";
			mListTab.setPullLoadEnable(false);
			Toast.makeText(getActivity(), mStrInfo, Toast.LENGTH_SHORT).show();
		} else {
			mType = 1;
			if ( mType == 1 ){
				mListTab.setPullLoadEnable(false);
			}
			// The page is advanced before the request, and the request sends this new value.
			mCurPage+=1;
			loadProgressBar();
			getListData();
			// This runs right after the thread starts, before any reply arrives, so it redraws
			// only the rows already held.
			if (mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Each call replaces mDialog, and the handler closes whichever dialog is current when a reply
	 * arrives. When the fragment is detached, mContext becomes null and no dialog is created.
	 */
	private void loadProgressBar() {
        mContext = getActivity();
        if (mContext != null){
        	mDialog = new Dialog(mContext, R.style.PauseDialog);
    		mDialog.setContentView(R.layout.layout_dialog_waiting);
    		mDialog.show();
        }
	}
	
	/**
	 * The blocking server call runs on a new thread. The network check, the missing-ticket case,
	 * empty data, data, a failed IsOK, an unreadable reply and each return code all end in exactly
	 * one sendMessage, which the handler needs in order to close the dialog.
	 */
	private void getListData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String mod;
				List<NameValuePair> paramsList;
				// Keeps the value 3 only if the post call itself returns 3. Return code 0 goes to
				// parsing, and any other code goes to the fixed network-failure message.
				int nRet = 3;
				// Defaults to 2, so the placeholder hides its text unless a later step chooses the
				// empty or error look.
				mRet = 2;
				
				// Kept from the last attach when the fragment has been detached since.
				if (getActivity() != null) {
					mContext = getActivity();
				}
				if ( CommonUtil.bCheckNetwork ){
					Boolean con = UniComm.isConnected(mContext);
					if ( ! con ){
						mRet = 1;
						g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
						Message _Msg = new Message();
						_Msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						_Msg.obj = g_strRetMsg;
						mHandler.sendMessage(_Msg);
						return;
			    	}
				}

				SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			
				// 得到个人信息
				String ticket = sharedPreferences.getString("ticket", "");
				// With no stored ticket, no request is made and the error goes through the
				// network-error message, which shows a toast.
				if (CommFunction.isEmpty(ticket)) {
					mRet = 0;
					g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
				// Before page 0 is requested, the placeholder is set to its empty look in case the
				// reply brings no rows.
				if (mCurPage == 0){
					mRet = 0;
				}
				mod = "Order/GetOrderList";
				paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));
				paramsList.add(new BasicNameValuePair("type", "1"));
				paramsList.add(new BasicNameValuePair("page", String.format("%d",
						mCurPage)));
				paramsList.add(new BasicNameValuePair("size", Integer.toString(CommonUtil.g_pageSize)));
				UniComm uniComm = new UniComm();
				nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					// The response body is read from the UniComm instance only after the post call
					// returns 0.
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						// The reply is a JSON object: IsOK is a boolean, Value is a string holding
						// a JSON array of orders, NextPage is a numeric string, and ErrorMessage
						// is read when IsOK is false.
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "查询成功";
								if (!jsonObject.isNull("Value")) {
									String strValue = jsonObject.getString("Value");
									// An empty Value string means no orders. This posts the
									// no-data message, and on page 0 the handler clears the list.
									if (CommFunction.isEmpty(strValue)) {
										bHaveData = false;
										mRet = 0;
										g_strRetMsg = "无订单数据";
										Message msg = new Message();
										msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
										msg.obj = g_strRetMsg;
										mHandler.sendMessage(msg);
										return;
									}
									bHaveData = true;
									
									// If NextPage is missing, getString throws JSONException, and
									// the catch below reports that as an unreadable reply.
									String strNext = jsonObject.getString("NextPage");
									mNextPage = Integer.parseInt(strNext);
									if (CommonUtil.bLog) {
										Log.i(TAG, strNext);
									}
									
									List<OrderUnit> retList;
									Gson gson = new Gson();
									// TypeToken keeps the generic element type that erasure would
									// lose, so Gson builds OrderUnit objects instead of maps.
									Type type = new TypeToken<List<OrderUnit>>() {
									}.getType();
									retList = gson.fromJson(strValue, type);
									// Only refresh results wait 500 ms before posting. Load-more
									// results are posted at once.
									if ( mType == 0){
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_REFRESH_DATA_FINISH,retList);
										mHandler.sendMessage(_Msg);
									} else if ( mType == 1){
										Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH,retList);
										mHandler.sendMessage(_Msg);
									}
									
									return;
								}
							} else {
								// A reply with IsOK false sets nRet to 1, so it reaches the final
								// error post, using the server's ErrorMessage when one is present.
								nRet = 1;
								mRet = 0;
								g_strRetMsg = "查询失败";
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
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
					if (CommonUtil.bLogError) {
						Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
					}
					g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
				else {
					// Return code 3 sets mRet to 1, so an empty list shows the network-error
					// placeholder.
					g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
					mRet = 1;
				} 
				// Reached only after a failed IsOK, an unreadable reply or a return code of 3. Each
				// of these reports through message 11.
				if (nRet != 0){
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} 
			}
		}).start();

	}
	
    @Override
	protected void lazyLoad() {
    	if (CommonUtil.bLogError) {
			Log.e(TAG, "-->lazyLoad");
		}
    	mType = 0;
    	mCurPage = 0;
        loadProgressBar();
		getListData();
	}

	/**
	 * Holds its own list. The two-argument constructor clones the given list, so changes to
	 * listTab show only after mListItem is reassigned.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ArrayList<OrderUnit> mListItem;

		/**
		 * Leaves mListItem null, which getCount handles by reporting the single placeholder row.
		 */
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@SuppressWarnings("unchecked")
		public MyAdapter(Context pContext, ArrayList<OrderUnit> pList) {
			mInflater = LayoutInflater.from(pContext);
			if (pList != null) {
				mListItem = (ArrayList<OrderUnit>) pList.clone();
				notifyDataSetChanged();
			} else {
				mListItem = new ArrayList<OrderUnit>();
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
			int nRet;
			if (mListItem == null) {
				nRet = 0;
			} else {
				nRet = mListItem.size();
			}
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
			return !(getCount() == 1 && mListItem.size() == 0);
		}
		
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			boolean bNoData = getCount() == 1 && mListItem.size() == 0;
			int nId;
			
			if (bNoData) {
				nId = R.layout.list_empty;
			} else {
				nId = R.layout.list_order_list_new;
			}
   
			// A new row view is inflated on every call, and convertView is not used.
			v = mInflater.inflate(nId, null);

			ViewHolder holder = new ViewHolder();

			if (bNoData) {
				holder.tvItemInfo = (TextView) v.findViewById(R.id.tvItemInfo);
				holder.imgItemEmpty = (ImageView) v.findViewById(R.id.imgItemEmpty);
				v.setTag(holder);
				// The text and image depend on the result of the last request, as set in mRet.
				switch (mRet) {
				case 0:
					holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_empty));
					holder.imgItemEmpty.setImageDrawable(getResources().getDrawable( R.drawable.error_empty));
					break;
				case 1:
					holder.tvItemInfo.setText(getActivity().getResources().getString( R.string.text_tv_error_1));
					holder.imgItemEmpty.setImageDrawable(getResources().getDrawable( R.drawable.error_network));
					break;
				case 2:
					holder.tvItemInfo.setVisibility(View.GONE);
					holder.imgItemEmpty.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				v.setEnabled(false);
			} else {
				holder.ItemImage = (ImageView) v.findViewById(R.id.ItemImage);
				holder.tvItemSN = (TextView) v.findViewById(R.id.tvItemSN);
				holder.tvItemTime = (TextView) v.findViewById(R.id.tvItemTime);
				holder.tvItemOrderTime = (TextView) v.findViewById(R.id.tvItemOrderTime);
				holder.tvItemOrderStatus = (TextView) v.findViewById(R.id.tvItemOrderStatus);
				holder.tvItemOrderDistance = (TextView) v.findViewById(R.id.tvItemOrderDistance);
				holder.tvItemOrderCarriage = (TextView) v.findViewById(R.id.tvItemOrderCarriage);
				holder.tvItemOrderInfo = (TextView) v.findViewById(R.id.tvItemOrderInfo);
				
				v.setTag(holder);
				// 发货人头像
				OrderUnit unit = (OrderUnit) mListItem.get(position);
				String url = unit.getUser_shipper_icon();
				if (CommFunction.isEmpty(url)) {
					holder.ItemImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_send));
				} else {
					// A URL without "http" anywhere in it is taken as relative and prefixed. For
					// example, "u/1.png" becomes g_download_icon_url followed by "u/1.png".
					int nPos = url.indexOf("http");
					if (nPos == -1) {
						url = CommonUtil.g_download_icon_url + url;
					}
					ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());
					imageLoader.DisplayImage(url, holder.ItemImage);
				}
				// The sequence number is one-based: position 0 shows "1".
				holder.tvItemSN.setText(Integer.toString(position + 1));
				String temp = unit.getTime_desc();
				if ( CommFunction.isNotEmpty(temp)){
					holder.tvItemOrderTime.setText(temp);
				} else{
					holder.tvItemOrderTime.setText("未知");
				}
				temp = unit.getCapture_time();
				if ( CommFunction.isNotEmpty(temp)){
					holder.tvItemTime.setText("抢单时间: " + temp);
				} else{
					holder.tvItemTime.setText("抢单时间: 未知");
				}
				temp = unit.getOrder_status_desc();
				if ( CommFunction.isNotEmpty(temp)){
					holder.tvItemOrderStatus.setText(temp);
				} else{
					holder.tvItemOrderStatus.setText("未知");
				}
				
				double dTemp;
				dTemp = unit.getDistance();
				// The distance is printed with Double.toString, so 12.5 shows as "总里程: 12.5公里".
				temp = Double.toString(dTemp);
				if ( CommFunction.isNotEmpty(temp)){
					holder.tvItemOrderDistance.setText("总里程: " + temp + "公里");
				} else{
					holder.tvItemOrderDistance.setText("总里程: 未知");
				}
				temp = Double.toString(unit.getCarriage());
				if ( CommFunction.isNotEmpty(temp)){
					holder.tvItemOrderCarriage.setText("运费: " + temp + "元");
				} else{
					holder.tvItemOrderCarriage.setText("运费: 未知");
				}
				// With 1 address, that address is shown. With 2 or 3, the last address is shown
				// with the stop count (count minus one). With 0 or more than 3, the text is left
				// empty. Commas, periods, enumeration commas and spaces are removed, so "A, B."
				// becomes "AB".
				ArrayList<OrderToAddressUnit> listToAddress = unit.getTo_address_info();
				int nCount = listToAddress.size();
				String strInfo = "" ;
				String strAddress ;
				switch ( nCount ){
					case 0 :
						break;
					case 1 :
						strAddress = unit.getTo_address_info().get(0).getTo_address();
						strAddress = strAddress.replace("，","");
						strAddress = strAddress.replace(",","");
						strAddress = strAddress.replace(".","");
						strAddress = strAddress.replace("。","");
						strAddress = strAddress.replace("、","");						
						strAddress = strAddress.replace(" ","");
						strInfo = "直达，" + strAddress;
						break;
					case 2 :
						strAddress = unit.getTo_address_info().get(1).getTo_address();
						strAddress = strAddress.replace("，","");
						strAddress = strAddress.replace(",","");
						strAddress = strAddress.replace(".","");
						strAddress = strAddress.replace("。","");
						strAddress = strAddress.replace("、","");						
						strAddress = strAddress.replace(" ","");
						strInfo = "途经1地，终到：" + strAddress ;
						break;
					case 3 :
						strAddress = unit.getTo_address_info().get(2).getTo_address();
						strAddress = strAddress.replace("，","");
						strAddress = strAddress.replace(",","");
						strAddress = strAddress.replace(".","");
						strAddress = strAddress.replace("。","");
						strAddress = strAddress.replace("、","");						
						strAddress = strAddress.replace(" ","");
						strInfo = "途经2地，终到：" + strAddress ;
						break;
					default:
						break;
				}
				holder.tvItemOrderInfo.setText(strInfo);
			}

			return v;
		}
    }
	
	/**
	 * The first eight fields belong to order rows and the last two to the placeholder row. getView
	 * fills only the group that matches the layout it inflated.
	 */
	public final class ViewHolder {
		public ImageView	ItemImage;			// 头像
		public TextView		tvItemSN;			// 序号
		public TextView		tvItemTime;			// 抢单时间
		public TextView		tvItemOrderTime;	// 送单时间段
		public TextView		tvItemOrderStatus;	// 订单状态
		public TextView		tvItemOrderDistance;// 总里程
		public TextView		tvItemOrderCarriage;// 运费
		public TextView		tvItemOrderInfo;	// 站点信息
		
		public TextView tvItemInfo; 
		public ImageView imgItemEmpty; 
	}
	
}
