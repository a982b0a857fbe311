/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, float radius, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
