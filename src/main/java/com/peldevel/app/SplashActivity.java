/*
 * Launch screen that resets the stored update flag, checks connectivity, asks the server for the
 * latest app version in the background, and after a short wait moves on to the advertisement,
 * login or main screen. With no network it shows a dialog whose only button exits the app, and
 * neither the version check nor the timed navigation starts. updateMyApp makes the request on a
 * worker thread and reports through mHandler, which runs on the main thread, parses the reply
 * again and records in user_info whether a newer version exists. A separate thread counts down the
 * splash delay, and a touch ends it early.
 */
package com.peldevel.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.manage.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends CommActionBarActivity {
	protected static final String TAG = "zhuang__SplashActivity";
	/**
	 * A touch clears this flag, which ends the splash thread's wait loop early.
	 */
	private boolean active = true;
	/**
	 * The delay in milliseconds, counted in 100 ms steps, so a full wait is 20 sleeps.
	 */
	private int splashTime = 2000;
	private Context mContext;
	/**
	 * These static version fields are filled by mHandler from the server reply and read by
	 * doNewVersionUpdate.
	 */
	public static String newVerName = "";
	public static int newVerCode = -1;
	public static  String newDesc = "";
	public static String newUrl = "";		
	
	private UpdateManager mUpdateManager;
	private ActionBar mActionBar; 
	private boolean bShow = true;
	private Handler mHandler = null;
	/**
	 * Result of the version request: 0 means success, 1 means the server said IsOK false or the
	 * reply could not be parsed, 3 has its own message, and any other value is a generic failure.
	 */
	public static int mRet = -1;
	public static int mAppId = 1;
    private static String g_strRetMsg = "";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);		
		
		CommonUtil.initPathUrlAPI(this);		
		mActionBar = getSupportActionBar(); 
		mActionBar.hide();
		
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// isUpdate is reset to false up front, so a true value from an earlier launch does not
		// survive if this run's check fails or finds nothing newer.
		userInfo.edit().putBoolean("isUpdate", false).commit();
		
		// The handler is created on the main thread, so messages sent from the worker in
		// updateMyApp are handled on the UI thread; it has to be assigned before updateMyApp
		// starts.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CommonUtil.ERROR_NETWORK_FINISH:	//发送不正常，检查网络
				case CommonUtil.ERROR_OTHERS_FINISH:	//服务器出状况
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					break;
				case CommonUtil.GET_APP_UPDATE_INFO_FINISH:		//服务器正常回复后，
					// 解析数据
					strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						// If the IsOK key is missing, nothing is stored and the reply is ignored.
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								if(jsonObject.isNull("Value")) 
									break;
								JSONObject tempJson = jsonObject.getJSONObject("Value");
								newVerCode = tempJson.getInt("verCode");					
								newVerName = tempJson.getString("verName");
								newDesc =  tempJson.getString("verDesc");
								newUrl = tempJson.getString("verUrl");			
								int old = UniComm.getVerCode(mContext);
								// For example, server verCode 5 against an installed code of 4
								// sets isUpdate to true and saves the version details; an equal or
								// lower code leaves isUpdate false.
								if(newVerCode>old) {
									SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
									userInfo.edit().putBoolean("isUpdate", true).commit();
									userInfo.edit().putInt("verCode", newVerCode).commit();
									userInfo.edit().putString("verName", newVerName).commit();
									userInfo.edit().putString("verDesc", newDesc).commit();
									userInfo.edit().putString("verUrl", newUrl).commit();
								}
								else {
									SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
									userInfo.edit().putBoolean("isUpdate", false).commit();									
								}
								
							} else {
								if(!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG,strError);
									}
								} 
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;					
				}
			}
		};
		
		// The offline branch returns after showing its dialog, so pressing its button, which exits
		// the app, is the only way out of this screen.
		Boolean con = UniComm.isConnected(this);
		if(!con) {		
			String strInfo = "网络连接失败，请检查您的网络情况!";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(strInfo);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ExitApplication.getInstance().exit();
						}
					});
			Dialog nDialog = builder.create();
			nDialog.show();
			return;
		}
		//检测更新
		updateMyApp();		
		
		// bShow defaults to true, which routes to the advertisement screen instead of the login or
		// main screen.
		bShow = userInfo.getBoolean("bShow", true);
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Each pass sleeps 100 ms, and the loop ends after 2000 ms counted or as soon
					// as active turns false.
					while (active && (waited < splashTime)) {
						sleep(100);
						// Time is counted only while active, but once active is false the loop
						// condition ends the wait anyway.
						if (active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					// navigation happens in finally
				} finally {
					// Navigation is in finally so an interrupted wait still leaves the splash
					// screen, unless the user has already left it with back.
					if (SplashActivity.this.isFinishing()) {
						// nothing opens
					} else if(bShow) {
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this,AdvertisementActivity.class);
						// The Page extra is set to "hide" for the advertisement screen.
						intent.putExtra("Page", "hide");
						SplashActivity.this.startActivity(intent);				
						SplashActivity.this.finish();
						SplashActivity.this
							.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);					
					}
					else {
						SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
						Boolean bLogin = userInfo.getBoolean("bLogin", false);
						Boolean bFrist = userInfo.getBoolean("bFrist", false);
						// For example, bLogin true with bFrist false still opens login and sets
						// bFrist, so the next launch with the login flag still set goes straight
						// to the main screen.
						if(!bLogin || !bFrist)
						{
							userInfo.edit().putBoolean("bFrist", true).commit();
							Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
							SplashActivity.this.startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							// The main screen opens on tab 0.
							intent.putExtra("tab", 0);	
							SplashActivity.this.startActivity(intent);
						}
						SplashActivity.this.finish();
						SplashActivity.this
							.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);					
					}					
				}
			}
		};
		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Any touch-down ends the splash wait; returning true consumes every touch event on
			// this screen.
			active = false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Makes the version request off the main thread and always finishes by posting exactly one
	 * message to mHandler: a network error, another error, or the raw reply for parsing.
	 */
	protected void updateMyApp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The connectivity check inside the thread runs only when CommonUtil.bCheckNetwork
				// is set.
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(SplashActivity.this);
					if(!con) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					} 					
				}	
				mRet = 0;
				String mod = "AppVersion/GetVerifyCode";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				// The appId parameter comes from CommonUtil.mAppId, not from this class's static
				// mAppId.
				paramsList.add(new BasicNameValuePair("appId",
						Integer.toString(CommonUtil.mAppId)));
				UniComm uniComm = new UniComm();
				mRet =  uniComm.sendDataToServerUsePost(mod,
						paramsList);
				if (mRet == 0) {
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						// A reply without IsOK leaves mRet at 0, so it is still forwarded, and the
						// handler then finds no IsOK and stores nothing.
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "";
							} else {
								mRet = 1;
								g_strRetMsg = "";
								if(!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG,strError);										
									}
									g_strRetMsg = strError;
								} 
							} 
						}
					} catch (JSONException e) {
						mRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else if (mRet == 3) {
					// Code 3 does not return here; it falls through to the final dispatch, which
					// sends ERROR_OTHERS_FINISH with this message.
					g_strRetMsg = getString(R.string.text_tv_error_1);
				} 
				else {
					// Every code other than 0 or 3 is reported right away and the method returns.
					if (CommonUtil.bLogError) {
						Log.e(TAG + "错误：" + "nRet=", Integer.toString(mRet));
					}
					g_strRetMsg = "查询失败:"
							+ "网络不给力，请到网络信号给力的地方尝试";
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
				// By this point mRet is 0 (forward the reply) or 1 or 3 (report the stored error
				// text).
				if (mRet == 0) {
					Message msg = new Message();
					msg.what = CommonUtil.GET_APP_UPDATE_INFO_FINISH;
					msg.obj = uniComm.mHttpResponse;
					mHandler.sendMessage(msg);
				} 
				else {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}  
	
	/**
	 * Shows a dialog with the installed version name; its OK button only dismisses it.
	 */
	public void notNewVersionUpdate() {
		String verName = UniComm.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前软件已是最新版本(");
		sb.append(verName);
		sb.append(")");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString()) 
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}	
	
	/**
	 * Builds the update prompt from the installed version name and the static fields mHandler
	 * filled in; if it runs before a successful reply has been handled, those fields still hold
	 * their initial empty values.
	 */
	public void doNewVersionUpdate() {
		String verName = UniComm.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append("\n");
		sb.append("发现新版本：");
		sb.append(newVerName);
		sb.append("\n");
		sb.append("更新内容：");
		sb.append(newDesc);		
		sb.append("\n是否更新?");
		String  strUpdate =  sb.toString();
		String  strUrl = newUrl;
		SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// The "page" preference is set to "true" before the prompt and download URL are handed to
		// UpdateManager.
		userInfo.edit().putString("page", "true").commit();
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo(this, strUpdate, strUrl);		
	}
	
}
