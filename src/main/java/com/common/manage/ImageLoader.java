/*
 * Shows remote images in ImageViews, backed by a process-wide synchronized cache keyed by URL.
 * DisplayImage first tags the view with its URL. A cache hit is set at once; a miss shows the
 * placeholder and starts a DownImage. The callback caches every non-null result, but sets it only
 * if the view's tag still equals that URL.
 */
package com.common.manage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.peldevel.app.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 把网络图片显示到 ImageView：先显示占位图，下载完成后替换；下载过的图片缓存在内存里。
 * 列表中的 ImageView 会被复用，只有仍在等待同一地址的 ImageView 才会被设置。
 */
public class ImageLoader {
	private static final Map<String, Drawable> sCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	private Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Drawable cached = sCache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image));
		new DownImage(url).loadImage(new DownImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				if (drawable != null) {
					sCache.put(url, drawable);
					if (url.equals(imageView.getTag())) {
						imageView.setImageDrawable(drawable);
					}
				}
			}
		});
	}
}
