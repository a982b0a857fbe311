/*
 * Lets a signed-in user change their password and then sends them back to the login screen. The
 * click listener checks the two fields locally, disables the button and starts setPassword, which
 * does the network work on a new thread. That thread reports back only through mHandler, using one
 * of three message codes. The handler shows a toast and either re-enables the button or, on
 * success, opens LoginActivity and closes all registered activities. g_strRetMsg carries the
 * result text from the worker thread to the handler.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends CommActionBarActivity 
{    
	protected static final String TAG = "app__ModifyPasswordActivity";
    /**
     * Static and shared across instances; the worker thread resets it on each call, and the
     * handler reads it only on the success code, since error messages also carry it in msg.obj.
     */
    private static String g_strRetMsg = "";   
    private Context mContext;
    private Handler mHandler = null;
    private EditText etPwdOld; 
    private EditText etPwdNew; 
    private Button btnModify; 
        
	/**
	 * Captured from the fields on the UI thread at click time; the worker thread reads them later
	 * to build the request and to save the new password.
	 */
	private String mPwdOld;
	private String mPwdNew;
    
    @Override
	protected void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ExitApplication.getInstance().addActivity(this);
        mContext = this;

        etPwdOld = (EditText)findViewById(R.id.etPwdOld);
        etPwdNew = (EditText)findViewById(R.id.etPwdNew);
        btnModify = (Button)findViewById(R.id.btnModify);
        btnModify.setOnClickListener(new View.OnClickListener() 
        {			
			@Override
			public void onClick(View v) 
			{
				mPwdOld = etPwdOld.getText().toString();
				mPwdNew = etPwdNew.getText().toString();
				// The checks run in order and stop at the first failure, focusing the field to
				// correct; an empty old password is reported before anything else.
				if(mPwdOld.isEmpty())
				{
					Toast.makeText(mContext, "请输入当前密码", Toast.LENGTH_SHORT).show();
					etPwdOld.requestFocus();
					return;
				}
				
				if(mPwdNew.isEmpty())
				{
					Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
					etPwdNew.requestFocus();
					return;
				}
				
				if(mPwdNew.equals(mPwdOld))
				{
					Toast.makeText(mContext, "当前密码和新密码相同，请重新输入新密码", Toast.LENGTH_SHORT).show();
					etPwdNew.requestFocus();
					return;
				}
				
				// The length is counted in UTF-16 chars: a 5-char password such as "abc12" is
				// rejected, while 6 or 20 chars pass.
				if((mPwdNew.length() < 6) || (mPwdNew.length() > 20))
				{
					Toast.makeText(mContext, "密码长度在6-20位之间,请重新输入", Toast.LENGTH_SHORT).show();
					etPwdNew.requestFocus();
					return;
				}
				
				// Stays disabled until the handler receives a result, so repeated taps cannot
				// start a second request thread.
				btnModify.setClickable(false);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
				setPassword();
			}
		});
        
        // Created on the UI thread with no Looper given, so it is bound to the main looper and can
        // safely touch views and show toasts.
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if((msg.what == CommonUtil.ERROR_NETWORK_FINISH) || (msg.what == CommonUtil.ERROR_OTHERS_FINISH))
				{
					String strRet = (String)msg.obj;
					if(CommonUtil.bLog)
					{
						Log.i(TAG, strRet);
					}					
					Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
					
					btnModify.setClickable(true);
				}
				else if(msg.what == CommonUtil.USER_SET_PASSWORD_FINISH)
				{					
					// Success ends the session: after LoginActivity starts, exit() closes every
					// activity registered with ExitApplication, including this one.
					btnModify.setClickable(true);
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT).show();
					
					Intent it = new Intent(mContext, LoginActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					ExitApplication.getInstance().exit();
				}		    
		    }
		};
    }
  
    /**
     * Returns true without inflating any menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Runs the whole request on a new thread and always ends by sending exactly one message to
     * mHandler.
     */
    protected void setPassword()
    {
        new Thread(new Runnable() 
        {
			public void run() 
			{
				g_strRetMsg = "";
				
				if(CommonUtil.bCheckNetwork)
				{
		        	Boolean con = UniComm.isConnected(mContext);
		        	if(con == false)
		        	{
		        		g_strRetMsg = getString(R.string.text_tv_error_0);
		        		Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
		        	}
				}		        	
		        
				String mod = "User/ChanagePassword";
				
				// Without a stored ticket no request is made; the error goes out under the network
				// error code.
				SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ticket = userInfo.getString("ticket", "");
				if(CommFunction.isEmpty(ticket))
				{
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
	    	    	msg.what = CommonUtil.ERROR_NETWORK_FINISH;
	    	    	msg.obj = g_strRetMsg;
	    	    	mHandler.sendMessage(msg);
					return;
				}
				
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));
				paramsList.add(new BasicNameValuePair("oldPwd", mPwdOld));
				paramsList.add(new BasicNameValuePair("newPwd", mPwdNew));
		            
				UniComm uniComm = new UniComm();
		        int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
		        // A return of 0 means the body is in mHttpResponse; 3 and every other value are
		        // handled below.
		        if(nRet == 0)
		        {
		        	String strRet = uniComm.mHttpResponse;    	        		    
		    		if(CommonUtil.bLog)
		    		{
		    			Log.i(TAG, strRet);
		    		}									        			

		    		try 
		    		{		
		    			JSONObject jsonObject = new JSONObject(strRet);	    			
		    			// If "IsOK" is absent or null, no branch runs, nRet stays 0 and the
		    			// success message is sent with an empty g_strRetMsg.
		    			if((!jsonObject.isNull("IsOK")))
		    			{
		    				boolean bIsOK = jsonObject.getBoolean("IsOK");
		    				if(bIsOK)
		    				{
		    					g_strRetMsg = "修改密码成功";
			    				// A missing "Value" still counts as success, since nRet is left at
			    				// 0.
			    				if((!jsonObject.isNull("Value")))
				    			{			    					
			    					boolean bValue = jsonObject.getBoolean("Value");
			    					if(bValue)
				    				{
			    						g_strRetMsg = "修改密码成功";
			    						
			    						// The new password replaces the stored one only when the
			    						// user chose to save credentials, so the saved password
			    						// stays usable for login.
			    						boolean bSave = userInfo.getBoolean("save", false);
										if(bSave)
			    						{
				    						userInfo.edit().putString("password", mPwdNew).commit();
			    						}
			    						
				    				}
			    					else
			    					{
			    						nRet = 1;
			    						g_strRetMsg = "修改密码失败，请重新修改";
			    					}
				    			}			    						    				
		    				}
		    				else
		    				{
		    					nRet = 1;
			    				g_strRetMsg = "设置失败";						    				
						        // A server "ErrorMessage" replaces the generic failure text when
						        // present.
						        if((!jsonObject.isNull("ErrorMessage")))
						        {
						        	String strError = jsonObject.getString("ErrorMessage");						        	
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
						// Malformed JSON is treated as a failure and reported with its own string
						// resource.
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					} 
		        }
		        else if(nRet == 3)
		        {
		        	g_strRetMsg = getString(R.string.text_tv_error_1);
		        }
		        else
		        {
		        	if(CommonUtil.bLogError)
		        	{
		        		Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
		        	}
		        	// Any other code reports right away and returns, skipping the final dispatch.
		        	g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";					    
					Message msg = new Message();
    	    		msg.what = CommonUtil.ERROR_OTHERS_FINISH;
    	    		msg.obj = g_strRetMsg;
    	    		mHandler.sendMessage(msg);
			        return;
		        }
		            
			    // Only nRet still 0 reaches the success code; every failure found while parsing
			    // set nRet to 1 above.
			    if(nRet == 0)
			    {
			    	Message msg = new Message();
					msg.what = CommonUtil.USER_SET_PASSWORD_FINISH;
					msg.obj = uniComm.mHttpResponse;
					mHandler.sendMessage(msg);
			    }
			    else
			    {
			    	Message msg = new Message();
    	    		msg.what = CommonUtil.ERROR_OTHERS_FINISH;
    	    		msg.obj = g_strRetMsg;
    	    		mHandler.sendMessage(msg);
			    }
			}
        }).start();
    }
    
}
