/*
 * Stand-in for the WeChat SDK (not served here; see README): the members that the app calls.
 * WeChat Pay is billing, so a pay request is answered unpaid unless a test calls
 * WXStandIn.setAnswerPaid(true); a share keeps the last request, so a run can read it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXStandIn implements IWXAPI {
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static boolean sAnswerPaid = false;
	private static volatile BaseReq sLastRequest;
	private final Context mContext;

	WXStandIn(Context context) {
		mContext = context;
	}

	/** For tests only: whether pay requests are answered paid. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	public static BaseReq getLastRequest() {
		return sLastRequest;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		sLastRequest = req;
		if (req instanceof PayReq) {
			// WeChat returns a pay result to the app's wxapi.WXPayEntryActivity.
			Intent intent = new Intent();
			intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_ERR_CODE, sAnswerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		handler.onResp(resp);
		return true;
	}
}
