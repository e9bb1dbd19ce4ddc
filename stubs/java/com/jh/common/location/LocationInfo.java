/*
 * Stand-in for the location component's fix record (device part, not rebuilt here): wraps an
 * android.location.Location handed on by JHLocationService.
 */
package com.jh.common.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationInfo {
	private Location location;

	public LocationInfo(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getTime() {
		return String.valueOf(location.getTime());
	}

	public String getProvider() {
		return location.getProvider();
	}

	public float getRange() {
		return location.getAccuracy();
	}

	public float getVelocity() {
		return location.getSpeed();
	}

	/**
	 * No geocoder here: a fix carries no address.
	 */
	public List<String> getAddresses() {
		return new ArrayList<String>();
	}

	/**
	 * No geocoder here: a fix carries no city.
	 */
	public String getCity() {
		return null;
	}

	/**
	 * No geocoder here: a fix carries no province.
	 */
	public String getProvince() {
		return null;
	}
}
