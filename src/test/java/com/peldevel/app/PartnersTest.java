/*
 * Checks the partner summary, the two partner lists and the earnings list, and checks that a reply
 * missing its value still closes the wait dialog. List progress is read from the static listTab
 * fields on PartnerListActivity's fragments, so the counts are checked there rather than in the
 * views.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.common.manage.MyProgress;
import com.peldevel.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

	@Test
	public void summaryBothListsInPagesAndEarningsWithBars() throws Exception {
		ApiServer server = server();
		logIn(server);
		PartnerInfoActivity info = open(PartnerInfoActivity.class, new Intent());
		waitFor(() -> text(info).contains("37.50元"));
		assertTrue(text(info), text(info).contains("3.50元"));
		assertTrue(text(info).contains("我的合伙人 \n6"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.imgPartner).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.imgLittleFriends).getVisibility());

		click(info, "我的合伙人 ");
		Activity partners = follow();
		// The first tab loads five partners, more adds one to make six, and the second tab then
		// loads three.
		waitFor(() -> PartnerListActivity.Tab1Fragment.listTab.size() == 5);
		assertTrue(rows(partners), rows(partners).contains("刘一\n2026-04-20 09:00:00"));
		more(partners);
		waitFor(() -> PartnerListActivity.Tab1Fragment.listTab.size() == 6);
		click(partners, "小伙伴");
		waitFor(() -> PartnerListActivity.Tab2Fragment.listTab.size() == 3);

		click(info, "收益明细 ");
		Activity earnings = follow();
		assertTrue(text(earnings).contains("37.50元"));
		waitFor(() -> rows(earnings).contains("2026-05-09\n12.50元"));
		assertEquals(0, firstShown(earnings));
		android.widget.ListView list = (android.widget.ListView) earnings.findViewById(R.id.listTab);
		MyProgress top = (MyProgress) list.getAdapter().getView(4, null, list).findViewById(R.id.progressBar);
		// Max and progress are both 12500 for the 12.50 row, so its bar is drawn full; 12500 is
		// 12.50 times 1000.
		assertEquals(12500, top.getMax());
		assertEquals(12500, top.getProgress());
	}

	@Test
	public void anEarningsReplyWithoutItsValueEndsTheWait() throws Exception {
		logIn(server());
		try (AutoCloseable reply = answering("{\"IsOK\":true}")) {
			open(EarningsListActivity.class, new Intent().putExtra("total", "37.50"));
			// The reply lacks the expected value, yet the wait dialog opened by the earnings
			// screen must still close.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
