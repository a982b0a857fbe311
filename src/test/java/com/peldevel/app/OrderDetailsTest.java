/*
 * Follows a grabbed order on the details screen through pickup, signing with the delivery code,
 * abandoning, calls and the map, and also covers the order list and the evaluation view. setUp
 * gives each test a fresh stub server with the courier logged in. The grabbed helper edits that
 * server's order JSON in place, so the screen loads the order as the courier's own. Other helpers
 * open the details screen, confirm the latest alert dialog and fill in the signing dialog, and
 * assertions read the same server JSON afterwards.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.peldevel.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		logIn(server);
	}

	/** Gives the order to the courier as a grab does. */
	private JsonObject grabbed(String id) throws Exception {
		// The object is the server's live record, so these edits, and any a caller adds to the
		// returned object, show up in what the screen loads.
		JsonObject order = server.order(id);
		order.addProperty("order_status", 6);
		order.addProperty("order_status_desc", "已抢单");
		order.addProperty("courier", "13800000000");
		// A capture time of now puts the order at the start of its five-minute pickup window.
		order.addProperty("captured_at", System.currentTimeMillis());
		return order;
	}

	/**
	 * Opens the details of the given order and waits until the text contains shows, because the
	 * order arrives from the server after the screen starts.
	 */
	private OrderDetailsActivity details(String id, String shows) {
		OrderDetailsActivity screen = open(OrderDetailsActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> text(screen).contains(shows));
		return screen;
	}

	/**
	 * Presses the positive button of whichever alert dialog was shown last.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void sign(OrderDetailsActivity screen, String code) {
		click(screen, "确认签收");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The signing dialog comes with "11" already filled in its SN field, before any code is
		// typed.
		assertEquals("11", ((EditText) dialog.findViewById(R.id.etSN)).getText().toString());
		((EditText) dialog.findViewById(R.id.etCode)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aGrabbedOrderIsPickedUpAndSignedWithItsCode() throws Exception {
		grabbed("1001");
		OrderDetailsActivity screen = details("1001", "您已抢单成功，请在5分钟内揽货。");
		assertTrue(text(screen), text(screen).contains("代收货款：0.0元\n运费：12.0元"));
		click(screen, "我要揽件");
		confirm();
		waitFor(() -> text(screen).contains("揽货成功，请您务必在60分钟内送达。"));
		// The 60-minute countdown replaces the 5-minute one.
		waitFor(() -> text(screen).contains("剩余: 00:59:"));

		sign(screen, "000000");
		waitFor(() -> "收货验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code "000000" is rejected and the screen moves on to a list opened at tab 1.
		// The order stays at status 7, picked up.
		assertEquals(1, follow().getIntent().getIntExtra("tab", -1));
		assertEquals(7, server.order("1001").get("order_status").getAsInt());

		OrderDetailsActivity again = details("1001", "揽货成功");
		sign(again, "123456");
		waitFor(() -> text(again).contains("所有客户均已签收，\n运费已转入您的账户余额"));
		// The correct code completes the delivery and adds the 12.0 carriage: 500.00 plus 12 gives
		// 512.00.
		assertEquals("512.00", server.userByName("13800000000").get("balance").getAsString());
	}

	@Test
	public void cashOnDeliveryBeyondTheBalanceOffersTopUp() throws Exception {
		grabbed("1002");
		ActivityController<OrderDetailsActivity> details = Robolectric
				.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("id", "1002")).setup();
		OrderDetailsActivity screen = details.get();
		waitFor(() -> text(screen).contains("您已抢单成功"));
		assertTrue(text(screen).contains("代收货款：800.0元\n运费：30.0元\n发货人打赏：5元"));
		click(screen, "我要揽件");
		confirm();
		// Order 1002 collects 800.0 on delivery, more than the 500 balance, so confirming the
		// pickup leads to the top-up screen instead.
		assertTrue(follow() instanceof MoneyInActivity);
		// Back from the top-up, the pickup can be tried again.
		details.pause().stop().restart().start().resume();
		assertTrue(screen.findViewById(R.id.btnOrderRecv).isClickable());
	}

	@Test
	public void theOrderListShowsTheCouriersOrdersAndTellsAReplyItCannotRead() throws Exception {
		grabbed("1001");
		OrderListActivity list = open(OrderListActivity.class, new Intent());
		waitFor(() -> rows(list).contains("解放路1号"));
		// The reply has no usable value. The first refresh's message is not shown, so a second
		// refresh is needed to see the parse-error toast; the sleep gives the first request time
		// to return.
		try (AutoCloseable reply = answering("{\"page\":0}")) {
			// The screen's first message is not shown as a toast, the next one is.
			list.onRefresh();
			Thread.sleep(500);
			waitFor(() -> true);
			list.onRefresh();
			waitFor(() -> "数据解析出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void withoutAShipperPhoneCodAndCarriageStillShow() throws Exception {
		// An empty shipper phone must not stop the money lines from showing.
		grabbed("1002").addProperty("from_phone", "");
		OrderDetailsActivity screen = details("1002", "您已抢单成功");
		assertTrue(text(screen), text(screen).contains("代收货款：800.0元\n运费：30.0元"));
	}

	@Test
	public void abandoningGivesTheOrderBack() throws Exception {
		grabbed("1001");
		OrderDetailsActivity screen = details("1001", "您已抢单成功");
		click(screen, "放弃揽件");
		confirm();
		// Abandoning lands on tab 0 and sets the order back to the paid, awaiting-pickup
		// description.
		assertEquals(0, follow().getIntent().getIntExtra("tab", -1));
		assertEquals("已支付_待接单", server.order("1001").get("order_status_desc").getAsString());
	}

	@Test
	public void callsTheShipperAndARecipientAndOpensTheMap() throws Exception {
		grabbed("1001");
		OrderDetailsActivity screen = details("1001", "您已抢单成功");
		for (int id : new int[] {R.id.imgTel, R.id.imgPhone1}) {
			View icon = screen.findViewById(id);
			Rect shown = new Rect();
			// Each icon must be fully on screen with a real width, neither clipped nor collapsed,
			// before it is clicked.
			assertTrue(icon.getGlobalVisibleRect(shown) && icon.getWidth() > 0 && shown.width() == icon.getWidth());
		}
		screen.findViewById(R.id.imgTel).performClick();
		assertEquals("tel:13900001111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.imgPhone1).performClick();
		assertEquals("tel:13700000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		click(screen, "定位");
		Activity map = follow();
		assertTrue(map instanceof OrderThreeActivity);
		assertEquals("1001", map.getIntent().getStringExtra("id"));
	}

	@Test
	public void anEvaluatedOrderShowsItsEvaluation() throws Exception {
		OrderDetailsActivity screen = details("1003", "发货人完成评价，点击查看评价");
		click(screen, "发货人完成评价，点击查看评价");
		Activity evaluation = follow();
		waitFor(() -> text(evaluation).contains("送得很快，态度很好"));
		assertTrue(text(evaluation), text(evaluation).contains("发货人级别：V3"));
	}
}
