/*
 * Lets the user link a WeChat account and real name, first checking the current link status and
 * then submitting a request that hands a WeChat pay request to the WeChat SDK.
 * setWeiXinAuthentication and getWeiXinAuthentication each post to the server on a worker thread,
 * then send a Message to mHandler, which runs on the UI thread and branches on msg.what. The
 * static g_strRetMsg carries the text to show and is written by both threads. The pay outcome
 * comes back through the "pay" key in the user_info preferences, which onCreate resets and
 * onResume reads.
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
import com.common.unit.MyMoneyInUnit;
import com.common.unit.UserWeiXinAuthenticationUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticationNewActivity extends CommActionBarActivity {
	private static final String TAG = "dev__" + UserAuthenticationNewActivity.class.getSimpleName(); 	 // 调试log
	private Context mContext;
	/**
	 * Stays null until onCreate assigns it; every worker thread sends to it, so no request may
	 * start before that assignment.
	 */
	private Handler mHandler = null;
	
	private EditText etAccount, etName;
	private Button btnSave;
	/**
	 * Written on the UI thread when Save is tapped and read by the worker thread that
	 * setWeiXinAuthentication starts right after.
	 */
	private String strAccount, strName;	
	
	/**
	 * Holds the prepay data from the last successful save reply; it is reassigned on each such
	 * reply.
	 */
	private MyMoneyInUnit unit;
	
	/**
	 * Created with the activity as context and no app id; registerApp is called just before each
	 * sendReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	
	/**
	 * Static, so it is shared by both request threads and by every instance; the save-success
	 * branch toasts this field at handling time rather than text carried in the message.
	 */
	private static String g_strRetMsg = "";
	private int mTab = 0;
	
	/**
	 * Because it starts true, a failure of the status query started in onCreate is only logged
	 * unless Save has already been tapped.
	 */
	private boolean bFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_authentication_new);
        
		ExitApplication.getInstance().addActivity(this);
		
		mContext = this;
		etAccount = (EditText) findViewById(R.id.etAccount);
		etName = (EditText) findViewById(R.id.etName);
		
		SharedPreferences mActivityMain = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Clears any earlier pay outcome so that the first onResume after creation sees "-1" and
		// shows nothing.
		mActivityMain.edit().putString("pay", "-1").commit();
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						strAccount = etAccount.getText().toString();
						strName = etName.getText().toString();	
						
						if (CommFunction.isEmpty(strAccount)) {
							// 账号不能为空
							Toast.makeText(mContext, "请输入您的微信账号", Toast.LENGTH_SHORT).show();
							etAccount.requestFocus();
						} else if (CommFunction.isEmpty(strName)) {
							// 姓名不能为空
							Toast.makeText(mContext, "请输入您的真实姓名，用于提现", Toast.LENGTH_SHORT).show();
							etName.requestFocus();
						} else {
							// 禁止按钮，避免重复提交
							btnSave.setClickable(false);
							
							InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(btnSave.getWindowToken(), 0); // 收起软键盘
							
							// A failed save is always told, even when it is the first failure.
							bFrist = false;
							setWeiXinAuthentication();							
						}
					}}
		);
		
		// Assigned before getWeiXinAuthentication is called at the end of onCreate, so the query
		// thread always finds a handler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Both failure codes re-enable Save, because the click handler disabled it before
				// the request; msg.obj is the error text as a String.
				if(msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH){
					btnSave.setClickable(true);					
					final String strRet =(String)msg.obj;
					if(CommonUtil.bLog){
						Log.i(TAG, strRet);
					}
					
					// The first failure message after the activity is created is only logged,
					// never toasted; every later one is shown, and a save clears the flag first.
					// The flag is never set back to true.
					if(bFrist){
						bFrist = false;
					}else{
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == CommonUtil.USER_SET_WEIXIN_AUTHENTICATION_FINISH){
					btnSave.setClickable(true);
					// For a save reply g_strRetMsg normally holds the "sending" text set just
					// before the message was posted.
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT).show();
					
					unit = (MyMoneyInUnit) msg.obj;
					// Checked before use; a null unit skips the pay request, but the toast above
					// has already been shown.
					if(unit != null){
						final String temp = unit.getPrepayid();
						if(CommonUtil.bLog){
							Log.i(TAG, temp);
						}
						
						
					   	// Every field except appId, partnerId and packageValue comes from the
					   	// server's prepay reply, so the sign must match the reply's prepay id,
					   	// nonce and timestamp unchanged.
					   	PayReq req = new PayReq();
						req.appId			= "YOUR_WECHAT_APP_ID";
						req.partnerId		= "YOUR_WECHAT_PARTNER_ID";
						req.prepayId		= unit.getPrepayid();
						req.packageValue	= "Sign=WXPay";
						req.nonceStr		= unit.getNoncestr();
						req.timeStamp		= unit.getTimestamp();
						req.sign			= unit.getSign();
						if(CommonUtil.bLog){
							Log.i(TAG, unit.getSign());
						}
						msgApi.registerApp("YOUR_WECHAT_APP_ID");
						msgApi.sendReq(req);
						
					}
					
					
				}else if(msg.what == CommonUtil.USER_GET_WEIXIN_AUTHENTICATION_FINISH) { // 微信认证查询
					btnSave.setClickable(true);

					
					// Shadows the field unit; the query reply is never stored in the activity.
					final UserWeiXinAuthenticationUnit unit =(UserWeiXinAuthenticationUnit)msg.obj;
					final String temp = unit.getStatus();
					
					// An empty status ends handling with only the button re-enabled and nothing
					// shown.
					if(CommFunction.isNotEmpty(temp)){

						String str = "";
						// Example: status "3" means review is pending, so the result screen opens
						// and this activity finishes; "0" is only logged.
						int nStatus = Integer.parseInt(temp);
						switch( nStatus ){
							case 0: //未认证
								str = "未认证";
								break;								
							case 1: //认证成功
								str = "恭喜您，认证成功";
								// A linked account leaves this screen for the main screen with tab
								// 2 selected.
								Intent intent = new Intent(mContext, MainActivity.class);
								intent.putExtra("tab", 2);
								startActivity(intent); // 打开一个新的Activity
								finish();
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								break;								
							case 2:	//认证失败
								str = "认证失败，请重新认证";
								btnSave.setClickable(true);
								Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
								break;
							case 3: //审核中
								str = "认证审核中，请稍候...";
								Intent i = new Intent(mContext, UserAuthenticationResultActivity.class);
								i.putExtra("tab", 2);
								startActivity(i); // 打开一个新的Activity
								finish();
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								break;
							default:
								break;
						}
						
						if(CommonUtil.bLog){
							Log.i(TAG, str);
						}
					}
				}
				
			}
		};
		// 打开时先查询认证状态：审核中转到结果界面，已认证回到主界面
		getWeiXinAuthentication();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
	@Override
	protected void onResume() {

		// Read on every resume, including the first one after onCreate and each return from the
		// WeChat app.
		SharedPreferences mActivityMain = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// A missing key counts as "-1", the same as no pending outcome.
		String strPay = mActivityMain.getString("pay", "-1");
		// Each result is told once.
		mActivityMain.edit().putString("pay", "-1").commit();
		if ("-1".equals(strPay)) {
			
		} else if ("0".equals(strPay)) {
			// Outcome "0": toast success, then return to the main screen at tab 2. "1" and "2"
			// only toast, so the user can retry.
			String str = "恭喜您，微信认证成功";
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();

			Intent i = new Intent(mContext, MainActivity.class);
			i.putExtra("tab", 2);
			startActivity(i); // 打开一个新的Activity
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("1".equals(strPay)) {
			String str = "很抱歉，微信认证申请失败";
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		} else if ("2".equals(strPay)) {
			String str = "您取消了微信认证";
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		}

		// Called last, after any redirect, so finish() may already be pending when the base class
		// resumes.
		super.onResume();
	}    

	
	@Override
	public void onBackPressed() {
		// After the default back handling, the main screen at tab 2 is started explicitly and this
		// activity finished, with the backward slide animation.
		super.onBackPressed();
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tab", 2);
		startActivity(intent); // 打开一个新的Activity
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	/**
	 * 微信认证
	 */
	protected void setWeiXinAuthentication() {
		// Runs on a new thread per tap; results reach the UI only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that no message left by an earlier request is shown for this
				// one.
				g_strRetMsg = "";
				// The connectivity check runs only when the CommonUtil flag is set; otherwise an
				// offline device falls through to the POST and its failure code.
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (!con) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				SharedPreferences userInfo = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
				final String ticket = userInfo.getString("ticket", "");

				// With no stored ticket the request is never sent; this reuses
				// ERROR_NETWORK_FINISH, so the UI handles it like a connectivity error.
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				int nRet = 0;
				String mod = "User/SetWeiXinAuthentication";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));
				paramsList.add(new BasicNameValuePair("account", strAccount));
				paramsList.add(new BasicNameValuePair("name", strName));
				// The amount is fixed at "100" for every request; only the account and name come
				// from the user.
				paramsList.add(new BasicNameValuePair("amount", "100"));
				
				UniComm uniComm = new UniComm();
				// Result 0 means a reply body is in mHttpResponse; 3 falls through to the shared
				// error post below with its own text; any other code posts the network text at
				// once and returns.
				nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					final String strRet = uniComm.mHttpResponse;
					if(CommonUtil.bLog){
						Log.i(TAG, strRet );
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);

						// A reply without IsOK is treated as unreadable and shows the generic
						// error_3 text.
						if (!jsonObject.isNull("IsOK")) {
							final boolean bIsOK = jsonObject.getBoolean("IsOK");

							// On success no 11 message is posted. The result arrives as the 110
							// message when "Value" is present; without it the reply is unreadable.
							if (bIsOK) {
								g_strRetMsg = "正在发送申请,请稍后...";
								if (!jsonObject.isNull("Value")) {
									final String strValue = jsonObject.getString("Value");
									final Gson gson = new Gson();
									final Type type = new TypeToken<MyMoneyInUnit>() {}.getType();
									// Value holds a JSON string that Gson maps onto MyMoneyInUnit,
									// whose prepay id, nonce, timestamp and sign feed the PayReq
									// in the handler.
									final MyMoneyInUnit unit = gson.fromJson(strValue, type);
									final Message msg = mHandler.obtainMessage(CommonUtil.USER_SET_WEIXIN_AUTHENTICATION_FINISH, unit);
								    	mHandler.sendMessage(msg);			
								} else {
									nRet = 1;
									g_strRetMsg = getString(R.string.text_tv_error_3);
								}
							} else {
								// A refused request shows the server's ErrorMessage when present,
								// else the default failure text.
								nRet = 1;
								g_strRetMsg = "查询失败";								
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									if(CommonUtil.bLog){
										Log.i(TAG, strError );
									}
									g_strRetMsg = strError;
								}
							}
						} else {
							nRet = 1;
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} catch (JSONException e) {
						// Malformed JSON or a wrongly typed IsOK lands here and is shown as
						// error_3.
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else if (nRet == 3) {
					g_strRetMsg = getString(R.string.text_tv_error_1);
				} else {
					if(CommonUtil.bLogError){
						Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
					}
					g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				// Reached with nRet set by an IsOK=false reply, an unreadable reply, or result code 3.
				if (nRet != 0) {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} 
			}
		}).start();
	}
	
	/**
	 * 获取微信认证
	 */
	protected void getWeiXinAuthentication() {
		// Same flow as setWeiXinAuthentication but sends only the ticket, and its success carries
		// the link status instead of prepay data.
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (!con) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				SharedPreferences userInfo = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
				final String ticket = userInfo.getString("ticket", "");

				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				int nRet = 0;
				String mod = "User/GetWeiXinAuthentication";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket", ticket));
				
				UniComm uniComm = new UniComm();
				nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					final String strRet = uniComm.mHttpResponse;
					if(CommonUtil.bLog){
						Log.i(TAG, strRet );
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);

						// Unlike the save request, a reply with no IsOK sets no error here, so
						// nothing is posted and the screen stays as it is.
						if (!jsonObject.isNull("IsOK")) {
							final boolean bIsOK = jsonObject.getBoolean("IsOK");

							if (bIsOK) {
								g_strRetMsg = "查询成功";
								// With IsOK true but no Value, nRet stays 0 and no message is
								// posted at all.
								if (!jsonObject.isNull("Value")) {
									final String strValue = jsonObject.getString("Value");
									final Gson gson = new Gson();
									final Type type = new TypeToken<UserWeiXinAuthenticationUnit>() {}.getType();
									// The parsed unit's status string decides in the handler
									// whether this screen stays, redirects or shows a failure.
									final UserWeiXinAuthenticationUnit unit = gson.fromJson(strValue, type);
									final Message msg = mHandler.obtainMessage(CommonUtil.USER_GET_WEIXIN_AUTHENTICATION_FINISH, unit);
								    	mHandler.sendMessage(msg);			
								}
							} else {
								nRet = 1;
								g_strRetMsg = "查询失败";								
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									if(CommonUtil.bLog){
										Log.i(TAG, strError );
									}
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else if (nRet == 3) {
					g_strRetMsg = getString(R.string.text_tv_error_1);
				} else {
					if(CommonUtil.bLogError){
						Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
					}
					g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				// Posts failures from a refused reply, unreadable JSON or result code 3; a
				// readable success has already posted its own message.
				if (nRet != 0) {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} 
			}
		}).start();
	}
	
	
}
