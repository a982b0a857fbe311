/*
 * Checks the week and month ranking lists. Each loads ten rows per page under a header showing the
 * courier's own rank, passed in as the "ranking" extra. Counts are read from the static listTab
 * fields on each screen's fragment.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import com.peldevel.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Test
	public void weekAndMonthRankingsComeInPagesUnderTheCouriersOwnRank() throws Exception {
		ApiServer server = server();
		logIn(server);
		WeekRankingListActivity week = open(WeekRankingListActivity.class, new Intent().putExtra("ranking", "3"));
		waitFor(() -> WeekRankingListActivity.PlaceholderFragment.listTab.size() == 10);
		assertEquals(0, firstShown(week));
		assertTrue(text(week).contains("排名: 3\n车辆: 电动车"));
		assertTrue(text(week), text(week).contains("1\n张小哥\n60\n600.00"));
		// The next page adds two more rows, for twelve in all.
		more(week);
		waitFor(() -> WeekRankingListActivity.PlaceholderFragment.listTab.size() == 12);

		MonthRankingListActivity month = open(MonthRankingListActivity.class, new Intent().putExtra("ranking", "7"));
		waitFor(() -> MonthRankingListActivity.PlaceholderFragment.listTab.size() == 10);
		assertEquals(0, firstShown(month));
		assertTrue(text(month).contains("排名: 7"));
		assertTrue(text(month).contains("1\n褚小哥\n240\n2400.00"));
	}

	@Test
	public void aResumeWhileLoadingLeavesNoWaitOpenAndAReplyWithoutItsValueEndsTheWait() throws Exception {
		logIn(server());
		Robolectric.buildActivity(MonthRankingListActivity.class, new Intent().putExtra("ranking", "7"))
				.setup().pause().resume();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		// A reply missing its value must still close the wait dialog.
		try (AutoCloseable reply = answering("{\"IsOK\":true}")) {
			open(WeekRankingListActivity.class, new Intent().putExtra("ranking", "3"));
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
