/*
 * The Save button copies the three fields into the str* fields and checks them in order. When all
 * are filled, it disables itself and starts setAuthentication on a worker thread, which reads
 * those same fields. The Handler re-enables the button on any reply. On success it stores the car
 * type in user_info, opens UserSignResultActivity with tab 2 and closes this screen.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 实名认证：姓名、身份证号和车型提交到 User/SetAuthentication，之后由 UserSignResultActivity 显示审核状态。
 */
public class UserSignActivity extends CommActionBarActivity {
	private Context mContext;
	private Handler mHandler;
	private Button btnSave;
	/**
	 * These are written on the main thread at click time and read later by the worker thread and
	 * the Handler, so they hold the values of the latest submission.
	 */
	private String strName, strIdCard, strCarType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;

		final EditText etName = (EditText) findViewById(R.id.etName);
		final EditText etIdCard = (EditText) findViewById(R.id.etIdCard);
		final EditText etCarType = (EditText) findViewById(R.id.etCarType);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strName = etName.getText().toString();
				strIdCard = etIdCard.getText().toString();
				strCarType = etCarType.getText().toString();
				// Only the first empty field is reported and focused. For example, a blank name
				// and a blank ID card produce only the name toast.
				if (CommFunction.isEmpty(strName)) {
					Toast.makeText(mContext, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
					etName.requestFocus();
				} else if (CommFunction.isEmpty(strIdCard)) {
					Toast.makeText(mContext, "请输入您的身份证号码", Toast.LENGTH_SHORT).show();
					etIdCard.requestFocus();
				} else if (CommFunction.isEmpty(strCarType)) {
					Toast.makeText(mContext, "请输入您的车型", Toast.LENGTH_SHORT).show();
					etCarType.requestFocus();
				} else {
					// Blocking further taps keeps a second request from starting while one is
					// pending. The Handler unblocks the button whatever the outcome.
					btnSave.setClickable(false);
					setAuthentication();
				}
			}
		});

		// 11: 出错（obj 为提示）, 112: 提交成功
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				btnSave.setClickable(true);
				if (msg.what == CommonUtil.USER_SET_AUTHENTICATION_FINISH) {
					// The car type is saved only after the server accepts it, so the profile
					// screen then shows the submitted value.
					getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("car_type", strCarType).commit();
					Intent intent = new Intent(mContext, UserSignResultActivity.class);
					intent.putExtra("tab", 2);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void setAuthentication() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("name", strName));
				paramsList.add(new BasicNameValuePair("idcard", strIdCard));
				paramsList.add(new BasicNameValuePair("car_type", strCarType));
				UniComm uniComm = new UniComm();
				String strValue = uniComm.getValue(mContext, "User/SetAuthentication", paramsList, true);
				// Success carries no obj. A null reply sends the error text from uniComm.mError
				// instead.
				mHandler.sendMessage(strValue == null ? mHandler.obtainMessage(CommonUtil.ERROR_OTHERS_FINISH, uniComm.mError)
						: mHandler.obtainMessage(CommonUtil.USER_SET_AUTHENTICATION_FINISH));
			}
		}).start();
	}
}
