/*
 * Fills the profile screen from the user_info values saved at login, then loads the avatar
 * asynchronously. Two buttons open the password and evaluation screens.
 */
package com.peldevel.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.DownImage;

/**
 * 个人信息：登录时保存的姓名、手机、车型和头像；可以修改密码、查看我的评价。
 */
public class UserInfoActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ExitApplication.getInstance().addActivity(this);

		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		((TextView) findViewById(R.id.tvName)).setText("姓名：" + sp.getString("name", ""));
		((TextView) findViewById(R.id.tvPhone)).setText("手机：" + sp.getString("phone", ""));
		((TextView) findViewById(R.id.tvCarType)).setText(getString(R.string.text_tv_car_type) + sp.getString("car_type", ""));
		final ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
		String icon = sp.getString("icon", "");
		// Only a non-empty icon name triggers a download. The image URL is the shared download
		// prefix followed by that name, and the layout's default image stays when the callback
		// gets null.
		if (CommFunction.isNotEmpty(icon)) {
			new DownImage(CommonUtil.g_download_icon_url + icon).loadImage(new DownImage.ImageCallBack() {
				@Override
				public void getDrawable(Drawable drawable) {
					if (drawable != null) {
						imgIcon.setImageDrawable(drawable);
					}
				}
			});
		}

		findViewById(R.id.btnModifyPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(ModifyPasswordActivity.class);
			}
		});
		findViewById(R.id.btnEvaluation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(UserEvaluationActivity.class);
			}
		});
	}

	/**
	 * Opens the given screen with the push-left animation. This screen isn't finished, so it stays
	 * on the back stack.
	 */
	private void open(Class<?> cls) {
		startActivity(new Intent(this, cls));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
