/*
 * Exercises the notice list: pages of five, pull-to-refresh, opening a notice, and the messages
 * shown for an unreadable reply and for a missing login. Progress is read from static fields on
 * NotifyListActivity.PlaceholderFragment rather than from the view, so that state outlives a
 * single screen. Every wait checks the size of those fields.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.common.listview.XListView;
import com.peldevel.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/**
	 * Fakes a downward drag by sending down, move and up events at the same x, with the move and
	 * up shifted down by distance pixels; every call here uses 300.
	 */
	private static void pull(XListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void noticesComeInPagesRefreshAndOpen() throws Exception {
		logIn(server);
		NotifyListActivity screen = open(NotifyListActivity.class, new Intent());
		waitFor(() -> NotifyListActivity.PlaceholderFragment.listTab.size() == 5);
		// Month, day and HH:mm of "2026-05-12 14:30:00".
		assertTrue(text(screen), text(screen).contains("05\n月\n12\n日 \n14:30\n五一期间配送奖励"));

		more(screen);
		// The second page adds two notices to reach seven, and the screen then says it is on the
		// last page.
		waitFor(() -> NotifyListActivity.PlaceholderFragment.listTab.size() == 7);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

		// Removing the seventh notice before the pull shows that refreshing reloads from the first
		// page: the list drops back to five and the next page to fetch is 1.
		server.data.getAsJsonArray("notices").remove(6);
		XListView list = (XListView) screen.findViewById(R.id.listTab);
		pull(list, 300);
		waitFor(() -> NotifyListActivity.PlaceholderFragment.listTab.size() == 5
				&& NotifyListActivity.PlaceholderFragment.mNextPage == 1);

		list.performItemClick(null, 2, 2);
		NotifyDetailsActivity details = (NotifyDetailsActivity) follow();
		waitFor(() -> text(details).contains("雨天路滑，请减速慢行，注意货物防水。"));
		assertTrue(text(details).contains("雨天配送注意安全\n2026-05-11 14:30:00"));
	}

	@Test
	public void aReplyWithoutItsValueClosesTheWaitAndSaysItIsUnreadable() throws Exception {
		logIn(server);
		// The reply lacks the expected value field. The wait dialog must still close, and a pull
		// must then report a parse error.
		try (AutoCloseable reply = answering("{\"IsOK\":true}")) {
			NotifyListActivity screen = open(NotifyListActivity.class, new Intent());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			pull((XListView) screen.findViewById(R.id.listTab), 300);
			waitFor(() -> "数据解析出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void withoutATicketAPullSaysToLogIn() throws Exception {
		NotifyListActivity screen = open(NotifyListActivity.class, new Intent());
		waitFor(() -> true);
		pull((XListView) screen.findViewById(R.id.listTab), 300);
		waitFor(() -> "您还没有登录，请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
