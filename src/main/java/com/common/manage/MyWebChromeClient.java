/*
 * Answers every JavaScript alert, confirm, prompt and before-unload dialog itself: it logs the
 * text and confirms at once. Each handler returns true, so the WebView never shows its own dialog
 * and page scripts never wait for the user.
 */
package com.common.manage;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {
	private static final String TAG = "zhuang__MyWebChromeClient";

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		String temp="弹出了提示框"+"\nmessage="+message;
		Log.i(TAG, temp);
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		String temp="弹出了确认框"+"\nurl="+url+"\nmessage="+message;
		Log.i(TAG, temp);
		// Confirming means the page's confirm() call always sees acceptance.
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		String temp="弹出了输入框"+"\nurl="+url+"\nmessage="+message+"\nvalue="+defaultValue;
		Log.i(TAG, temp);
		// Confirmed without supplying any text of its own.
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		String temp="弹出了离开确认框"+"\nurl="+url+"\nmessage="+message;
		Log.i(TAG, temp);
		// Confirming lets the page be left without asking the user.
		result.confirm();
		return true;
	}
}
