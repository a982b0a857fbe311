/*
 * Drives the courier's money screens under Robolectric against a stub API server: the balance, the
 * transaction list, withdrawal and top-up. setUp builds a fresh server for each test and logs the
 * courier in, so every assertion counts from the stub user's starting balance of 500.00. Tests
 * edit that user's JSON directly to steer what the screens fetch, then read the same JSON back to
 * confirm what the app sent.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.peldevel.stub.ApiServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.peldevel.app.wxapi.WXPayEntryActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		logIn(server);
	}

	@Test
	public void balanceShowsRefreshesAndOpensTopUpWithdrawAndTransactions() throws Exception {
		MoneyBalanceActivity balance = open(MoneyBalanceActivity.class, new Intent());
		waitFor(() -> text(balance).contains("500.00元"));
		// Changing the stub balance after the first load proves that the refresh button fetches
		// again rather than reusing the first answer.
		server.userByName("13800000000").addProperty("balance", "650.00");
		click(balance, "刷新");
		waitFor(() -> text(balance).contains("650.00元"));
		click(balance, "充值");
		assertTrue(follow() instanceof MoneyInActivity);
		click(balance, "提现");
		// The withdraw screen receives the balance it was last shown, 650.00, as its "cash" extra.
		assertEquals("650.00", follow().getIntent().getStringExtra("cash"));
		click(balance, "交易明细");
		assertTrue(follow() instanceof MoneyListActivity);
	}

	@Test
	public void transactionsShowIncomeAndOutgoingsInPages() throws Exception {
		MoneyListActivity list = open(MoneyListActivity.class, new Intent());
		waitFor(() -> rows(list).contains("时间:2026-05-08 10:00:00"));
		assertTrue(rows(list), rows(list).contains("订单运费\n+15.0元\n时间:2026-05-12 10:00:00"));
		assertTrue(rows(list).contains("提现\n-100.0元"));
		// Only the first page is loaded, so an entry older than that page's last row must not
		// appear yet.
		assertFalse(rows(list).contains("2026-05-07"));
		assertEquals(0, firstShown(list));
		click(list, "提现");
		assertEquals("500.00", follow().getIntent().getStringExtra("cash"));
		// Loading the next page brings in the older withdrawal of 50.0.
		more(list);
		waitFor(() -> rows(list).contains("-50.0元"));
	}

	@Test
	public void withdrawWithinTheUsableBalanceLowersIt() throws Exception {
		MoneyOutActivity out = open(MoneyOutActivity.class, new Intent().putExtra("cash", "500.00"));
		// Given 500.00, the screen offers only 300.0 as usable, so 200 is held back; 300.01 is
		// just over that and must be refused.
		assertTrue(text(out).contains("提示：您的可用余额为300.0元"));
		type(out, R.id.etCash, "300.01");
		click(out, "提现");
		assertEquals("提示：提现的金额要小于可用余额", ShadowToast.getTextOfLatestToast());
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as its decimal separator. 1234.567 less the same 200 is
		// 1034.567, and the screen must still show 1034.57 with a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			MoneyOutActivity german = open(MoneyOutActivity.class, new Intent().putExtra("cash", "1234.567"));
			assertTrue(text(german), text(german).contains("可用余额为1034.57元"));
		} finally {
			// Restoring the default here keeps the German locale from leaking into later tests in
			// the same JVM.
			Locale.setDefault(locale);
		}

		type(out, R.id.etCash, "120");
		// Until the courier's WeChat state has come, the screen refuses with a toast.
		waitFor(() -> {
			// Each pass clears the toasts first, so the count reflects only the latest click; the
			// loop ends on the first click that shows no toast.
			ShadowToast.reset();
			out.findViewById(R.id.btnMoneyOut).performClick();
			return ShadowToast.shownToastCount() == 0;
		});
		assertTrue(follow() instanceof MoneyBalanceActivity);
		// 500.00 minus the 120 withdrawn leaves 380.00 on the server.
		assertEquals("380.00", server.userByName("13800000000").get("balance").getAsString());
		assertEquals("提现", server.userByName("13800000000").getAsJsonArray("money").get(0).getAsJsonObject()
				.get("title").getAsString());
	}

	@Test
	public void withoutWeChatAuthenticationWithdrawOffersIt() throws Exception {
		// A status of "0" makes the screen report the courier as unauthenticated when it opens,
		// and answer a withdrawal with a dialog.
		server.userByName("13800000000").addProperty("weixin_status", "0");
		MoneyOutActivity out = open(MoneyOutActivity.class, new Intent().putExtra("cash", "500.00"));
		waitFor(() -> "微信未认证，无法提现".equals(ShadowToast.getTextOfLatestToast()));
		type(out, R.id.etCash, "100");
		click(out, "提现");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(follow() instanceof UserAuthenticationNewActivity);
	}

	@Test
	public void topUpSendsThePayRequestAndOnlyAPaidAnswerAddsToTheBalance() throws Exception {
		// The controller is kept so the test can pause and resume the screen, which is when the
		// screen reports the payment result.
		ActivityController<MoneyInActivity> screen = Robolectric.buildActivity(MoneyInActivity.class, new Intent()).setup();
		type(screen.get(), R.id.etAmount, "50");
		click(screen.get(), "微信支付充值");
		assertTrue(follow() instanceof WXPayEntryActivity);
		PayReq req = (PayReq) WXStandIn.getLastRequest();
		assertTrue(req.prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", req.packageValue);
		// With no paid answer yet, the resume reports failure and the balance stays at 500.0.
		screen.pause().resume();
		assertEquals("很抱歉，充值失败", ShadowToast.getTextOfLatestToast());
		assertEquals(500.0, server.userByName("13800000000").get("balance").getAsDouble(), 0);

		WXStandIn.setAnswerPaid(true);
		try {
			click(screen.get(), "微信支付充值");
			follow();
		} finally {
			WXStandIn.setAnswerPaid(false);
		}
		screen.pause().resume();
		assertEquals("恭喜您，充值成功", ShadowToast.getTextOfLatestToast());
		MoneyBalanceActivity balance = (MoneyBalanceActivity) follow();
		// 500 plus the 50 paid gives 550.00, and the newest money entry is recorded as income.
		waitFor(() -> text(balance).contains("550.00元"));
		assertEquals("收入", server.userByName("13800000000").getAsJsonArray("money").get(0).getAsJsonObject()
				.get("type").getAsString());
	}
}
