/*
 * Fetches one URL on a new background thread and decodes the stream into a Drawable. The result
 * goes to the callback on the main thread through a shared main-looper Handler. Any exception,
 * including a malformed URL, yields null, so callers must handle a null drawable.
 */
package com.common.manage;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载一张图片，在主线程回调（取不到时回调 null）。
 */
public class DownImage {
	public interface ImageCallBack {
		void getDrawable(Drawable drawable);
	}

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private String mUrl;

	public DownImage(String url) {
		mUrl = url;
	}

	public void loadImage(final ImageCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(mUrl).openStream();
					drawable = BitmapDrawable.createFromStream(in, mUrl);
					in.close();
				} catch (Exception e) {
					drawable = null;
				}
				final Drawable result = drawable;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.getDrawable(result);
					}
				});
			}
		}).start();
	}
}
