/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty, unlike Baidu's, which pauses map rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
