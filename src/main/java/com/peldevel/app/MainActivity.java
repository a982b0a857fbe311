package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends CommActionBarActivity {
	public static Context mContext;
	private int mTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		mTab = getIntent().getIntExtra("tab", 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mTab = intent.getIntExtra("tab", mTab);
	}
}
