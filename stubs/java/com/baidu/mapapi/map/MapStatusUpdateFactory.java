/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(center);
	}

	public static MapStatusUpdate zoomBy(float amount) {
		// Ignores amount, unlike Baidu's, which zooms.
		return new MapStatusUpdate(null);
	}
}
