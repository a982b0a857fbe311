/*
 * Tests the grab reminder screen, the older grab list and the order map against the local
 * ApiServer after logging in. MediaPlayer is stubbed so that the ring has a duration, and the
 * latest player is kept in ring so tests can check whether the alert sound plays. Countdowns are
 * advanced by idling the main looper rather than by waiting in real time.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.Manifest;
import android.media.MediaPlayer;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrabReminderTest {
	private ApiServer server;
	private MediaPlayer ring;

	@Before
	public void setUp() throws Exception {
		server = server();
		logIn(server);
		// Gives every data source a 500 ms length, so the ring can be prepared and played under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Keeps the most recently created player so tests can check the ring.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ring = player);
	}

	/**
	 * Opens the reminder for the given order id and waits until that order's text has loaded into
	 * the screen.
	 */
	private HomeCaptureActivity remind(String id) {
		HomeCaptureActivity screen = open(HomeCaptureActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> text(screen).contains("人民路88号"));
		return screen;
	}

	@Test
	public void theReminderCountsDownAndTheButtonGrabsAndOpensTheDetails() throws Exception {
		HomeCaptureActivity screen = remind("1001");
		assertTrue(ring.isPlaying());
		waitFor(() -> text(screen).contains("秒抢单"));
		assertTrue(text(screen), text(screen).contains("解放路1号\n运费：12.0元"));
		// The button text holds a changing number of seconds, so a regex cuts it out of the screen
		// text, for example "25秒抢单", and that text is clicked.
		click(screen, text(screen).replaceAll("(?s).*\n(\\d+秒抢单)\n.*", "$1"));
		assertEquals("1001", follow().getIntent().getStringExtra("id"));
		// Status 6 on the server marks the order as taken by this courier.
		assertEquals(6, server.order("1001").get("order_status").getAsInt());
		assertTrue(screen.isFinishing());
		assertFalse(ring.isPlaying());
	}

	@Test
	public void anExpiredReminderSaysSoAndClosesByItself() throws Exception {
		// Posting the order 11 minutes ago makes it expired, so the screen counts down to closing
		// instead of offering a grab.
		server.order("1001").addProperty("posted_at", System.currentTimeMillis() - 11 * 60 * 1000);
		HomeCaptureActivity screen = remind("1001");
		waitFor(() -> text(screen).contains("秒关闭"));
		assertFalse(screen.isFinishing());
		// Six seconds of main-looper time let the closing countdown finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(screen.isFinishing());
		// The order stays at status 4 on the server, so closing did not grab it.
		assertEquals(4, server.order("1001").get("order_status").getAsInt());
	}

	@Test
	public void theCloseButtonCloses() throws Exception {
		HomeCaptureActivity screen = remind("1002");
		click(screen, "关闭");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNewReminderShowsItsOrderAndClosingGivesTheLockScreenBack() throws Exception {
		ActivityController<HomeCaptureActivity> reminder = Robolectric
				.buildActivity(HomeCaptureActivity.class, new Intent().putExtra("id", "1001")).setup();
		HomeCaptureActivity screen = reminder.get();
		waitFor(() -> text(screen).contains("解放路1号"));
		// A new intent with another id replaces the order shown in the same screen.
		reminder.newIntent(new Intent().putExtra("id", "1004"));
		waitFor(() -> text(screen).contains("延安路100号"));
		KeyguardManager keyguard = (KeyguardManager) screen.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock is disabled while the reminder is open and is enabled again after
		// destroy.
		assertFalse(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
		click(screen, "关闭");
		reminder.destroy();
		assertTrue(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
	}

	@Test
	public void theOlderGrabListGrabsOpensTheDetailsAndThenBlocksGrabbing() throws Exception {
		// Status 3 lets this list show grab buttons. 1002 was posted 570 s ago, so its countdown
		// has 30 s left.
		server.userByName("13800000000").addProperty("identification_status", "3");
		server.order("1002").addProperty("posted_at", System.currentTimeMillis() - 570_000);
		OrderOneActivity screen = open(OrderOneActivity.class, new Intent());
		// Both the load in onCreate and the refresh in onResume answer.
		Thread.sleep(1000);
		// listTab is static and shared by every instance of the screen, so it is read through the
		// class.
		waitFor(() -> OrderOneActivity.listTab.size() == 5);
		// Reading the rows twice binds them twice, the case the countdown check below covers.
		rows(screen);
		rows(screen);
		// Only 1002's countdown (30 s) ends, however often its row was bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// 1002 has left the list once its countdown ended, and the others keep their order.
		assertEquals(Arrays.asList("1001", "1004", "1005", "1006"),
				OrderOneActivity.listTab.stream().map(OrderUnit::getId).collect(Collectors.toList()));

		// This screen lets status 3 grab, and the server only 2.
		server.userByName("13800000000").addProperty("identification_status", "2");
		grabFirst(screen.getWindow().getDecorView());
		assertEquals("1001", follow().getIntent().getStringExtra("id"));
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		// A grab answer that can't be read opens nothing.
		waitFor(() -> !OrderOneActivity.listTab.isEmpty());
		// While the block is open the server answers with this body, which has IsOK but no value
		// to read.
		try (AutoCloseable reply = answering("{\"IsOK\":true}")) {
			grabFirst(screen.getWindow().getDecorView());
			Thread.sleep(500);
			waitFor(() -> true);
		}
		// The unreadable reply started no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		server.userByName("13800000000").addProperty("identification_status", "3");
		OrderOneActivity again = open(OrderOneActivity.class, new Intent());
		// A taken order now belongs to the courier, so a fresh list shows the unfinished-order
		// notice instead of grab buttons.
		waitFor(() -> rows(again).contains("亲，您还有未完成的订单\n无法抢单"));
		assertFalse(rows(again).contains("秒抢单"));
	}

	@Test
	public void theMapShowsStartDestinationsAndTheCouriersLocation() throws Exception {
		// The location permission lets the map screen request updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		OrderThreeActivity map = open(OrderThreeActivity.class, new Intent().putExtra("id", "1002"));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// For order 1002 the test expects four markers: the first uses the start icon and the last
		// uses the end icon.
		waitFor(() -> baiduMap.getMarkers().size() == 4);
		assertEquals(R.drawable.icon_map_start, baiduMap.getMarkers().get(0).icon.resourceId);
		assertEquals(31.2304, baiduMap.getMarkers().get(0).position.latitude, 1e-9);
		assertEquals(R.drawable.icon_map_end, baiduMap.getMarkers().get(3).icon.resourceId);
		assertEquals(121.4830, baiduMap.getMarkers().get(3).position.longitude, 1e-9);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.49);
		here.setAccuracy(15);
		LocationManager lm = (LocationManager) map.getSystemService(android.content.Context.LOCATION_SERVICE);
		// A simulated GPS fix must set the map's location data and recentre the map on that point.
		shadowOf(lm).simulateLocation(here);
		waitFor(() -> baiduMap.getLocationData() != null);
		assertEquals(31.25, baiduMap.getLocationData().latitude, 1e-9);
		assertEquals(121.49, baiduMap.getCenter().longitude, 1e-9);
	}
}
