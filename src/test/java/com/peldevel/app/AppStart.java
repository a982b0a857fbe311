/*
 * Drives the app from end to end. It starts the local ApiServer, opens the splash screen and taps
 * through the guide and login with the seeded account. It prints each screen's title and text, and
 * then the content of each of the four main tabs.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.MotionEvent;

import com.peldevel.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stand-in server, launches SplashActivity under
 * Robolectric and goes through the app as a user would, printing each screen and its text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Prints a header with the class name and title, followed by the screen's text. It returns the
	 * activity so the calls can be chained.
	 */
	private static Activity show(Activity a) {
		System.out.println("==== " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")\n" + text(a));
		return a;
	}

	@Test
	public void run() throws Exception {
		ApiServer server = server();
		System.out.println("stand-in server at " + server.url());
		Activity splash = show(open(SplashActivity.class, new Intent()));
		// The touch on the splash screen is what makes it start the guide, which follow() then
		// picks up.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity guide = show(follow());
		guide.findViewById(R.id.btnEnter).performClick();
		Activity login = show(follow());
		type(login, R.id.etUsername, "13800000000");
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = (MainActivity) show(follow());
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		for (int tab = 0; tab < 4; tab++) {
			pager.setCurrentItem(tab);
			waitFor(() -> true);
			// The sleep gives the tab's background load time to answer before its page text is
			// printed.
			Thread.sleep(1500);
			waitFor(() -> true);
			View page = main.getSupportFragmentManager().getFragments().get(tab).getView();
			System.out.println("---- tab " + tab + "\n" + text(page));
		}
	}
}
