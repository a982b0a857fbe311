/*
 * Fetches the courier's WeChat authentication record on a worker thread, sending no parameters,
 * and posts it to a Handler on the main thread. The Handler maps the numeric status to a label
 * from STATUS or toasts the error text. The Handler is built before the thread starts, so the post
 * always has a target.
 */
package com.peldevel.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.UserWeiXinAuthenticationUnit;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 微信认证结果：显示 User/GetWeiXinAuthentication 的认证状态。
 */
public class UserAuthenticationResultActivity extends CommActionBarActivity {
	//0 未认证，1 认证成功，2 认证失败，3 审核中
	private static final String[] STATUS = { "未认证", "认证成功", "认证失败，请重新认证", "认证审核中，请稍候..." };
	private Context mContext;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_authentication_result);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		final TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == CommonUtil.USER_GET_WEIXIN_AUTHENTICATION_FINISH) {
					// The status string is parsed to an int and used directly as the index into
					// STATUS, so "3" shows the under-review text.
					int nStatus = Integer.parseInt(((UserWeiXinAuthenticationUnit) msg.obj).getStatus());
					tvStatus.setText("微信认证：" + STATUS[nStatus]);
				} else {
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				UniComm uniComm = new UniComm();
				String strValue = uniComm.getValue(mContext, "User/GetWeiXinAuthentication", new ArrayList<>(), true);
				// A null reply means failure, with the reason in uniComm.mError. Otherwise the
				// JSON is parsed into a UserWeiXinAuthenticationUnit.
				mHandler.sendMessage(strValue == null ? mHandler.obtainMessage(CommonUtil.ERROR_OTHERS_FINISH, uniComm.mError)
						: mHandler.obtainMessage(CommonUtil.USER_GET_WEIXIN_AUTHENTICATION_FINISH,
								new Gson().fromJson(strValue, UserWeiXinAuthenticationUnit.class)));
			}
		}).start();
	}
}
