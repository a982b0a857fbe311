/*
 * Stand-in for the WeChat SDK (not served here; see README): the members that the app calls.
 * WeChat Pay is billing, so a pay request is answered unpaid unless a test calls
 * WXStandIn.setAnswerPaid(true), and only a paid one is told to the merchant's server; a share
 * keeps the last request, so a run can read it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
		// Always true without registering anything, whereas the SDK registers the app id with the
		// WeChat app.
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		sLastRequest = req;
		if (req instanceof PayReq) {
			if (sAnswerPaid) {
				notifyPaid(((PayReq) req).prepayId);
			}
			// WeChat returns a pay result to the app's wxapi.WXPayEntryActivity.
			Intent intent = new Intent();
			intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_ERR_CODE, sAnswerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		// Nothing reaches WeChat: a request other than a PayReq is only kept, and true is always
		// returned.
		return true;
	}

	/**
	 * As WeChat Pay does, tells the merchant's server which prepay id has been paid: the server that
	 * app.server names (this machine's stand-in). Waits for it, so the server knows before the app does.
	 */
	private static void notifyPaid(String prepayId) {
		Thread notify = new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("app.server") + "/xgkp/pay/notify")
						.openConnection();
				conn.setDoOutput(true);
				conn.getOutputStream().write(("prepayid=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
				conn.getResponseCode();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		notify.start();
		try {
			notify.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		// onResp gets a bare BaseResp carrying only errCode, where the SDK passes a typed response
		// such as PayResp.
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		handler.onResp(resp);
		return true;
	}
}
