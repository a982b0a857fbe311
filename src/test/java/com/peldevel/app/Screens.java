/*
 * Static helpers let Robolectric tests act on the app as a user would. They open or follow
 * screens, type into fields, click views by their shown text, read the visible text or list rows,
 * and wait for background work. Results from the app's workers arrive on the main looper, so
 * waitFor, which idles that looper, sits under follow, logIn and the tests' own waits. answering
 * changes CommonUtil.pathUrlAPI, a static that every API call shares, and puts it back only on
 * close, so a caller must close it before the next test.
 */
package com.peldevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.manage.CommonUtil;
import com.peldevel.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's screens as a user would, against the stand-in server. */
public final class Screens {
	private Screens() {
	}

	/** The stand-in server, seeded anew; app.server points at it. */
	public static ApiServer server() throws Exception {
		return ApiServer.shared();
	}

	/** Points the app's API calls at a server that answers each with this body, until closed. */
	public static AutoCloseable answering(String body) throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back below; backlog 0
		// means the default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Every path under / gets the same body with status 200. The declared length counts
			// UTF-8 bytes, not chars, so it matches what is written even for non-ASCII text.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		// The previous base URL is kept so that closing can restore it.
		String api = CommonUtil.pathUrlAPI;
		CommonUtil.pathUrlAPI = "http://127.0.0.1:" + http.getAddress().getPort() + "/xgkp/api/";
		// Closing restores the URL first, then stops the server without waiting for open
		// exchanges, since the delay is 0.
		return () -> {
			CommonUtil.pathUrlAPI = api;
			http.stop(0);
		};
	}

	/** Runs the main looper until the condition holds (the app's workers post to it). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 8 seconds of wall time. Each pass idles the looper by 20 ms of virtual
		// time, then sleeps 20 ms of real time so other threads, such as the HTTP server's, can
		// answer. A condition that already holds still costs one idle, so waitFor(() -> true)
		// simply runs the looper once.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			// Moving the clock on also runs the layout passes (a pager lays out its pages then).
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * setup takes the activity through create, start, post-create, resume and visible, and returns
	 * the live instance.
	 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next screen that the app starts, and opens it as Android would. */
	public static Activity follow() throws Exception {
		// A one-element array lets the lambda store the intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each follow consumes one
		// started screen, in the order they were started.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The class is loaded by the name in the intent's component, so only intents that name
		// their target can be followed.
		Class<?> cls = Class.forName(next[0].getComponent().getClassName());
		return open(cls.asSubclass(Activity.class), next[0]);
	}

	/** Stores a logged-in session for the seeded courier, as LoginActivity does. */
	public static void logIn(ApiServer server) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.etUsername, "13800000000");
		// The password is read from the server's own record for the user, so the login works
		// whatever the seed holds.
		type(login, R.id.etPassword, server.userByName("13800000000").get("pwd").getAsString());
		login.findViewById(R.id.btnLogin).performClick();
		// A non-empty ticket in user_info shows that the login finished and the session was
		// stored.
		waitFor(() -> !app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ticket", "").isEmpty());
		// Clearing the screens that login started keeps a test's first follow() from returning
		// them.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The text of every row of a screen's list (listTab), laid out or not. */
	public static String rows(Activity a) {
		return rows(a.getWindow().getDecorView());
	}

	public static String rows(View screen) {
		ListView list = (ListView) screen.findViewById(R.id.listTab);
		StringBuilder sb = new StringBuilder();
		// Rows are built through the adapter, not read from the list's children, so rows that are
		// off screen or not yet laid out are included. When the list has headers or footers,
		// getAdapter returns a wrapping adapter, and its count includes those rows too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	/** Taps the grab button of a grab list's first order. */
	public static void grabFirst(View orders) {
		ListView list = (ListView) orders.findViewById(R.id.listTab);
		// Adapter position 0 is the list's header, so position 1 is the first order.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnItemOrder).performClick();
	}

	/** The first data row that a screen's list shows (below its pull-to-refresh header), once laid out. */
	public static int firstShown(Activity a) {
		// Idling 100 ms lets pending layout run, so getFirstVisiblePosition is up to date.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) a.findViewById(R.id.listTab);
		// Subtracting the header count turns an adapter position into a data index. With one
		// header, a first visible position of 1 gives 0, the first order; a position of 0 gives
		// -1, meaning the header is still showing.
		return list.getFirstVisiblePosition() - list.getHeaderViewsCount();
	}

	/** Taps a list's load-more footer (its last row), which shows only while loading more is on. */
	public static void more(Activity a) {
		more(a.getWindow().getDecorView());
	}

	public static void more(View screen) {
		ListView list = (ListView) screen.findViewById(R.id.listTab);
		// The footer is the adapter's last position, and getView builds it on its own, so the list
		// need not be laid out.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		if (footer.getVisibility() != View.VISIBLE) {
			throw new AssertionError("loading more is off");
		}
		footer.performClick();
	}

	/** Clicks the first shown view whose text is the given one. */
	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	public static void click(View screen, String text) {
		View v = find(screen, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in\n" + text(screen));
		}
		// A text inside a row or button is often not clickable itself, so the click climbs to the
		// nearest clickable ancestor. If there is none, the climb ends at the topmost view, and
		// that view is clicked.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// A hidden view hides its whole subtree, so the search stops there. Children are searched
		// depth first, in order, and the first match wins.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares any CharSequence, including a styled one, by its characters
		// alone.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * setText fires the field's TextWatchers as typing would, but sends no key events. The id must
	 * name a TextView on that screen, or the cast fails.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The visible text of a screen, one view a line. */
	public static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	public static String text(View screen) {
		StringBuilder sb = new StringBuilder();
		collect(screen, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// The visibility rule is the same as in find. Empty TextViews add no line, so the output
		// lists only shown text, depth first.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
