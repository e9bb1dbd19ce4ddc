/*
 * Stand-in for the location component (GPS device, not rebuilt here): hands on Android's newest last
 * known location among the enabled providers to the caller's callback.
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class JHLocationService {

	public static void startLocationService(Context context, LocationService.ISaveLocation callback) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location newest = null;
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			if (newest != null) {
				callback.saveLocationInfo(new LocationInfo(newest));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
