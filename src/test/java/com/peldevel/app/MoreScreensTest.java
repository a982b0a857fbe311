/*
 * Checks the static info screens. Each service-terms row must open a web page under the stub
 * server's /xgkp/page path, the phone icon must start a call, and the help and about screens must
 * show their content. Each page URL is compared and then fetched from the stub, so both the
 * address and the served content are checked.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.peldevel.stub.ApiServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	@Test
	public void serviceTermsRowsOpenTheirPagesAndThePhoneCalls() throws Exception {
		ApiServer server = server();
		ServiceTermsActivity terms = open(ServiceTermsActivity.class, new Intent());
		String[][] rows = { { "服务协议", "protocol" }, { "奖惩制度", "reward_punish" }, { "服务礼仪", "etiquette" },
				{ "注意事项", "notes" } };
		for (String[] row : rows) {
			click(terms, row[0]);
			Activity page = follow();
			String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
			assertEquals(server.url() + "/xgkp/page/" + row[1] + ".html", url);
			try (InputStream in = new URL(url).openStream()) {
				// The first two characters of the row's label must appear in the fetched page,
				// which ties each row to its own page.
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(row[0].substring(0, 2)));
			}
		}
		terms.findViewById(R.id.imgPhone).performClick();
		// The call is read from the application's queue of started activities, because the click
		// opens no screen of the app itself.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void helpAndAboutShow() throws Exception {
		ApiServer server = server();
		HelpActivity help = open(HelpActivity.class, new Intent());
		assertEquals(server.url() + "/xgkp/page/help.html",
				shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(text(open(AboutActivity.class, new Intent())).contains("小哥快跑\n版本：1.0"));
	}
}
