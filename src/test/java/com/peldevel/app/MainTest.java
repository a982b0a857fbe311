/*
 * Tests MainActivity's four tabs against the local ApiServer after logIn. The open-orders tab is
 * checked for paging, countdown expiry and grabbing, and the courier's own orders tab for states
 * and details. The profile tab is checked for refresh and its links, and the more tab for ranks,
 * badges, links and logout. The tests also cover a tab passed in a new intent and remembered in
 * user_info as mainTab.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.unit.OrderUnit;
import com.peldevel.stub.ApiServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ApiServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * Logs in first, because a logged-out user is sent to login. It then builds MainActivity and
	 * runs it through to resumed with the given tab.
	 */
	private ActivityController<MainActivity> main(int tab) throws Exception {
		logIn(server);
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", tab)).setup();
	}

	/**
	 * Returns the view of the first attached fragment of the given class, and fails the test when
	 * there is none.
	 */
	private static View tab(MainActivity main, Class<?> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Taps the grab button of the first open order. */
	@Test
	public void openOrdersComeInPagesRefreshAndAGrabOpensTheDetails() throws Exception {
		// 1002 was posted 570 s ago and has 30 s left, so it drops out during the 40 s idle below
		// while the others stay.
		server.order("1002").addProperty("posted_at", System.currentTimeMillis() - 570_000);
		MainActivity main = main(0).get();
		View orders = tab(main, HomeCaptureFragment.class);
		// The first page holds five orders, and more(orders) loads the next page, bringing the
		// total to six.
		waitFor(() -> HomeCaptureFragment.listTab.size() == 5);
		assertTrue(rows(orders), rows(orders).contains("人民路88号\n解放路1号"));
		more(orders);
		waitFor(() -> HomeCaptureFragment.listTab.size() == 6);
		rows(orders);
		// Only 1002's countdown (30 s) ends, however often its row was bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(Arrays.asList("1001", "1004", "1005", "1006", "1007"),
				HomeCaptureFragment.listTab.stream().map(OrderUnit::getId).collect(Collectors.toList()));

		grabFirst(orders);
		Activity details = follow();
		assertEquals("1001", details.getIntent().getStringExtra("id"));
		// The server marks 1001 as taken with status 6, and the list reloads without it.
		assertEquals(6, server.order("1001").get("order_status").getAsInt());
		waitFor(() -> HomeCaptureFragment.listTab.size() == 5 && !rows(orders).contains("解放路1号"));
	}

	@Test
	public void anOrderTakenMeanwhileIsToldAndTheListReloads() throws Exception {
		View orders = tab(main(0).get(), HomeCaptureFragment.class);
		waitFor(() -> rows(orders).contains("解放路1号"));
		// Marking 1001 as taken on the server before the tap makes the grab fail with the
		// already-taken message.
		server.order("1001").addProperty("order_status", 6);
		server.order("1001").addProperty("order_status_desc", "已抢单");
		grabFirst(orders);
		waitFor(() -> "订单已经被抢".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> HomeCaptureFragment.listTab.size() == 5 && !rows(orders).contains("解放路1号"));

		// A grab answer that can't be read is told, and no details open.
		try (AutoCloseable reply = answering("{\"IsOK\":true}")) {
			grabFirst(orders);
			waitFor(() -> "数据解析出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aCourierWhoCannotGrabIsToldWhy() throws Exception {
		server.userByName("13800000000").addProperty("identification_status", "1");
		View orders = tab(main(0).get(), HomeCaptureFragment.class);
		waitFor(() -> rows(orders).contains("亲，您还未认证\n无法抢单"));
		grabFirst(orders);
		// An unverified courier's tap changes nothing, and 1001 stays at status 4.
		assertEquals(4, server.order("1001").get("order_status").getAsInt());

		server.userByName("13800000000").addProperty("identification_status", "2");
		// Giving 1002 status 7 with this courier makes it an unfinished order, which blocks
		// grabbing even for a verified courier.
		server.order("1002").addProperty("order_status", 7);
		server.order("1002").addProperty("order_status_desc", "配送中");
		server.order("1002").addProperty("courier", "13800000000");
		View orders2 = tab(main(0).get(), HomeCaptureFragment.class);
		waitFor(() -> rows(orders2).contains("亲，您还有未完成的订单\n无法抢单"));
	}

	@Test
	public void anOrdersReplyWithoutItsValueEndsTheWait() throws Exception {
		logIn(server);
		try (AutoCloseable reply = answering("{\"IsOK\":true}")) {
			// Tab 1 loads the courier's orders. With the unreadable reply, the loading dialog must
			// still be shown and then closed.
			Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 1)).setup();
			waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty()
					&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
	}

	@Test
	public void loggedOutTheOrdersTabOpensLogin() throws Exception {
		// Without logIn no ticket is stored, so MainActivity starts LoginActivity.
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		assertTrue(follow() instanceof LoginActivity);
	}

	@Test
	public void myOrdersShowTheirStateAndOpenTheDetails() throws Exception {
		MainActivity main = main(1).get();
		View mine = tab(main, HomeOrderFragment.class);
		waitFor(() -> HomeOrderFragment.listTab.size() == 2);
		assertTrue(rows(mine), rows(mine).contains("已评价"));
		assertTrue(rows(mine).contains("已签收"));
		((ListView) mine.findViewById(R.id.listTab)).performItemClick(null, 1, 1);
		assertEquals("1003", follow().getIntent().getStringExtra("id"));
	}

	@Test
	public void meShowsTheProfileRefreshesAndEveryRowOpensItsScreen() throws Exception {
		logIn(server);
		// The tab shows the profile kept at login at once, then loads it from the server.
		server.userByName("13800000000").addProperty("balance", "777.00");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("tab", 2)).setup();
		MainActivity main = controller.get();
		View me = tab(main, HomeMineFragment.class);
		waitFor(() -> text(me).contains("777.00元"));
		assertTrue(text(me), text(me).contains("张小哥\n抢单数：2个,  好评数：5个"));
		assertEquals("6", ((TextView) me.findViewById(R.id.tvPartnerNumber)).getText().toString());
		server.userByName("13800000000").addProperty("balance", "888.00");
		click(me, "刷新");
		waitFor(() -> text(me).contains("888.00元"));
		server.userByName("13800000000").addProperty("work_status", "1");
		// Backing out of SetWorkActivity starts MainActivity. That intent is passed to the
		// existing controller as a new intent, so the tab reloads the work status.
		Robolectric.buildActivity(SetWorkActivity.class).setup().get().onBackPressed();
		controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		waitFor(() -> text(me).contains("下班"));
		// The third star uses star1, the filled image, for this courier's level.
		assertEquals(R.drawable.star1, shadowOf(((android.widget.ImageView) me.findViewById(R.id.imgItemStarLevel3)).getDrawable()).getCreatedFromResId());

		// Each row pairs a clickable view with the screen it must start. getNextStartedActivity
		// returns the started screens one at a time, in order.
		Object[][] rows = { { R.id.img_home1, UserInfoActivity.class }, { R.id.layout_mine_1, MoneyBalanceActivity.class },
				{ R.id.layout_mine_2, UserAuthenticationResultActivity.class }, { R.id.layout_mine_3, UserSignResultActivity.class },
				{ R.id.layout_mine_4, SetWorkActivity.class }, { R.id.layout_mine_6, PromotionActivity.class },
				{ R.id.layout_mine_7, PartnerInfoActivity.class } };
		for (Object[] row : rows) {
			me.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void moreShowsRanksAndBadgesOpensItsRowsAndLogsOut() throws Exception {
		MainActivity main = main(3).get();
		View more = tab(main, HomeMoreFragment.class);
		// Waits for the weekly rank of 1 and the monthly rank of 12 loaded from the server.
		waitFor(() -> text(more).contains("本周排行：\n1\n本月排行：\n12"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.imgNotify).getVisibility());
		// The version badge appears only after the version check answers, so the test waits for
		// it.
		waitFor(() -> more.findViewById(R.id.imgVersion).getVisibility() == View.VISIBLE);
		assertTrue(text(more).contains("版本更新：\nV1.1"));

		Object[][] rows = { { "本周排行：", WeekRankingListActivity.class }, { "本月排行：", MonthRankingListActivity.class },
				{ "通知", NotifyListActivity.class }, { "服务条款", ServiceTermsActivity.class }, { "版本更新：", AppUpdateActivity.class },
				{ "关于", AboutActivity.class }, { "帮助", HelpActivity.class } };
		for (Object[] row : rows) {
			click(more, (String) row[0]);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
		}

		click(more, "退出登录");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
		assertEquals("", prefs.getString("ticket", "x"));
		assertFalse(prefs.getBoolean("bLogin", true));
	}

	@Test
	public void aScreenThatReturnsWithATabShowsThatTab() throws Exception {
		ActivityController<MainActivity> main = main(0);
		// The starting tab is saved as mainTab. A new intent with tab 3 then moves the pager and
		// updates the saved value.
		assertEquals(0, prefs.getInt("mainTab", -1));
		main.newIntent(new Intent().putExtra("tab", 3));
		assertEquals(3, ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(3, prefs.getInt("mainTab", -1));
	}
}
