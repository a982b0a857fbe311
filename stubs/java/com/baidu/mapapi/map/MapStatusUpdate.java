/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	/** The new centre, or null for a zoom, which only a renderer would show. */
	final LatLng center;

	MapStatusUpdate(LatLng center) {
		this.center = center;
	}
}
