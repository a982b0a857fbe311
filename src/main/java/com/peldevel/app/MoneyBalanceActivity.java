/*
 * Shows the signed-in user's account balance and links to deposit, withdrawal and transaction-list
 * screens. The activity only hosts PlaceholderFragment. The fragment's onCreateView wires the
 * buttons, creates a Handler on the UI thread and then calls getUserInfo. getUserInfo runs a
 * worker thread that reads the saved ticket, posts it to User/GetUserInfo and parses the JSON
 * reply. Every result reaches the UI as a Handler message, either a UserInfoUnit that updates the
 * balance text or an error string shown as a toast, so mHandler must exist before getUserInfo is
 * first called.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.UserInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyBalanceActivity extends CommActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_balance);
        ExitApplication.getInstance().addActivity(this);
        
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu resource is inflated, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override  
    public void onBackPressed() {  
        // After the default back handling, MainActivity is reopened on tab 2;
        // overridePendingTransition is called after finish so the reverse slide animation plays.
        super.onBackPressed();
        Intent intent = new Intent(MoneyBalanceActivity.this,MainActivity.class);
		intent.putExtra("tab", 2);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_back_in,R.anim.push_back_out);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
    	protected static final String TAG = "zhuang__UserInfoActivity";
        
        Context mContext;
    	Handler mHandler = null;
        
        // 把服务器返回的信息弄成一个全局变量
        static String g_strRetMsg = "";
        
        TextView tvBalance;
		private Button btnMoneyIn;
		private Button btnMoneyOut;
		private Button btnMoneyList;
		int mTab = 0;
		/**
		 * Starts as "0", which the withdrawal button treats as "balance not loaded yet"; it is
		 * replaced only by a non-empty balance from the server.
		 */
		String strBalance = "0";

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_money_balance, container, false);
            
            // The right button belongs to the activity's layout, not this fragment's view; its
            // icon is cleared and it becomes a refresh button that reruns the same query as the
            // initial load.
            Button btnRight = (Button) getActivity().findViewById(R.id.right_btn);
            btnRight.setCompoundDrawables(null, null, null, null);
            btnRight.setText("刷新");
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getUserInfo();
				}
			});
            
            
            // Set after the refresh listener is attached, but that listener only runs on a later
            // click, so mContext is assigned by then.
            mContext = getActivity();
            
            tvBalance = (TextView)rootView.findViewById(R.id.tvBalance);
            btnMoneyIn = (Button)rootView.findViewById(R.id.btnMoneyIn);
            btnMoneyOut = (Button)rootView.findViewById(R.id.btnMoneyOut);
            btnMoneyList = (Button)rootView.findViewById(R.id.btnMoneyList);
            
            btnMoneyIn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MoneyInActivity.class);
		        	intent.putExtra("tab", mTab);
		        	startActivity(intent);
		        	getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
            btnMoneyOut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A balance of "0" blocks withdrawal with a hint to tap refresh, whether the
					// value is the initial default or a real zero returned by the server.
					if("0".equals(strBalance)){
						Toast.makeText(mContext, "无法获取您的账号余额，请点击右上方的刷新按钮", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(mContext,MoneyOutActivity.class);
		        	intent.putExtra("tab", mTab);
		        	// The balance goes to the withdrawal screen as a string under "cash".
		        	intent.putExtra("cash", strBalance);
		        	startActivity(intent);
		        	getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
            btnMoneyList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MoneyListActivity.class);
		        	intent.putExtra("tab", mTab);
		        	startActivity(intent);
		        	getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
            
            // Created in onCreateView on the UI thread, so handleMessage runs there and may touch
            // views, while getUserInfo's worker thread only sends messages.
            mHandler = new Handler() {
    			public void handleMessage(android.os.Message msg) {
    				super.handleMessage(msg);
    				switch (msg.what) {
    				// Both error kinds carry a String in obj and are handled alike: optional log,
    				// then a toast.
    				case CommonUtil.ERROR_NETWORK_FINISH:
    				case CommonUtil.ERROR_OTHERS_FINISH:
    					String strRet = (String) msg.obj;
    					
    					if (CommonUtil.bLog) {
    						Log.i(TAG, strRet);
    					}
    					
    					Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
    					break;
    				case CommonUtil.USER_GET_INFO_FINISH:
    					UserInfoUnit unit = (UserInfoUnit)msg.obj;
    					String temp = unit.getBalance();
    					// An empty balance shows "0元" but leaves strBalance unchanged. For
    					// example, after a load of "25.50" and a refresh returning empty, the text
    					// reads 0元 while withdrawal still opens with "25.50".
    					if(CommFunction.isNotEmpty(temp)){
    						strBalance = temp;
    						tvBalance.setText(temp + "元");
    					}
    					else{
    						tvBalance.setText("0元");
    					}
    					break;
    				}
    			}
    		};
            
            // Runs on every view creation, so the balance is fetched each time the fragment's view
            // is built.
            getUserInfo();
            
            return rootView;
        }
        
        /**
    	 * 获取用户信息
    	 */
    	protected void getUserInfo() {
    		new Thread(new Runnable() {

    			@Override
    			public void run() {
    				// Cleared first so no text from an earlier query carries into this one.
    				g_strRetMsg = "";
    				
    				boolean con;
    				// The connectivity check happens only when the global flag is on; otherwise
    				// the request is attempted directly.
    				if(CommonUtil.bCheckNetwork)
    				{
    					con = UniComm.isConnected(mContext);
    					if (!con) {
    						g_strRetMsg = mContext.getString(R.string.text_tv_error_0);  
    						
    						Message msg = new Message();
    	    				msg.what=CommonUtil.ERROR_NETWORK_FINISH;
    	    				msg.obj = g_strRetMsg;
    	    				mHandler.sendMessage(msg);
    	    				return;
    					}
    				}
    				
    				SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    	            String ticket = userInfo.getString("ticket", "");
    				// Without a stored ticket no request is made; the error is sent with the
    				// network-error type and the shared nRet check is never reached.
    				if(CommFunction.isEmpty(ticket))
    	            {
    	    			g_strRetMsg = mContext.getString(R.string.text_tv_error_5);  
    	    			
    					Message msg = new Message();
    					msg.what=CommonUtil.ERROR_NETWORK_FINISH;
    					msg.obj = g_strRetMsg;
    					mHandler.sendMessage(msg);
    	            }
    				else
    				{
    					String mod = "User/GetUserInfo";
    				
    					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
    					paramsList.add(new BasicNameValuePair("ticket", ticket));
    					
    					UniComm uniComm = new UniComm();
    					// nRet 0 means a response body is available. 3 picks a specific error
    					// string. Any other code sends a generic failure message and returns at
    					// once.
    					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
    					if(nRet == 0)
    					{	
    						String strRet = uniComm.mHttpResponse;
    						if (CommonUtil.bLog) {
    							Log.i(TAG, strRet);
    						}
    						
    						JSONObject jsonObject;
    						try {
    							jsonObject = new JSONObject(strRet);
    							// If IsOK is absent, or true with no Value, nRet stays 0 and no
    							// message is sent, so the screen keeps its current text.
    							if(!jsonObject.isNull("IsOK")) 
    							{
    								if(jsonObject.getBoolean("IsOK"))
    								{	
    									g_strRetMsg = "查询成功";
    									if(!jsonObject.isNull("Value"))
    	    							{
    	    								String strValue = jsonObject.getString("Value");
    	    								
    	    								Gson gson=new Gson();  
    	    								Type type = new TypeToken<UserInfoUnit>(){}.getType();
    	    								// Parsed from the Value string, and the icon is saved
    	    								// to the same preferences before the balance is handed
    	    								// to the UI thread.
    	    								UserInfoUnit unit = gson.fromJson(strValue,type);  
    	    								
    	    								//记录头像
    	    								userInfo.edit().putString("icon", unit.getIcon()).commit();
    	    								
    	    								// obtainMessage fills in both what and obj in one
    	    								// call.
    	    								Message msg = mHandler.obtainMessage(CommonUtil.USER_GET_INFO_FINISH, unit);
    	    								mHandler.sendMessage(msg);
    	    							}
    								}
    								else
    								{
    									// Setting nRet to 1 routes this case into the shared error
    									// send below. The default failure text is replaced by the
    									// server's ErrorMessage when one is present.
    									nRet = 1;
    									g_strRetMsg = "查询失败";
    									if(!jsonObject.isNull("ErrorMessage"))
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
    							// A reply that is not valid JSON, or a field of the wrong type,
    							// becomes a parse-error message through the same nRet check.
    							nRet = 1;
    							e.printStackTrace();
    							g_strRetMsg = mContext.getString(R.string.text_tv_error_3); 
    						}    					
    					}
    					else if(nRet == 3)
    					{
    						// nRet stays 3, so the final check sends this text as an
    						// ERROR_OTHERS_FINISH message.
    						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
    					}
    					else
    					{
    						if (CommonUtil.bLogError) {
    							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
    						}
    						
    						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试"; 
    						
    						Message msg = new Message();
    						msg.what=CommonUtil.ERROR_OTHERS_FINISH;
    						msg.obj = g_strRetMsg;
    						mHandler.sendMessage(msg);
    						return;
    					}
    						
    					// One send covers the three failures that fall through: code 3, IsOK false
    					// and JSON errors.
    					if(nRet != 0)
    					{
    						Message msg = new Message();
    						msg.what=CommonUtil.ERROR_OTHERS_FINISH;
    						msg.obj = g_strRetMsg;
    						mHandler.sendMessage(msg);
    					}	
    					
    				}
    			}

    		}).start();
    	}
    }
}
