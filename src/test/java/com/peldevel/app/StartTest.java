/*
 * Tests the splash start path. SplashActivity checks the server's version, stores any update in
 * the user_info preferences, and after a touch opens the guide, login or main screen, depending on
 * flags kept there. Other tests cover pressing back during the wait and the dialog shown without a
 * network. tapThrough clears the static SplashActivity.newVerCode and waits until the splash sets
 * it again, so the version check has answered before the screen is touched.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.peldevel.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private ApiServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	private SplashActivity tapThrough() {
		// -1 marks that no version has arrived yet. The static field keeps its value between runs
		// in one process, so it must be cleared first.
		SplashActivity.newVerCode = -1;
		SplashActivity splash = open(SplashActivity.class, new Intent());
		waitFor(() -> SplashActivity.newVerCode != -1);
		// A single ACTION_DOWN at 0,0 is the tap that moves the splash on.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return splash;
	}

	@Test
	public void firstLaunchStoresTheNewerVersionAndOpensTheGuideThenLogin() throws Exception {
		tapThrough();
		// The seeded server offers version 2, above the app's own version of 1
		// (anEqualVersionIsNoUpdate sets 1 for no update), so the update flag, the version and the
		// download URL are all stored.
		assertTrue(prefs.getBoolean("isUpdate", false));
		assertEquals(2, prefs.getInt("verCode", 0));
		assertEquals(server.url() + "/xgkp/app/version/rrf.apk", prefs.getString("verUrl", ""));

		Activity guide = follow();
		assertTrue(guide instanceof AdvertisementActivity);
		guide.findViewById(R.id.btnEnter).performClick();
		assertTrue(follow() instanceof LoginActivity);
		// bShow false records that the guide was seen, so later starts skip it.
		assertFalse(prefs.getBoolean("bShow", true));

		// The next start goes straight on, to Login while logged out, to Main once logged in.
		tapThrough();
		assertTrue(follow() instanceof LoginActivity);
		// commit writes at once, so the next splash already sees bLogin.
		prefs.edit().putBoolean("bLogin", true).commit();
		tapThrough();
		assertTrue(follow() instanceof MainActivity);
	}

	@Test
	public void anEqualVersionIsNoUpdate() throws Exception {
		server.data.getAsJsonObject("version").addProperty("verCode", 1);
		tapThrough();
		assertEquals(1, SplashActivity.newVerCode);
		// The default of true makes this check fail if isUpdate was never written, not only if it
		// is true.
		assertFalse(prefs.getBoolean("isUpdate", true));
	}

	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		open(SplashActivity.class, new Intent()).onBackPressed();
		// A 2.3 s real sleep outlasts the splash's wait, and waitFor(() -> true) runs the looper
		// once, so any screen the splash would start is queued before the check.
		Thread.sleep(2300);
		waitFor(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheDialogExitsAndNothingOpens() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the splash find no connection when it opens, so the dialog
		// is already showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = open(SplashActivity.class, new Intent());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("网络连接失败，请检查您的网络情况!", shadowOf(dialog).getMessage().toString());
		// The positive button must finish the splash, and after the same wait as above no screen
		// may have been started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(splash::isFinishing);
		Thread.sleep(2300);
		waitFor(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
