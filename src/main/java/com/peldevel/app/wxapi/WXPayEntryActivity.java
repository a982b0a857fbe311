/*
 * Opened with the payment SDK's result intent, it hands the intent to the SDK, which calls back
 * onResp on this object. It then finishes at once without showing anything.
 */
package com.peldevel.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的回调：把结果写入 pref "pay"（"0" 成功，"1" 失败，"2" 取消），由发起支付的界面在 onResume 读取。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every error code other than OK and user cancel counts as a failure.
		String pay = "1";
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			pay = "0";
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			pay = "2";
		}
		// commit writes synchronously, so the value is stored before this screen finishes.
		getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("pay", pay).commit();
	}
}
