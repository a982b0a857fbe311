/*
 * Base activity that replaces the action bar with a custom title view, with a back button on the
 * left and a hidden button on the right. Subclasses call super.onCreate and then set their own
 * content view, which replaces the layout set here.
 */
package com.peldevel.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class CommActionBarActivity extends ActionBarActivity {

	private ActionBar mActionBar;
	private TextView tvTitle;
	private ImageButton btnLeft;
	private Button btnRight;
	private String mTitle = "";
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_action_bar);

		mActionBar = getSupportActionBar();
		
		// The title is read once here and copied into the custom view, so a title change after
		// onCreate does not reach the bar through this class.
		this.mTitle = (String) this.getTitle();

		//使用Custom View来创建一个自定义的Action Bar
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.LEFT);

		View viewTitleBar = this.getLayoutInflater().inflate(
				R.layout.action_bar_title_return, null);
		mActionBar.setCustomView(viewTitleBar, lp);

		mActionBar.setDisplayShowHomeEnabled(true);// 是否显示程序的图标，默认为true
		mActionBar.setDisplayShowTitleEnabled(false);// 是否显示程序的标题，默认为true
		// This call replaces the whole option mask with DISPLAY_SHOW_CUSTOM alone, so the custom
		// view is what the bar shows.
		mActionBar.setDisplayOptions(mActionBar.DISPLAY_SHOW_CUSTOM);// 显示自定义标题
		mActionBar.setDisplayShowCustomEnabled(true);// 显示自定义控件

		tvTitle = (TextView)mActionBar.getCustomView().findViewById(android.R.id.title);
		tvTitle.setText(mTitle);
		
		btnLeft = (ImageButton)mActionBar.getCustomView().findViewById(R.id.left_btn);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		btnRight = (Button)mActionBar.getCustomView().findViewById(R.id.right_btn);
		//hide right btn
		btnRight.setVisibility(View.GONE);
		
	}
	
	/**
	 * Both the left button and the system back key come here; the reverse slide animation is
	 * applied after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}
	
}
