/*
 * Stand-in for the WeChat SDK (not served here; see README): the members that the app calls.
 * WeChat Pay is billing, so a pay request is answered unpaid unless a test calls
 * WXStandIn.setAnswerPaid(true); a share keeps the last request, so a run can read it.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
