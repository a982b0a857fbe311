/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Fixes are handed on as Android reports them; no coordinate system is converted. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		// Android minimum interval; Baidu locates once below 1000 ms.
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
