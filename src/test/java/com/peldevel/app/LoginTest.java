/*
 * Exercises the login screen against the local ApiServer. A correct login opens MainActivity on
 * tab 0 and stores the ticket and profile in user_info. A wrong password shows the server's error
 * toast. Empty fields are refused before any request is made. setUp opens a fresh LoginActivity,
 * which every test drives through submit.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.peldevel.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private ApiServer server;
	private SharedPreferences prefs;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		login = open(LoginActivity.class, new Intent());
	}

	/**
	 * Fills both fields and presses login. Empty fields are caught by the screen itself, and the
	 * password is checked before the phone number.
	 */
	private void submit(String username, String password) {
		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void theSeededCourierLogsInAndTheProfileIsStored() throws Exception {
		// Ticking cbSave makes the screen remember the credentials, which the second LoginActivity
		// reads back.
		login.findViewById(R.id.cbSave).performClick();
		submit("13800000000", "123456");
		Activity main = follow();
		assertTrue(main instanceof MainActivity);
		assertEquals(0, main.getIntent().getIntExtra("tab", -1));
		assertTrue(prefs.getBoolean("bLogin", false));
		// The stored ticket must equal the one the server holds for this account.
		assertEquals(server.userByName("13800000000").get("ticket").getAsString(), prefs.getString("ticket", ""));
		assertEquals("张小哥", prefs.getString("name", ""));
		assertEquals("500.00", prefs.getString("balance", ""));

		// Remembered, the fields come back filled.
		LoginActivity again = open(LoginActivity.class, new Intent());
		assertEquals("123456", ((android.widget.TextView) again.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() {
		submit("13800000000", "wrong1");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.getBoolean("bLogin", false));
	}

	@Test
	public void anEmptyFieldIsRefusedByTheScreen() {
		submit("13800000000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		submit("", "123456");
		assertEquals("请先输入手机号码", ShadowToast.getTextOfLatestToast());
		// Neither refused submit started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
