/*
 * Hosts four BaseFragment pages in a ViewPager with tab labels. Tab taps move the pager, and page
 * changes call showTab, which records the page in user_info mainTab and recolors the labels.
 * onNewIntent reuses the running screen: it jumps to the requested tab and, when that tab is
 * already current, calls its lazyLoad directly.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 主界面：抢单、订单、我的、更多四页。打开时显示 extra "tab" 指定的页（已在运行时也一样，
 * 该页已显示时重新加载），把显示的页号写入 pref "mainTab"。
 */
public class MainActivity extends CommActionBarActivity {
	/**
	 * Set to this instance in onCreate and never cleared.
	 */
	public static Context mContext;
	private static final int[] TABS = { R.id.tvTab0, R.id.tvTab1, R.id.tvTab2, R.id.tvTab3 };
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new HomeCaptureFragment());
		fragments.add(new HomeOrderFragment());
		fragments.add(new HomeMineFragment());
		fragments.add(new HomeMoreFragment());
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Keeps all pages alive (a limit of 3 for four pages), so switching tabs does not rebuild
		// them.
		mPager.setOffscreenPageLimit(fragments.size() - 1);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
		int tab = getIntent().getIntExtra("tab", 0);
		// Called directly because setCurrentItem(0) on a pager already at 0 fires no page change.
		showTab(tab);
		mPager.setCurrentItem(tab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// With no tab extra, the current page is kept.
		int tab = intent.getIntExtra("tab", mPager.getCurrentItem());
		showTab(tab);
		if (tab == mPager.getCurrentItem()) {
			// setCurrentItem loads only a page that becomes shown; this one already is.
			((BaseFragment) ((MyFragmentPagerAdapter) mPager.getAdapter()).getItem(tab)).lazyLoad();
		}
		mPager.setCurrentItem(tab);
	}

	private void showTab(int tab) {
		getSharedPreferences("user_info", MODE_PRIVATE).edit().putInt("mainTab", tab).commit();
		for (int i = 0; i < TABS.length; i++) {
			((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
					i == tab ? R.color.tab_title_textcolor_selected : R.color.tab_title_textcolor));
		}
	}
}
