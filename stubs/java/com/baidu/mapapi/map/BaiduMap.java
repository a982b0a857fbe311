/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private MyLocationData mLocationData;
	private LatLng mCenter;

	/** Drawing the location layer is the renderer's; there is none here. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void addOverlay(OverlayOptions options) {
		// Non-marker overlays throw here; Baidu's accepts any OverlayOptions.
		mMarkers.add((MarkerOptions) options);
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) {
			mCenter = update.center;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public LatLng getCenter() {
		return mCenter;
	}
}
