/*
 * Stand-in for the location component (GPS device, not rebuilt here): hands on Android's last known
 * location of each enabled provider to the caller's callback.
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class JHLocationService {

	public static void startLocationService(Context context, LocationService.ISaveLocation callback) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					callback.saveLocationInfo(new LocationInfo(location));
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
