/*
 * Reads the promotion status and referral link saved in user_info and writes them into two labels,
 * with no network call.
 */
package com.peldevel.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 推广：pref promotion_status（0 未加入，1 已加入，与"我的"页面的叫法相同）和推广链接 referrer_url。
 */
public class PromotionActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// Any value other than exactly "1", a missing key included, shows as not joined.
		String status = "1".equals(sp.getString("promotion_status", "")) ? "已加入" : "未加入";
		((TextView) findViewById(R.id.tvPromotionStatus)).setText("推广状态：" + status);
		((TextView) findViewById(R.id.tvReferrerUrl)).setText("推广链接：" + sp.getString("referrer_url", ""));
	}
}
