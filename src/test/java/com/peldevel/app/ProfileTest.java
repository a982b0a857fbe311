/*
 * Covers the courier's profile screens: user info with its icon, password change, evaluations,
 * work status, identity sign-up and its review result, star level and promotion. setUp gives each
 * test a fresh stub server with the courier logged in. Tests edit or read that user's JSON to
 * steer and to confirm what the screens do.
 */
package com.peldevel.app;

import static com.peldevel.app.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.peldevel.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		logIn(server);
	}

	@Test
	public void userInfoShowsTheProfileChangesThePasswordAndListsEvaluations() throws Exception {
		UserInfoActivity info = open(UserInfoActivity.class, new Intent());
		assertTrue(text(info), text(info).contains("姓名：张小哥\n手机：13800000000\n车型：电动车"));
		ImageView icon = (ImageView) info.findViewById(R.id.imgIcon);
		// The icon arrives after the screen opens, so the wait holds until the drawable is a
		// bitmap 32 pixels wide.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32);

		click(info, "修改密码");
		Activity modify = follow();
		type(modify, R.id.etPwdOld, "000000");
		type(modify, R.id.etPwdNew, "abcdef");
		click(modify, "修改密码");
		// A wrong old password is refused. With the right one, the new password is saved on the
		// server and the app returns to login.
		waitFor(() -> "当前密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(modify, R.id.etPwdOld, "123456");
		click(modify, "修改密码");
		assertTrue(follow() instanceof LoginActivity);
		assertEquals("abcdef", server.userByName("13800000000").get("pwd").getAsString());
		// The locally stored password is cleared, so the empty default is what must come back.
		assertEquals("", info.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("password", ""));

		click(info, "我的评价");
		Activity evaluations = follow();
		// Evaluations arrive five per page, and more brings the total to seven, with the bad
		// rating among the two extra rows.
		waitFor(() -> UserEvaluationActivity.listTab.size() == 5);
		assertEquals(0, firstShown(evaluations));
		assertTrue(rows(evaluations), rows(evaluations).contains("发货人:王老板\n级别:好评"));
		more(evaluations);
		waitFor(() -> UserEvaluationActivity.listTab.size() == 7);
		assertTrue(rows(evaluations).contains("级别:差评"));

		// Replacing the evaluations with an empty array covers the empty case: the screen shows a
		// toast and the no-data placeholder.
		server.userByName("13800000000").add("evaluations", new JsonArray());
		UserEvaluationActivity none = open(UserEvaluationActivity.class, new Intent());
		none.onRefresh();
		waitFor(() -> "无评价数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(none).contains("暂无数据"));

		try (AutoCloseable reply = answering("{\"page\":0}")) {
			none.onRefresh();
			waitFor(() -> "数据解析出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void workStatusShowsSwitchesAndRefreshes() throws Exception {
		SetWorkActivity work = open(SetWorkActivity.class, new Intent());
		waitFor(() -> text(work).contains("当前的工作状态：上班"));
		click(work, "设置下班");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(work).contains("当前的工作状态：下班"));
		// Going off work stores "1" as the status. Setting "0" on the server and refreshing must
		// bring back the on-work state and the off-work button.
		assertEquals("1", server.userByName("13800000000").get("work_status").getAsString());
		server.userByName("13800000000").addProperty("work_status", "0");
		click(work, "刷新");
		waitFor(() -> text(work).contains("当前的工作状态：上班") && text(work).contains("设置下班"));
	}

	@Test
	public void identitySignUpIsSentAndTheResultShowsTheReview() throws Exception {
		UserSignActivity sign = open(UserSignActivity.class, new Intent());
		type(sign, R.id.etName, "张小哥");
		click(sign, "提交认证");
		// Submitting with only a name filled in is refused with a toast asking for the ID number.
		assertEquals("请输入您的身份证号码", ShadowToast.getTextOfLatestToast());
		type(sign, R.id.etIdCard, "11010519900307123X");
		type(sign, R.id.etCarType, "摩托车");
		click(sign, "提交认证");
		Activity result = follow();
		assertTrue(result instanceof UserSignResultActivity);
		waitFor(() -> text(result).contains("审核结果：正在审核"));
		assertTrue(text(result).contains("车型：摩托车"));
		// The submission sets the identification status to "1", which the result screen shows as
		// under review.
		assertEquals("1", server.userByName("13800000000").get("identification_status").getAsString());
	}

	@Test
	public void aRefusedReviewOffersToSignUpAgain() throws Exception {
		// Status "3" with an explanation makes the result screen show the refusal reason and offer
		// to sign up again.
		server.userByName("13800000000").addProperty("identification_status", "3");
		server.userByName("13800000000").getAsJsonObject("authentication").addProperty("explain", "身份证照片不清楚");
		UserSignResultActivity result = open(UserSignResultActivity.class, new Intent());
		waitFor(() -> text(result).contains("说明：身份证照片不清楚"));
		click(result, "重新认证");
		assertTrue(follow() instanceof UserSignActivity);
	}

	@Test
	public void starLevelAndPromotionShow() throws Exception {
		UserStarLevelActivity stars = open(UserStarLevelActivity.class, new Intent());
		assertTrue(text(stars).contains("当前星级：3星"));
		// The third star image comes from star1 and the fourth from star2, matching a level of 3.
		assertEquals(R.drawable.star1, org.robolectric.Shadows.shadowOf(((ImageView) stars.findViewById(R.id.imgItemStarLevel3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star2, org.robolectric.Shadows.shadowOf(((ImageView) stars.findViewById(R.id.imgItemStarLevel4)).getDrawable()).getCreatedFromResId());
		PromotionActivity promotion = open(PromotionActivity.class, new Intent());
		assertTrue(text(promotion).contains("推广状态：已加入\n推广链接：http://www.share.example/xgkp/PCWeb/Login/QRRegist?phone=13800000000"));
	}
}
