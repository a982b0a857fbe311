/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng center;
	final float zoomBy;

	MapStatusUpdate(LatLng center, float zoomBy) {
		this.center = center;
		this.zoomBy = zoomBy;
	}
}
