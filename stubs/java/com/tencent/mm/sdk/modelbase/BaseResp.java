/*
 * Stand-in for the WeChat SDK (not served here; see README): the members that the app calls.
 * WeChat Pay is billing, so a pay request is answered unpaid unless a test calls
 * WXStandIn.setAnswerPaid(true); a share keeps the last request, so a run can read it.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
