/*
 * Stand-in for the Baidu map and location SDK (not served here, and a map renderer and a location
 * device; see README): the members that OrderThreeActivity calls. The map keeps what it is given.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Hands on to Android's location service and reports each fix to its listeners. */
public class LocationClient implements LocationListener {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String provider = mOption.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		lm.requestLocationUpdates(provider, mOption.scanSpan, 0, this, Looper.getMainLooper());
	}

	public void stop() {
		((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		String addr = null;
		if (mOption.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					addr = found.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				addr = null;
			}
		}
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), addr);
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(bd);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
