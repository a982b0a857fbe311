/*
 * Shows the about screen and registers itself with ExitApplication so exit() can close it. It
 * prints the package versionName, which is empty when the lookup fails.
 */
package com.peldevel.app;

import android.os.Bundle;
import android.widget.TextView;

import com.common.manage.UniComm;

public class AboutActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ExitApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tvVersion)).setText("版本：" + UniComm.getVerName(this));
	}
}
