/*
 * Intro screen with one enter button. The click stores bShow false in user_info, then routes by
 * two flags. It goes to LoginActivity, setting bFrist true on the way, unless both bLogin and
 * bFrist are already true; otherwise it opens MainActivity on tab 0. It finishes itself in both
 * cases, so back does not return here.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * 首次启动的引导页。离开时记下 bShow=false，下次启动直接进入登录或主界面。
 */
public class AdvertisementActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		getSupportActionBar().hide();
		ExitApplication.getInstance().addActivity(this);

		findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				userInfo.edit().putBoolean("bShow", false).commit();
				Intent intent;
				if (!userInfo.getBoolean("bLogin", false) || !userInfo.getBoolean("bFrist", false)) {
					userInfo.edit().putBoolean("bFrist", true).commit();
					intent = new Intent(AdvertisementActivity.this, LoginActivity.class);
				} else {
					intent = new Intent(AdvertisementActivity.this, MainActivity.class);
					intent.putExtra("tab", 0);
				}
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
