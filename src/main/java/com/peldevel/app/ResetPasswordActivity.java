/*
 * Drives a password reset in two steps: the user asks for an SMS verification code for an
 * 11-character phone number, then submits the number, the code, its serial number and a new
 * password. Both server calls run on new background threads (getCode, setPassword), which report
 * back by posting Messages to mHandler on the main thread; the handler updates fields, re-enables
 * buttons and, after a successful reset, opens LoginActivity. An SmsObserver registered in
 * onCreate re-reads the newest recent SMS whenever the SMS store changes, pulls a six-character
 * code out of it, and signals the handler to fill etCode. The m* input fields and g_strRetMsg are
 * shared state written by click handlers or worker threads and read later by the other side.
 */
package com.peldevel.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.manage.CommonUtil;
import com.common.manage.UniComm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends CommActionBarActivity {
	protected static final String TAG = "devtag__ResetPasswordActivity";
	/**
	 * Set in onCreate before any listener can fire; worker threads and the handler use it for
	 * toasts, preferences and the connectivity check.
	 */
	private static Context mContext;
	
	private EditText etUsername;
	private EditText etSN;
	private EditText etCode;
	private EditText etPassword;
	private ImageView imgPwd;

	private Button btnGetCode;
	private Button btnSet;
	
	/**
	 * These four are copied from the input fields when a button is clicked, and the worker threads
	 * read them later; the get-code reply also overwrites mSN.
	 */
	private String mUsername;
	private String mSN;
	private String mCode;
	private String mPassword;
	
	/**
	 * Message text built by a worker thread and handed to the handler as msg.obj; each request
	 * clears it to empty first.
	 */
	private static String g_strRetMsg="";
	
	/**
	 * Starts false to match the password field's initial hidden state; each eye click flips it.
	 */
	private boolean g_bShow = false;
	
	/**
	 * Created in onCreate with no Looper argument, so it binds to the main thread that runs
	 * onCreate and every handleMessage call runs there.
	 */
	private Handler mHandler =null;
	
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private SmsObserver smsObserver;
    
	//短信的内容
	private String strContent = "";
	//正则表达式(匹配内容6位字母或者数字的组合)
	private String patternCoder = "[a-zA-Z0-9]{6}";
	//小哥快跑
	private String strCompare = 
			"小哥快跑";
	//短信内容的URI
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    
    /**
     * Number of code requests so far, read from the "user_info" preference "count_sms" on each
     * get-code click.
     */
    private int nCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		ExitApplication.getInstance().addActivity(this);
		
	    mContext = this;
	    
	    etUsername = (EditText) findViewById(R.id.etUsername);
	    etSN = (EditText) findViewById(R.id.etSN);
	    etCode = (EditText) findViewById(R.id.etCode);
	    etPassword = (EditText) findViewById(R.id.etPassword);
	    imgPwd = (ImageView) findViewById(R.id.imgPwd);
	    
	    btnGetCode = (Button) findViewById(R.id.btnGetCode);
	    btnSet = (Button) findViewById(R.id.btnSet);

	    imgPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	g_bShow = !g_bShow;
            	if (g_bShow) {
            		imgPwd.setImageDrawable(getResources().getDrawable(R.drawable.pwd_eye_show));
            		etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
            	} else {
            		imgPwd.setImageDrawable(getResources().getDrawable(R.drawable.pwd_eye_hide));
            		etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            	}
            	
                // Forces the field to redraw with the new transformation method.
                etPassword.postInvalidate();
            }
        });
	    btnGetCode.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	mUsername = etUsername.getText().toString();
	        	if (mUsername.isEmpty()){
	        		Toast.makeText(mContext, "请先输入手机号码", Toast.LENGTH_SHORT).show();
	        		etUsername.requestFocus();
	        		return;
	        	}
	        	// Only the length is checked, so any 11 characters pass.
	        	if (mUsername.length() != 11) {
	        		Toast.makeText(mContext, "请先输入正确的手机号码", Toast.LENGTH_SHORT).show();
	        		etUsername.requestFocus();
	        		return;
	        	}
	        	
	            SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	            // A first-ever request reads the default 1. The check runs before the increment,
	            // so with a maximum of 5 the stored values 1 to 5 are allowed (five requests) and
	            // the sixth sees 6 and is refused. Nothing here resets the counter, and it
	            // persists across launches.
	            nCount = userInfo.getInt("count_sms",1);
	            if (nCount > CommonUtil.mCountSmsMax) {
	            	Toast.makeText(mContext, "你获取验证码已达最大次数，无法获取", Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            userInfo.edit().putInt("count_sms",nCount+1).commit();
	            
	        	// getCode returns at once; the countdown disables the button for
	        	// CommonUtil.mTimeCode milliseconds. If the request fails, the error branch of the
	        	// handler makes the button clickable again before the countdown ends.
	        	getCode();
	        	MyCount mc = new MyCount(CommonUtil.mTimeCode, 1000, btnGetCode);
	            mc.start();	        	
	        }
	    });
	    
	    btnSet.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	mUsername = etUsername.getText().toString();
	        	if (mUsername.isEmpty()){
	        		Toast.makeText(mContext, "请先输入手机号码", Toast.LENGTH_SHORT).show();
	        		etUsername.requestFocus();
	        		return;
	        	}
	        	if (mUsername.length() != 11) {
	        		Toast.makeText(mContext, "请先输入正确的手机号码", Toast.LENGTH_SHORT).show();
	        		etUsername.requestFocus();
	        		return;
	        	}
	        	
	        	// The code is checked before the serial number because the serial number is
	        	// normally filled in by the get-code reply.
	        	mCode = etCode.getText().toString();
	        	if (mCode.isEmpty()){
	        		Toast.makeText(mContext, "请先获取验证码", Toast.LENGTH_SHORT).show();
	        		return;
	        	}

	        	mSN = etSN.getText().toString();
	        	if (mSN.isEmpty()){
	        		Toast.makeText(mContext, "请先输入验证码对应的序号", Toast.LENGTH_SHORT).show();
	        		etSN.requestFocus();
	        		return;
	        	}
	        	
	        	mPassword = etPassword.getText().toString();
	        	if (mPassword.isEmpty()){
	        		Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
	        		etPassword.requestFocus();
	        		return;
	        	}
	        	// Bounds are inclusive: 6 and 20 characters pass, while 5 and 21 are rejected.
	        	if ((mPassword.length()<6) || (mPassword.length()>20)) {
	        		Toast.makeText(mContext, "密码长度在6-20位之间,请重新输入", Toast.LENGTH_SHORT).show(); 
	        		etPassword.requestFocus();
	        		return;
				}
	        	
	        	// Blocks repeat submissions until a result message reaches the handler, and every
	        	// branch that handles a result makes it clickable again.
	        	btnSet.setClickable(false);
	        	
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips keyboard visibility rather than forcing it hidden.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	        	setPassword();
	        }
	    });
	    
	    mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Sent by getSmsFromPhone after it has stored the extracted code in strContent.
				if (msg.what == CommonUtil.SEND_EMPTY_MESSAGE_FINISH) {
					if (CommonUtil.bLog) {
						Log.i(TAG,strContent);
					}
					
					etCode.setText(strContent);
					btnSet.setClickable(true);
				} else if ((msg.what == CommonUtil.ERROR_NETWORK_FINISH) || (msg.what == CommonUtil.ERROR_OTHERS_FINISH)) {
					// Both error kinds carry the display text in msg.obj.
					String strMsg = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG,strMsg);
					}
					Toast.makeText(mContext,strMsg, Toast.LENGTH_SHORT).show();
					
					btnGetCode.setClickable(true);
					btnSet.setClickable(true);
				} else if (msg.what == CommonUtil.USER_GET_CODE_FINISH) {
					btnSet.setClickable(true);
					
	        		String strRet=(String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG,strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								if (!jsonObject.isNull("Value")) {
									JSONObject tempJson = jsonObject.getJSONObject("Value");
									Log.i(TAG,tempJson.getString("sn"));
									Log.i(TAG,tempJson.getString("telephone"));
									
									mSN = tempJson.getString("sn");
									etSN.setText(mSN);
								}
							} else {
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									Log.i(TAG,strError);
								}
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == CommonUtil.USER_RESET_PASSWORD_FINISH) {
					btnSet.setClickable(true);
					
	        		String strRet=(String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG,strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								if (!jsonObject.isNull("Value")) {
									btnSet.setClickable(true);
									
						            SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
						            
						            // With "save" set, the stored username is replaced and the
						            // stored password is blanked, so the login screen does not
						            // reuse the old password.
						            boolean bSave = userInfo.getBoolean("save", false);
						            if (bSave) {
						            	userInfo.edit().putString("username", mUsername).commit(); 
						    			userInfo.edit().putString("password","").commit(); 
						            }
						            startActivity(new Intent(mContext, LoginActivity.class));
						            finish();						            
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
								}
							} else {
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									Log.i(TAG,strError);
									Toast.makeText(mContext, strError, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}};
			

			smsObserver = new SmsObserver(mContext, mHandler);
			//注册短信变化监听
			getContentResolver().registerContentObserver(SMS_INBOX, true,
			  smsObserver );
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // Stops the observer from calling back into this activity after it is destroyed.
        getContentResolver().unregisterContentObserver(smsObserver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so returning true shows an empty menu.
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
    	// super.onBackPressed finishes this activity, and LoginActivity is then started explicitly
    	// with the back-slide animation.
    	super.onBackPressed();

    	Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
		
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
    } 

    /**
     * Outcomes: transport 0 with IsOK true posts USER_GET_CODE_FINISH carrying the raw reply; IsOK
     * false or unparsable JSON sets nRet to 1 and posts ERROR_OTHERS_FINISH with the error text;
     * transport 3 gets its own message and falls through to the final ERROR_OTHERS_FINISH; any
     * other nonzero posts the weak-network text and returns early. No connection posts
     * ERROR_NETWORK_FINISH when the check is enabled.
     */
    protected void getCode(){
		new Thread(new Runnable(){
			
			@Override
			public void run() {
		    	g_strRetMsg = "";
		    	
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg=new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj=g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}				

				String mod = "VerifyCode/GetVerifyCode";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();  
				// The "type" value "1" is sent with the phone number as username.
				paramsList.add(new BasicNameValuePair("username", mUsername));
				paramsList.add(new BasicNameValuePair("type", "1"));
				
			    UniComm uniComm = new UniComm();
			    //使用post请求方法与服务器通信
		    	int nRet = uniComm.sendDataToServerUsePost(mod,paramsList);
		    	if (nRet == 0) {
		    		String strRet=uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG,strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "申请验证码成功，请等待短信...";
							} else {
								nRet = 1;
								g_strRetMsg = "申请验证码失败，请重新获取";
								
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG,strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					}catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
		    	} else {
					// Unlike other transport failures, 3 does not return here; it reaches the
					// final send with nRet still 3.
					if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG+"错误：nRet=", Integer.toString(nRet));
						}
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg=new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj=g_strRetMsg;
						mHandler.sendMessage(msg);
						
						return;					
					}
		    	}
		    	
		    	// At this point nRet is 0 only when the reply parsed and IsOK was true or absent.
		    	if (nRet == 0) {
					Message msg=new Message();
					msg.what = CommonUtil.USER_GET_CODE_FINISH;
					msg.obj=uniComm.mHttpResponse;
					mHandler.sendMessage(msg);					
		    	} else {
					Message msg=new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj=g_strRetMsg;
					mHandler.sendMessage(msg);
		    	}
		    } 
   	    }).start();
    }
    
    /**
     * Same flow and outcome mapping as getCode, but it posts to User/ResetPassword with username,
     * sn, code and pwd, and reports success as USER_RESET_PASSWORD_FINISH.
     */
    protected void setPassword(){
		new Thread(new Runnable(){
			
			@Override
			public void run() {
		    	g_strRetMsg = "";
		    	
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg=new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj=g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}				
				
				if (CommonUtil.bLog) {
					Log.i(TAG, mUsername +"--" + mSN + "--" + mCode);
				}				

				String mod = "User/ResetPassword";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();  
				paramsList.add(new BasicNameValuePair("username", mUsername));
				paramsList.add(new BasicNameValuePair("sn", mSN));
				paramsList.add(new BasicNameValuePair("code", mCode));
				paramsList.add(new BasicNameValuePair("pwd", mPassword));
				
			    UniComm uniComm = new UniComm();
			    //使用post请求方法与服务器通信
		    	int nRet = uniComm.sendDataToServerUsePost(mod,paramsList);
		    	if (nRet == 0) {
		    		String strRet=uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG,strRet);
					}
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "重置密码成功";
							} else {
								nRet = 1;
								g_strRetMsg = "重置密码失败，请重新尝试";
								
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG,strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					}catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
		    	} else {
					if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG+"错误：nRet=", Integer.toString(nRet));
						}
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg=new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj=g_strRetMsg;
						mHandler.sendMessage(msg);
						
						return;					
					}
		    	}
		    	
		    	if (nRet == 0) {
					Message msg=new Message();
					msg.what = CommonUtil.USER_RESET_PASSWORD_FINISH;
					msg.obj=uniComm.mHttpResponse;
					mHandler.sendMessage(msg);					
		    	} else {
					Message msg=new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj=g_strRetMsg;
					mHandler.sendMessage(msg);
		    	}
		    } 
   	    }).start();
    }
    
	/*******倒计时类***********/
	class MyCount extends CountDownTimer
	{
		/**
		 * Button whose label shows the remaining seconds and which stays unclickable until
		 * onFinish.
		 */
		Button btnCount;
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		 public MyCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);
			btnCount = btn;
			// Disables the button at construction, before start is called.
			btnCount.setClickable(false);
		}
		 @Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59,400 ms remaining displays 59.
				btnCount.setText("剩余:" + millisUntilFinished / 1000 + "秒");
		 }
		 @Override
			public void onFinish() {
				btnCount.setText("获取验证码");
				// Restores the label and makes the button clickable again when time runs out.
				btnCount.setClickable(true);
		 }
	}
    
    class SmsObserver extends ContentObserver { 
	     public SmsObserver(Context context, Handler handler) { 
	         super(handler);
	     }
	
	     @Override
	     public void onChange(boolean selfChange) {
	        super.onChange(selfChange);
	        // Each change notification anywhere under the SMS URI triggers a fresh query.
	        getSmsFromPhone();
	     }
    }
    
    /**
     * Looks only at the single newest SMS dated within the last ten minutes and extracts a code
     * from it when it contains strCompare.
     */
    public void getSmsFromPhone() { 
		   ContentResolver cr = getContentResolver(); 
		
		   String[] projection = new String[] { "body", "address", "person" };
		   
		   long now = System.currentTimeMillis();
		   // 只查询最近10分钟内的短信
		   String where = " date >  " + (now - 1000 * 60 * 10);
		
		   // Sorting by date descending puts the newest message in the first row, the only one
		   // read.
		   Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");// 按时间倒序排序短信数据库
		   
		   if (null == cur) { 
		      return; 
		   } 
		   // 只检查最新的一条短信
		   if (cur.moveToNext()) { 
		      String number = cur.getString(cur.getColumnIndex("address"));//手机号
		      String name = cur.getString(cur.getColumnIndex("person"));//联系人姓名列表
		      String body = cur.getString(cur.getColumnIndex("body"));  //短信内容
		      // Messages without the marker text are ignored. Otherwise find takes the first run
		      // of six letters or digits anywhere in the body, so a body containing "1234567"
		      // yields "123456".
		      int nPos = body.indexOf(strCompare);
			  if (nPos != -1) {
				  //正则表达式
				  Pattern pattern = Pattern.compile(patternCoder);
				  Matcher matcher = pattern.matcher(body);
				  if (matcher.find())
				  { 
					  // The code is passed through this field rather than in the message, and the
					  // handler reads it when it runs.
					  strContent = matcher.group();
					  //发送验证码通知UI线程
					  mHandler.sendEmptyMessage(CommonUtil.SEND_EMPTY_MESSAGE_FINISH);
				  }
			  }
		   } 
		   // Reached only for a non-null cursor; a null cursor returns earlier.
		   cur.close();
	}
}
