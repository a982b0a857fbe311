/*
 * Checks the update screen against the local ApiServer. A newer version is offered in a dialog,
 * downloaded and handed to the package installer. An equal version reports that the app is
 * current. An update already recorded in preferences is offered as soon as the screen opens.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.peldevel.stub.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		// Clears dialogs remembered from earlier tests, so getLatestDialog sees only this test's
		// dialogs.
		ShadowAlertDialog.reset();
	}

	/**
	 * Returns empty text while no dialog has been shown, so waitFor can poll before one appears.
	 */
	private static String dialogText() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aNewerVersionIsAskedForDownloadedAndInstalled() throws Exception {
		AppUpdateActivity screen = open(AppUpdateActivity.class, new Intent());
		click(screen, "检查更新");
		waitFor(() -> dialogText().contains("发现新版本：1.1"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it found.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file's path and its contents show that the screen saved the server's package before
		// asking to install it.
		File apk = new File(Uri.parse(install[0].getDataString()).getPath());
		assertTrue(apk.getPath().endsWith("/rrf/rrf.apk"));
		assertEquals("stand-in package 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void anEqualVersionSaysTheAppIsTheNewest() throws Exception {
		// Setting the server's verCode to 1 makes the check find no newer version.
		server.data.getAsJsonObject("version").addProperty("verCode", 1);
		AppUpdateActivity screen = open(AppUpdateActivity.class, new Intent());
		click(screen, "检查更新");
		waitFor(() -> dialogText().equals("当前软件已是最新版本(1.0)"));
	}

	@Test
	public void onResumeTheUpdateFoundAtStartIsOffered() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// isUpdate together with the version details records an update found earlier, which the
		// screen must offer on opening.
		prefs.edit().putBoolean("isUpdate", true).putInt("verCode", 3).putString("verName", "1.3")
				.putString("verDesc", "新功能").putString("verUrl", server.url() + "/x.apk").commit();
		open(AppUpdateActivity.class, new Intent());
		assertTrue(dialogText(), dialogText().contains("发现新版本：1.3\n更新内容：新功能"));
	}
}
