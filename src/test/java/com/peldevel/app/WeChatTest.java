/*
 * Tests WeChat authentication and sharing against ApiServer and WXStandIn, and setUp logs in
 * before each test. UserAuthenticationNewActivity starts WXPayEntryActivity with a PayReq. Pausing
 * and resuming the authentication screen makes it read the pay answer that WXStandIn gives, which
 * is unpaid unless setAnswerPaid(true) is called. tearDown sets that static answer back to unpaid,
 * so a paid answer cannot reach later tests. The sharing test reads the last request that
 * WXStandIn kept to check the scene and the page sent.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.peldevel.app.wxapi.WXPayEntryActivity;
import com.peldevel.stub.ApiServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		logIn(server);
	}

	@After
	public void tearDown() {
		WXStandIn.setAnswerPaid(false);
	}

	@Test
	public void authenticationChecksAccountAndNameAndAnUnpaidAnswerChangesNothing() throws Exception {
		// weixin_status 0 keeps the authentication screen open for input, rather than going
		// straight on to the result as it does during review.
		server.userByName("13800000000").addProperty("weixin_status", "0");
		ActivityController<UserAuthenticationNewActivity> screen = Robolectric
				.buildActivity(UserAuthenticationNewActivity.class, new Intent()).setup();
		click(screen.get(), "提交认证");
		// Submitting with the account empty is refused with a toast.
		assertEquals("请输入您的微信账号", ShadowToast.getTextOfLatestToast());
		type(screen.get(), R.id.etAccount, "zhang_wx");
		type(screen.get(), R.id.etName, "张小哥");
		click(screen.get(), "提交认证");
		assertTrue(follow() instanceof WXPayEntryActivity);
		// WXStandIn keeps the last request it was sent, here the PayReq that the app built.
		assertTrue(((PayReq) WXStandIn.getLastRequest()).prepayId.startsWith("wx"));
		// Resuming is when the screen reads the pay answer. An unpaid answer gives the failure
		// toast and leaves the server's user with status 0 and no weixin_account.
		screen.pause().resume();
		assertEquals("很抱歉，微信认证申请失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.userByName("13800000000").get("weixin_status").getAsString());
		assertFalse(server.userByName("13800000000").has("weixin_account"));
	}

	@Test
	public void aPaidAnswerPutsTheAuthenticationInReviewAndReturnsToTheMainScreen() throws Exception {
		WXStandIn.setAnswerPaid(true);
		server.userByName("13800000000").addProperty("weixin_status", "0");
		ActivityController<UserAuthenticationNewActivity> screen = Robolectric
				.buildActivity(UserAuthenticationNewActivity.class, new Intent()).setup();
		type(screen.get(), R.id.etAccount, "zhang_wx");
		type(screen.get(), R.id.etName, "张小哥");
		click(screen.get(), "提交认证");
		// This follow consumes the WXPayEntryActivity start, so the next follow sees the screen
		// opened after payment.
		follow();
		screen.pause().resume();
		// A paid answer starts a screen with the tab extra set to 2, and the server then holds the
		// submitted account.
		assertEquals(2, follow().getIntent().getIntExtra("tab", -1));
		assertEquals("zhang_wx", server.userByName("13800000000").get("weixin_account").getAsString());

		UserAuthenticationResultActivity result = open(UserAuthenticationResultActivity.class, new Intent());
		// The result screen loads its status from the server, so the test waits for the text
		// rather than reading it at once.
		waitFor(() -> text(result).contains("微信认证：认证审核中，请稍候..."));
		// In review, the authentication screen goes straight on to the result.
		open(UserAuthenticationNewActivity.class, new Intent());
		assertTrue(follow() instanceof UserAuthenticationResultActivity);
	}

	@Test
	public void shareShowsTheQrCodeAndSendsTheReferralPage() throws Exception {
		ShareNewActivity share = open(ShareNewActivity.class, new Intent());
		ImageView qr = (ImageView) share.findViewById(R.id.imgPhoto);
		// The wait ends only when a bitmap 32 pixels wide is shown, not when any other drawable,
		// such as a placeholder, is set.
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 32);
		click(share, "分享给微信好友");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXStandIn.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The page sent is the user's referrer_url from the server.
		assertEquals(server.userByName("13800000000").get("referrer_url").getAsString(),
				((com.tencent.mm.sdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
		click(share, "分享到朋友圈");
		// The second button sends to the timeline scene instead of a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXStandIn.getLastRequest()).scene);
	}
}
