/*
 * Base screen for the fixed pages: each subclass passes its page name to the constructor, and
 * onCreate loads that page in a WebView with JavaScript enabled.
 */
package com.peldevel.app;

import android.os.Bundle;
import android.webkit.WebView;

import com.common.manage.CommonUtil;
import com.common.manage.MyWebChromeClient;

/**
 * 显示运营方网站上的一页（CommonUtil.pathUrl + "/xgkp/page/" + 页名 + ".html"）。
 */
public class WebPageActivity extends CommActionBarActivity {
	/**
	 * Set once by the subclass constructor and read only in onCreate. For example, "notes" loads
	 * pathUrl + "/xgkp/page/notes.html".
	 */
	private final String mPage;

	protected WebPageActivity(String page) {
		mPage = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		ExitApplication.getInstance().addActivity(this);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.loadUrl(CommonUtil.pathUrl + "/xgkp/page/" + mPage + ".html");
	}
}
