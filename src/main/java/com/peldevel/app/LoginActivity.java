/*
 * Login screen. The button checks that both fields are filled, disables itself and runs login() on
 * a worker thread. The worker posts the outcome to mHandler, and every message re-enables the
 * button. On success the handler writes the ticket, the credentials and the PROFILE_KEYS values
 * into user_info, sets bLogin and opens MainActivity on tab 0. The saved username and password are
 * prefilled when the save flag is set.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommonUtil;
import com.common.manage.UniComm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CommActionBarActivity {
	protected static final String TAG = "app__LoginActivity";
	//登录后保存到 user_info 的用户信息
	private static final String[] PROFILE_KEYS = { "name", "phone", "icon", "sex", "balance",
			"count_capture", "count_praise", "weixin_status", "identification_status", "work_status",
			"car_type", "star_level", "promotion_status", "count_partner", "referrer_phone",
			"referrer_url", "referrer_qrcode", "tags" };
	private Context mContext;
	private Handler mHandler = null;
	private EditText etUsername;
	private EditText etPassword;
	private CheckBox cbSave;
	private Button btnLogin;

	/**
	 * Captured on the main thread at click time and read by both the worker and the handler, so
	 * later edits to the fields change neither the request nor what is saved.
	 */
	private String mUsername;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		cbSave = (CheckBox) findViewById(R.id.cbSave);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		TextView tvForget = (TextView) findViewById(R.id.tvForget);

		// The same user_info store that UniComm reads the ticket from and the other screens keep
		// their flags in.
		final SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Prefilled only when save is true; a login with save unchecked stores an empty password,
		// so nothing stale is prefilled later.
		if (userInfo.getBoolean("save", false)) {
			cbSave.setChecked(true);
			etUsername.setText(userInfo.getString("username", ""));
			etPassword.setText(userInfo.getString("password", ""));
		}

		tvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ResetPasswordActivity.class));
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUsername = etUsername.getText().toString();
				mPassword = etPassword.getText().toString();
				if (mUsername.isEmpty()) {
					Toast.makeText(mContext, "请先输入手机号码", Toast.LENGTH_SHORT).show();
					etUsername.requestFocus();
					return;
				}
				if (mPassword.isEmpty()) {
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
					etPassword.requestFocus();
					return;
				}
				// Blocks repeat taps until the handler receives any result.
				btnLogin.setClickable(false);
				login();
			}
		});

		// Created on the main thread, so messages from login()'s worker run here and may touch
		// views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				btnLogin.setClickable(true);
				// 10: 无网络, 11: 登录失败, 102: 登录成功
				if ((msg.what == CommonUtil.ERROR_NETWORK_FINISH) || (msg.what == CommonUtil.ERROR_OTHERS_FINISH)) {
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.what == CommonUtil.USER_SET_LOGIN_FINISH) {
					JSONObject user = (JSONObject) msg.obj;
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putString("ticket", user.optString("ticket"));
					editor.putString("username", mUsername);
					// The password is kept only when save is checked; otherwise an empty string
					// replaces any earlier one.
					editor.putString("password", cbSave.isChecked() ? mPassword : "");
					editor.putBoolean("save", cbSave.isChecked());
					for (String key : PROFILE_KEYS) {
						// optString gives an empty string for keys missing from the answer, so old
						// values are overwritten as well.
						editor.putString(key, user.optString(key));
					}
					editor.putBoolean("bLogin", true);
					// Committed synchronously before MainActivity starts, so its pages read the
					// new ticket.
					editor.commit();

					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("tab", 0);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		};
	}

	protected void login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The network check runs only when CommonUtil.bCheckNetwork is on; otherwise a
				// missing network surfaces as UniComm's failure text.
				if (CommonUtil.bCheckNetwork && !UniComm.isConnected(mContext)) {
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = getString(R.string.text_tv_error_0);
					mHandler.sendMessage(msg);
					return;
				}
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("username", mUsername));
				paramsList.add(new BasicNameValuePair("pwd", mPassword));
				UniComm uniComm = new UniComm();
				// There is no ticket before login, so bTicket is false.
				String strValue = uniComm.getValue(mContext, "User/Login", paramsList, false);
				try {
					// A null value carries uniComm.mError as the text. A Value that is not a JSON
					// object throws here and becomes the parse-error message.
					msg.obj = strValue == null ? uniComm.mError : new JSONObject(strValue);
					msg.what = strValue == null ? 11 : CommonUtil.USER_SET_LOGIN_FINISH;
				} catch (JSONException e) {
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = getString(R.string.text_tv_error_3);
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
