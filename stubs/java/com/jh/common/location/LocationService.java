/*
 * Stand-in for the location component's service (device part, not rebuilt here): only the callback
 * type through which JHLocationService hands on a fix.
 */
package com.jh.common.location;

public class LocationService {

	public interface ISaveLocation {
		void saveLocationInfo(LocationInfo location);
	}
}
