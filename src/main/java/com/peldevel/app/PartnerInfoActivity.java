/*
 * Shows the signed-in user's partner summary: yesterday's and total earnings, partner and
 * little-friend counts, and "new" markers, with links to the detail screens. On creation the
 * fragment builds its views and a main-thread Handler, then starts a worker thread that checks the
 * network, reads the stored ticket and posts it to "User/GetMyPartnerInfo". The worker parses the
 * JSON reply with Gson into a PartnerInfoUnit and hands either that object or an error string to
 * the Handler, which fills the views or shows a toast. The loaded total is kept and passed on to
 * the earnings list.
 */
package com.peldevel.app;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.PartnerInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerInfoActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_info);
		
		// Registers this activity with the app-wide ExitApplication instance so it can be closed
		// together with the others.
		ExitApplication.getInstance().addActivity(PartnerInfoActivity.this);	
		
		// The fragment is added only on a fresh start; after a recreation the fragment manager
		// restores the existing one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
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
	public void onBackPressed(){
		super.onBackPressed();
		//点击返回按钮后，回退到首页
		Intent intent = new Intent(this,MainActivity.class);
		// Tab index 2 selects which MainActivity tab opens on return.
		intent.putExtra("tab", 2);
		startActivity(intent);
		finish();//必须加上这句，本页才会结束；如果没有Activity跳转，则不需要加；
		//动画效果
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		protected static final String TAG = "demo__PartnerInfoActivity";//用于Log
		/**
		 * Static, so it is shared by every instance and every worker thread; each run clears it
		 * first, then stores the text later sent to the Handler.
		 */
		static String g_strRetMsg = "";//返回的信息
		
		ImageView imgPartner;
		ImageView imgLittleFriends;
		private LinearLayout layout_bottom_11;
		private LinearLayout layout_bottom_12;
		private LinearLayout layout_bottom_21;
		private LinearLayout layout_bottom_22;
		TextView tvYesterday;
		TextView tvTotal;
		TextView tvPartnerNumber;
		TextView tvLittleFriendsNumber;
		
		/**
		 * Created in onCreateView on the main thread, so handleMessage runs there and may touch
		 * the views.
		 */
		Handler mHandler=null;
		Context mContext;
		/**
		 * Nothing in this class assigns it after the initializer, so the share and earnings
		 * screens receive tab 0.
		 */
		int mTab=0;
		/**
		 * Empty until the first successful reply sets it to the reported total, or to "0" when
		 * that field is empty.
		 */
		String strTotal="";//累计收入
		
		public PlaceholderFragment() {
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_partner_info,
					container, false);
			
			// The refresh button lives in the hosting activity's layout, not in rootView, so it is
			// looked up through getActivity().
			Button btnRight = (Button) getActivity().findViewById(R.id.right_btn);
			btnRight.setCompoundDrawables(null,null, null, null);
			btnRight.setText("刷新");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(new OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		GetMyPartnerInfo();
		    	}
		    });
	    	
			// Must be set before GetMyPartnerInfo runs, because the worker thread reads
			// preferences and strings through it.
			mContext = getActivity();
			
			layout_bottom_11=(LinearLayout)rootView.findViewById(R.id.layout_bottom_11);
			layout_bottom_12=(LinearLayout)rootView.findViewById(R.id.layout_bottom_12);
			layout_bottom_21=(LinearLayout)rootView.findViewById(R.id.layout_bottom_21);
			layout_bottom_22=(LinearLayout)rootView.findViewById(R.id.layout_bottom_22);
			
			tvYesterday=(TextView)rootView.findViewById(R.id.tvYesterday);
			tvTotal=(TextView)rootView.findViewById(R.id.tvTotal);
			
			tvPartnerNumber=(TextView)rootView.findViewById(R.id.tvPartnerNumber);
			tvLittleFriendsNumber=(TextView)rootView.findViewById(R.id.tvLittleFriendsNumber);
			
			imgPartner=(ImageView)rootView.findViewById(R.id.imgPartner);
			imgLittleFriends=(ImageView)rootView.findViewById(R.id.imgLittleFriends);
			
			// Both partner cells open the same list screen, differing only in the tab extra (0 or
			// 1).
			layout_bottom_11.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PartnerListActivity.class);
					intent.putExtra("tab", 0);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			layout_bottom_12.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PartnerListActivity.class);
					intent.putExtra("tab", 1);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			layout_bottom_21.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ShareNewActivity.class);
					intent.putExtra("tab", mTab);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			layout_bottom_22.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,EarningsListActivity.class);
					intent.putExtra("tab", mTab);
					intent.putExtra("total",strTotal);//累计收入
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			mHandler = new Handler() { 
	            @Override 
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                
	                // Both error codes carry a String in obj, which is shown as a toast.
	                if(msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH){
	    				String strRet = (String) msg.obj;
	    				if(CommonUtil.bLog) Log.i(TAG,strRet);
	    				
	    				Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	                
	                // obj is always a PartnerInfoUnit.
	                if(msg.what == CommonUtil.USER_GET_MY_PARTNER_INFO_FINISH){
	    				PartnerInfoUnit u = (PartnerInfoUnit)msg.obj;
	    				String temp="";
	    				temp=u.getEarnings_yesterday();
	    				// Each empty field is shown as zero; for example an earnings_yesterday of
	    				// "12.5" shows "12.5元", and an empty one shows "0元".
	    				if(CommFunction.isNotEmpty(temp)){
	    					tvYesterday.setText(temp+"元");
	    				}else{
	    					tvYesterday.setText("0元");
	    				}
	    				temp=u.getEarnings_total();
	    				if(CommFunction.isNotEmpty(temp)){
	    					strTotal=temp;
	    					tvTotal.setText(temp+"元");
	    				}else{
	    					strTotal="0";
	    					tvTotal.setText("0元");
	    				}
	    				temp=u.getCount_partner();
	    				if(CommFunction.isNotEmpty(temp)){
	    					tvPartnerNumber.setText(temp);
	    				}else{
	    					tvPartnerNumber.setText("0");
	    				}
	    				temp=u.getCount_little_friends();
	    				if(CommFunction.isNotEmpty(temp)){
	    					tvLittleFriendsNumber.setText(temp);
	    				}else{
	    					tvLittleFriendsNumber.setText("0");
	    				}
	    				//根据返回的标志决定是否显示new
	    				temp=u.getNew_partner();
	    				// Only "0" hides and "1" shows the marker; any other value, null included,
	    				// leaves its visibility as it was.
	    				if("0".equals(temp)){//没有新数据
	    					imgPartner.setVisibility(View.GONE);
	    				}else if("1".equals(temp)){
	    					imgPartner.setVisibility(View.VISIBLE);
	    				}
	    				temp=u.getNew_little_friends();
	    				if("0".equals(temp)){//没有新数据
	    					imgLittleFriends.setVisibility(View.GONE);
	    				}else if("1".equals(temp)){
	    					imgLittleFriends.setVisibility(View.VISIBLE);
	    				}
	    			}
	            }
	        };
	        // Called after mHandler is assigned, since the worker posts results through it.
	        GetMyPartnerInfo();//第一次刷新
			return rootView;
		}
		
		/**
		 * Runs the request off the main thread and reports only through mHandler; a refresh click
		 * while a run is still going starts another thread alongside it.
		 */
		protected void GetMyPartnerInfo() {
			Thread thread = new Thread(new Runnable() {// 运行一个线程
				@Override
				public void run() {
					g_strRetMsg = "";
					// The connectivity check runs only when the CommonUtil.bCheckNetwork flag is
					// set.
					if(CommonUtil.bCheckNetwork){
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							// 网络链接失败
							g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}
					
					//取得本地存储的票据
			    	SharedPreferences mySharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			    	// The ticket defaults to "", and an empty ticket ends the run with an error
			    	// message before any request is made.
			    	String ticket=mySharedPreferences.getString("ticket", "");//取出票据
			    	
			    	if(CommFunction.isEmpty(ticket)){
			    		//直接返回
			    		g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
			    		Message msg = new Message();
						// The missing-ticket case reuses the network error code, so the Handler
						// treats it as a toast.
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
			    		return;
			    	}
					
					String mod = "User/GetMyPartnerInfo";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					
					String strRet = "";
					int nRet = 0;
					UniComm uniComm = new UniComm();
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
							
					// nRet 0 means the post succeeded and the body sits in uniComm.mHttpResponse;
					// 3 and any other value are failure codes from sendDataToServerUsePost.
					if(nRet == 0){
						strRet = uniComm.mHttpResponse;
						if(CommonUtil.bLog) Log.i(TAG,strRet);
						
						//解析json数据
						try {
							JSONObject jsonObject = new JSONObject(strRet);
							/*
							IsOK	是否成功	Bool
							ErrorMessage	错误信息	String
							ErrorCode	错误代码	String
							Value	返回值	Dynamic
							*/
							if(!jsonObject.isNull("IsOK")){
								// If IsOK is absent, or is true with no Value, nRet stays 0 and no
								// message is sent, so the screen keeps its earlier values.
								if(jsonObject.getBoolean("IsOK")){//true
									g_strRetMsg = "查询成功";
									if(!jsonObject.isNull("Value")){
										String strValue = jsonObject.getString("Value");
										Gson gson = new Gson();
										Type type = new TypeToken<PartnerInfoUnit>() {}.getType();
										// The Value field is read back as a JSON string and parsed
										// again by Gson into the unit passed to the Handler.
										PartnerInfoUnit u = gson.fromJson(strValue, type);
										//通知主界面显示内容
										Message msg =mHandler.obtainMessage(CommonUtil.USER_GET_MY_PARTNER_INFO_FINISH,u);
										mHandler.sendMessage(msg);
									}									
								}else{
									String strError;
									// Setting nRet to 1 routes the server's ErrorMessage, or
									// "查询失败" when it has none, to the final error post.
									nRet = 1;
									if(!jsonObject.isNull("ErrorMessage")){
										strError = jsonObject.getString("ErrorMessage");
										if(CommonUtil.bLog) Log.i(TAG,strError);
										g_strRetMsg = strError;
									}else{
										g_strRetMsg = "查询失败";
									}
								}
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON ends up as the text_tv_error_3
							// message through the same final post.
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
						} 
						
					}else if(nRet==3){
						//通讯状态失败
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
					}else{
						//通讯状态错误
						if(CommonUtil.bLogError) Log.e(TAG+"错误：nRet=", Integer.toString(nRet));
						// Other codes send their own message and return here, so the final check
						// below cannot post a second one.
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
					
					// Catches the nRet 3 path as well: it only sets text_tv_error_1, then falls
					// through here and is posted as ERROR_OTHERS_FINISH.
					if(nRet != 0){//查询失败时通知界面
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
					
				}
			});
			thread.start();
		}
	}

}
