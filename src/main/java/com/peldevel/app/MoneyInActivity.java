/*
 * Top-up screen. The button validates the amount and runs setMoneyIn on a worker. The worker sends
 * the amount with the stored ticket to Account/SetMoneyIn and posts either the error text or the
 * Gson-parsed MyMoneyInUnit to mHandler. The handler builds a PayReq from that unit and sends it
 * through msgApi. onResume reads the outcome from the "pay" entry in user_info and then resets it
 * to -1, so each result is acted on once.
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
import android.widget.EditText;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.MyMoneyInUnit;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 充值：金额提交到 Account/SetMoneyIn，应答作为微信支付请求发出；回到本界面时读取 pref "pay"。
 */
public class MoneyInActivity extends CommActionBarActivity {
	private Context mContext;
	private Handler mHandler;
	private EditText etAmount;
	private Button btnMoneyIn;
	private String strAmount;
	/**
	 * Tab extra from the opener, passed on to MoneyBalanceActivity after a successful payment.
	 */
	private int mTab = 0;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_in);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		mTab = getIntent().getIntExtra("tab", 0);
		// Clears any stale result so the first onResume shows no message.
		getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("pay", "-1").commit();

		etAmount = (EditText) findViewById(R.id.etAmount);
		btnMoneyIn = (Button) findViewById(R.id.btnMoneyIn);
		btnMoneyIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strAmount = etAmount.getText().toString();
				// Accepts digits with at most two decimals, above zero: 10.5 passes, while 10.555,
				// .5 and 0.00 are rejected. The regex runs first, so parseDouble never sees bad
				// text.
				if (CommFunction.isEmpty(strAmount) || !strAmount.matches("[0-9]+(\\.[0-9]{1,2})?")
						|| Double.parseDouble(strAmount) <= 0) {
					Toast.makeText(mContext, "提示：请填写充值金额", Toast.LENGTH_SHORT).show();
					etAmount.requestFocus();
					return;
				}
				// Disabled until the handler gets a result, which also blocks a second order.
				btnMoneyIn.setClickable(false);
				setMoneyIn();
			}
		});

		// 11: 出错（obj 为提示）, 303: 充值订单（MyMoneyInUnit）
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				btnMoneyIn.setClickable(true);
				// packageValue is fixed; the prepay id, nonce, timestamp and sign come from the
				// server answer.
				if (msg.what == CommonUtil.ACCOUNT_SET_MY_IN_FINISH) {
					MyMoneyInUnit unit = (MyMoneyInUnit) msg.obj;
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";
					req.partnerId = "YOUR_WECHAT_PARTNER_ID";
					req.prepayId = unit.getPrepayid();
					req.packageValue = "Sign=WXPay";
					req.nonceStr = unit.getNoncestr();
					req.timeStamp = unit.getTimestamp();
					req.sign = unit.getSign();
					msgApi.registerApp("YOUR_WECHAT_APP_ID");
					msgApi.sendReq(req);
				} else {
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Runs its checks before super.onResume. A success finishes this screen and opens the balance
	 * screen with the same tab.
	 */
	@Override
	protected void onResume() {
		// "pay": "-1" 无结果, "0" 成功, "1" 失败, "2" 取消
		SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String strPay = sp.getString("pay", "-1");
		if ("0".equals(strPay)) {
			Toast.makeText(mContext, "恭喜您，充值成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, MoneyBalanceActivity.class);
			intent.putExtra("tab", mTab);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("1".equals(strPay)) {
			Toast.makeText(mContext, "很抱歉，充值失败", Toast.LENGTH_SHORT).show();
		} else if ("2".equals(strPay)) {
			Toast.makeText(mContext, "您取消了充值", Toast.LENGTH_SHORT).show();
		}
		// Reset after every read, so coming back again does not repeat the message.
		sp.edit().putString("pay", "-1").commit();
		super.onResume();
	}

	private void setMoneyIn() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("amount", strAmount));
				UniComm uniComm = new UniComm();
				String strValue = uniComm.getValue(mContext, "Account/SetMoneyIn", paramsList, true);
				// An error carries uniComm.mError as the toast text; a success carries the parsed
				// unit, which the handler casts back to MyMoneyInUnit.
				Message msg = strValue == null ? mHandler.obtainMessage(CommonUtil.ERROR_OTHERS_FINISH, uniComm.mError)
						: mHandler.obtainMessage(CommonUtil.ACCOUNT_SET_MY_IN_FINISH, new Gson().fromJson(strValue, MyMoneyInUnit.class));
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
