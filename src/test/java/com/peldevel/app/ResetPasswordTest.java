/*
 * Drives the password-reset screen through the Screens helpers against ApiServer. The first test
 * goes from the login screen's forget link to a code request, a wrong-code attempt, the right
 * code, and finally a login with the new password. The other tests check two things: the SMS
 * content observer survives a pause, stop and restart, and code requests beyond
 * CommonUtil.mCountSmsMax are refused. Each test takes ApiServer in setUp and then reads what the
 * server recorded, such as the text of the last SMS it sent.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.common.manage.CommonUtil;
import com.peldevel.stub.ApiServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@Test
	public void aForgottenPasswordIsResetFromLoginAndThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.tvForget).performClick();
		ResetPasswordActivity reset = (ResetPasswordActivity) follow();

		type(reset, R.id.etUsername, "13800000000");
		reset.findViewById(R.id.btnGetCode).performClick();
		TextView sn = (TextView) reset.findViewById(R.id.etSN);
		// The screen fills etSN only after the code request has come back to the main looper.
		// Waiting for that text means the server has handled the request before lastSms is read.
		waitFor(() -> sn.getText().length() > 0);
		assertTrue(server.lastSms.contains("小哥快跑"));
		// The code is the first run of six letters or digits in the SMS text.
		Matcher code = Pattern.compile("[a-zA-Z0-9]{6}").matcher(server.lastSms);
		assertTrue(code.find());

		// The wrong code always differs from the real one: if the real code is 000000 the test
		// types 111111, otherwise it types 000000.
		type(reset, R.id.etCode, "000000".equals(code.group()) ? "111111" : "000000");
		type(reset, R.id.etPassword, "654321");
		reset.findViewById(R.id.btnSet).performClick();
		// The reset must fail and show the wrong-code toast; otherwise waitFor fails the test
		// after 8 seconds.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The new password typed earlier stays in etPassword, so only the code is replaced before
		// the second attempt.
		type(reset, R.id.etCode, code.group());
		reset.findViewById(R.id.btnSet).performClick();
		// A successful reset starts LoginActivity, where the new password must log in and lead to
		// MainActivity.
		login = (LoginActivity) follow();
		type(login, R.id.etUsername, "13800000000");
		type(login, R.id.etPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(follow() instanceof MainActivity);
	}

	@Test
	public void theCodeWatcherStaysWhileTheUserReadsTheMessageElsewhere() {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup()
				.pause().stop().restart().start().resume().get();
		assertFalse(shadowOf(reset.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void moreCodeRequestsThanTheMaximumAreRefused() {
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
		type(reset, R.id.etUsername, "13800000000");
		// Each of the first mCountSmsMax requests must pass without the limit toast, and only the
		// request after them may show it.
		for (int i = 0; i < CommonUtil.mCountSmsMax; i++) {
			reset.findViewById(R.id.btnGetCode).performClick();
			assertNotEquals("你获取验证码已达最大次数，无法获取", ShadowToast.getTextOfLatestToast());
		}
		reset.findViewById(R.id.btnGetCode).performClick();
		assertEquals("你获取验证码已达最大次数，无法获取", ShadowToast.getTextOfLatestToast());
	}
}
