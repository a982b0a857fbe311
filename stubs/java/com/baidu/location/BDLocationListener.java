/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
