/*
 * Stand-in for the WeChat SDK (not served here; see README): the members that the app calls.
 * WeChat Pay is billing, so a pay request is answered unpaid unless a test calls
 * WXStandIn.setAnswerPaid(true); a share keeps the last request, so a run can read it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
