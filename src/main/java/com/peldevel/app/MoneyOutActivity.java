/*
 * Shows a withdrawal form and sends a withdrawal request once the user's input passes local
 * checks. onCreate takes the passed balance, subtracts 200 and rounds it to get the limit dCash,
 * wires the button, builds mHandler and only then starts getUserInfo. getUserInfo and
 * setMyMoneyOut each run a POST on a background thread and report back to mHandler with a message
 * code. On the main thread the handler shows toasts, keeps the fetched UserInfoUnit, or opens
 * MoneyBalanceActivity after a successful request. The request is sent only when the fetched
 * user's weixin_status parses to 1.
 */
package com.peldevel.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.UserInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyOutActivity extends CommActionBarActivity{
	protected static final String TAG = "zhuang__" + MoneyOutActivity.class.getSimpleName();
	private Context mContext;
	private Handler mHandler = null;		// 消息处理器
	/**
	 * Static, so every instance shares it. Each worker thread clears it on start and fills it
	 * before posting. The ACCOUNT_SET_MY_OUT_FINISH branch of mHandler shows this field rather
	 * than msg.obj.
	 */
	private static String g_strRetMsg = "";	// 返回信息
	private TextView tvCash;
	private EditText etName, etPhone;
	private EditText etAccountName, etBank, etCardNumber;
	private EditText etCash;
	private Button btnMoneyOut;
	/**
	 * Set from the amount box on each click and read later by setMyMoneyOut's thread as the
	 * "amount" parameter, so the server receives the typed text unchanged.
	 */
	private String strCash;
	private String strName, strPhone;
	private String strAccountName, strBank, strCardNumber;
	/**
	 * The withdrawable limit: the passed balance minus 200, rounded to at most two decimals.
	 * Amounts must be strictly below it.
	 */
	private double dCash = 0.00;
	/**
	 * Stays null until a USER_GET_INFO_FINISH message arrives. While it is null the click handler
	 * refuses to withdraw.
	 */
	private UserInfoUnit mUserInfoUnit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_out);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		
		//获取Intent
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();        
        // A missing "cash" extra falls back to "0", which becomes -200 below and selects the
        // insufficient-balance hint.
        String strBalance = bundle.getString("cash", "0");
        dCash = Double.parseDouble(strBalance);
        // 200 is held back from the balance. For example, "500" gives a limit of 300.0, and "150"
        // gives -50.0.
        dCash -= 200.0;
        String strDCash = Double.toString(dCash);
        
        BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(strDCash));
        DecimalFormat df =new DecimalFormat("#.00");
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(2);

        // Worked example: "1234.567" becomes 1034.567, which formats as "1,034.57" with at most
        // two fraction digits, in US form whatever the device's locale. The grouping commas are
        // then stripped so parseDouble can read it back as 1034.57.
        String strFormatted = nf.format(Double.parseDouble(strDCash));
        strFormatted = strFormatted.replace(",", "");  //将分割符号去掉，保持与原始的值一致
        dCash = Double.parseDouble(strFormatted);
        if(CommonUtil.bLog){
        	Log.i(TAG, Double.toString(dCash));
        }
        
        tvCash = (TextView)findViewById(R.id.tvCash);
        etName = (EditText)findViewById(R.id.etName);
        etPhone = (EditText)findViewById(R.id.etPhone);
        etAccountName = (EditText)findViewById(R.id.etAccountName);
        etBank = (EditText)findViewById(R.id.etBank);
        etCardNumber = (EditText)findViewById(R.id.etCardNumber);
        etCash = (EditText)findViewById(R.id.etCash);
        btnMoneyOut = (Button)findViewById(R.id.btnMoneyOut);
        
        tvCash.setTextColor(Color.RED);
        // Zero or a negative value means the balance was 200 or less.
        if(dCash <= 0.00){
        	tvCash.setText("提示：您的可用余额不足，无法提现。");
        	btnMoneyOut.setClickable(false);
        }else{
        	tvCash.setText("提示：您的可用余额为" + Double.toString(dCash) + "元，提现金额要小于可用余额。");
        	btnMoneyOut.setClickable(true);
        }
        
        
        // 提现按钮
        btnMoneyOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in the field, not a local, because the worker thread started by
				// setMyMoneyOut reads it after this handler returns.
				strCash = etCash.getText().toString();				
				if (CommFunction.isEmpty(strCash)) {
					Toast.makeText(mContext, "提示：请填写提现金额", Toast.LENGTH_SHORT).show();
					etCash.requestFocus();
				} else {
					double cash = Double.parseDouble(strCash);
					// The amount must stay below dCash, as the hint says.
					if (cash >= dCash) {
						Toast.makeText(mContext,
								"提示：提现的金额要小于可用余额",
								Toast.LENGTH_SHORT).show();
						etCash.requestFocus();
					} else {
						// Reached when the user taps before getUserInfo has answered, or after it
						// failed or returned no Value.
						if (mUserInfoUnit == null) {
							Toast.makeText(mContext, "无法获取用户认证信息",
									Toast.LENGTH_SHORT).show();
						} else {
							// An empty status skips the whole switch, so nothing is shown. Status
							// 1 sends the request; 0 and 2 show a toast; any other number shows
							// nothing here but still opens the dialog below.
							String temp = mUserInfoUnit.getWeixin_status();
							if (CommFunction.isNotEmpty(temp)) {
								int nTemp = Integer.parseInt(temp);								
								switch (nTemp) {
								case 0:
									String strMsg = "微信未认证，无法提现";
									Toast.makeText(mContext, strMsg,
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									// Re-enabled by mHandler on every error or success message
									// that follows the request.
									btnMoneyOut.setClickable(false);	// 按钮不可操作														
									// 取消键盘的消息循环
									{
										// Toggles the soft keyboard with HIDE_NOT_ALWAYS so it
										// closes before the request runs.
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);																							
									}	

									setMyMoneyOut();
									break;
								case 2:
									strMsg = "微信认证失败";
									Toast.makeText(mContext, strMsg,
											Toast.LENGTH_SHORT).show();	
									break;
								default:
									break;
								}
								// For 0, 2 or any unlisted status, a dialog follows the toast and
								// offers to open UserAuthenticationNewActivity.
								if (nTemp != 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MoneyOutActivity.this);
									builder.setTitle("提示");
									builder.setMessage("您还没有进行微信认证，无法提现，\n是否打开微信认证界面?");
									builder.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															mContext,
															UserAuthenticationNewActivity.class);
													startActivity(intent);
													// Finishing here means Back from the authentication
													// screen does not return to this form.
													finish();

													overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
												}
											});
									builder.setNegativeButton("否",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
												}
											});
									// 创建
									Dialog dialog = builder.create();
									dialog.show();
								}
							}
						}
					}
				}
			}
		});
        
        // 设置消息处理器
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both error codes carry the text to show in msg.obj, and both unlock the button
				// for another try.
				if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					Toast.makeText(mContext, strRet,
							Toast.LENGTH_SHORT).show();
					btnMoneyOut.setClickable(true);						
				} else if (msg.what == CommonUtil.ACCOUNT_SET_MY_OUT_FINISH) {
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
					btnMoneyOut.setClickable(true);	
					// 跳转
					Intent intent = new Intent(mContext,
							MoneyBalanceActivity.class);
					// Tab 0 is passed as an extra to MoneyBalanceActivity.
					intent.putExtra("tab", 0);
					startActivity(intent);
					finish();

					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (msg.what == CommonUtil.USER_GET_INFO_FINISH) {
					// Storing the unit is what lets the click handler pass its null check. Status
					// 1 gives no toast here.
					UserInfoUnit unit = (UserInfoUnit) msg.obj;
					mUserInfoUnit = unit;
					String temp = unit.getWeixin_status();
					if (CommFunction.isNotEmpty(temp)) {
						String strMsg = "";
						switch (Integer.parseInt(temp)) {
						case 0:
							strMsg = "微信未认证，无法提现";
							Toast.makeText(mContext, strMsg,
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							strMsg = "微信认证失败";
							Toast.makeText(mContext, strMsg,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				}

			}
		};

        // 消息处理器就绪后再查询用户信息
        getUserInfo();
	}
	
	
	
	/**
	 * Returns true without inflating a menu, so no menu items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 处理选项中子项目的点击事件
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/******************************************************************************************************************
	 * 功能：跟网络交互访问
	 *****************************************************************************************************************/	
	/**
	 * 发送提现申请
	 */
	protected void setMyMoneyOut() {
		// The network call and response parsing run off the main thread. Results return only
		// through mHandler.
		new Thread(new Runnable() {
			@Override		
			public void run() {
				g_strRetMsg = "";
				// The connectivity check runs only when CommonUtil.bCheckNetwork is set. Otherwise
				// the POST is tried directly.
				if(CommonUtil.bCheckNetwork){
					// 判断网络连接是否有效
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						// 网络不给力
						g_strRetMsg = getString(R.string.text_tv_error_0);
						
						// 定义消息，为其附加信息
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);	// 向线程队列发送消息
						return;
					}
				}

				// The login ticket from the "user_info" preferences is required. An empty one is
				// reported with the network-error code so the button unlocks.
				SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ticket = userInfo.getString("ticket", "");
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					// 定义消息，为其附加信息
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);	// 向线程队列发送消息
				} else {
					int nRet = 0;
					String mod = "Account/WithdrawDeposi";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>(); 
					paramsList.add(new BasicNameValuePair("ticket", ticket));	
					paramsList.add(new BasicNameValuePair("amount", strCash));	

					UniComm uniComm = new UniComm();
					// A return of 0 means the exchange completed and uniComm.mHttpResponse holds
					// the body. Any other value is handled in the else branch below.
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						String strRet = uniComm.mHttpResponse;	
						if(CommonUtil.bLog){
							Log.i(TAG, strRet);
						}
						
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(strRet);
							// If IsOK is absent or null, nRet stays 0 and the request is treated
							// as a success with an empty message.
							if (!jsonObject.isNull("IsOK")){
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if(bIsOK){
									g_strRetMsg = "发送提现申请成功";
									// With IsOK true, a Value of false turns the result into a
									// failure. An absent Value keeps the success.
									if (!jsonObject.isNull("Value")){
										boolean bValue = jsonObject.getBoolean("Value");
										if(bValue){
											g_strRetMsg = "发送提现申请成功";
											
										}else{
											nRet = 1;
											g_strRetMsg = "发送提现申请失败"; 
										}
									}									
								}else{
									nRet = 1;
									g_strRetMsg = "设置失败"; 
									// An ErrorMessage from the server replaces the fixed failure
									// text.
									if (!jsonObject.isNull("ErrorMessage")){
										String strError = jsonObject.getString("ErrorMessage");
										if(CommonUtil.bLog){
											Log.i(TAG, strError);
										}
										g_strRetMsg = strError;
									}
								}
							}
						} catch (JSONException e) {
							// A body that is not valid JSON counts as a failure with the error_3
							// text.
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);							
						}
					}else{  
						// A return of 3 sets the error_1 text and falls through to the final nRet
						// check, which posts ERROR_OTHERS_FINISH. Other non-zero codes post a
						// fixed message and return at once.
						if(nRet == 3){
							g_strRetMsg = getString(R.string.text_tv_error_1);							
						}else{
							if(CommonUtil.bLogError){
								Log.e(TAG+ "错误：nRet=", Integer.toString(nRet));	
							}
							g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
							// 定义消息，为其附加信息
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);	// 向线程队列发送消息
							return;
						}
					}
					
					// Exactly one message is posted per path: success carries the raw body, and
					// failure carries g_strRetMsg.
					if (nRet == 0) {
						// 定义消息，为其附加信息
						Message msg = new Message();
						msg.what = CommonUtil.ACCOUNT_SET_MY_OUT_FINISH;
						msg.obj = uniComm.mHttpResponse;
						mHandler.sendMessage(msg);	// 向线程队列发送消息
					} else {
						// 定义消息，为其附加信息
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);	// 向线程队列发送消息
					}
				}
			}
		}).start();
	}	
	
	/**
	 * 获取用户信息
	 */
	protected void getUserInfo() {
		// Follows the same connectivity, ticket and POST steps as setMyMoneyOut, but against
		// "User/GetUserInfo". Its only success message carries the parsed user object.
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";
				if (CommonUtil.bCheckNetwork) {
					// 判断网络连接是否有效
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						// 网络不给力
						g_strRetMsg = getString(R.string.text_tv_error_0);

						// 定义消息，为其附加信息
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg); // 向线程队列发送消息
						return;
					}
				}

				SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ticket = userInfo.getString("ticket", "");
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					// 定义消息，为其附加信息
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg); // 向线程队列发送消息
				} else {
					int nRet = 0;
					String mod = "User/GetUserInfo";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));

					UniComm uniComm = new UniComm();
					nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(strRet);
							if (!jsonObject.isNull("IsOK")) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									g_strRetMsg = "查询成功";

									// If Value is null, nRet stays 0 and no message is posted, so
									// mUserInfoUnit stays null and withdrawals are refused.
									if (!jsonObject.isNull("Value")) {
										String strValue = jsonObject.getString("Value");
										Gson gson = new Gson();
										Type type = new TypeToken<UserInfoUnit>() {
										}.getType();
										// Gson maps the Value JSON onto UserInfoUnit. The icon and
										// balance are then cached in the same preferences, and
										// commit writes them synchronously on this thread.
										UserInfoUnit unit = gson.fromJson(strValue, type);


										userInfo.edit().putString("icon", unit.getIcon()).commit();
										String strBalance = unit.getBalance();
										userInfo.edit().putString("balance", strBalance).commit();
										
										// 定义消息，为其附加用户信息
										Message msg = mHandler.obtainMessage(
												CommonUtil.USER_GET_INFO_FINISH, unit);
										mHandler.sendMessage(msg); // 向线程队列发送消息
									}

								} else {
									nRet = 1;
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
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} else {
						if (nRet == 3) {
							g_strRetMsg = getString(R.string.text_tv_error_1);
						} else {
							if (CommonUtil.bLogError) {
								Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
							}
							g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
							// 定义消息，为其附加信息
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg); // 向线程队列发送消息
							return;
						}
					}

					// Success was already posted inside the parse block, so this posts only
					// failures: IsOK false, bad JSON or a return of 3.
					if (nRet != 0) {
						// 定义消息，为其附加信息
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg); // 向线程队列发送消息
					} 
				}
			}
		}).start();
	}
}
