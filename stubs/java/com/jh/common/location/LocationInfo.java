/*
 * Stand-in for the location component's fix record (device part, not rebuilt here): wraps an
 * android.location.Location handed on by JHLocationService; its address, city and province come
 * from the service's Android Geocoder for that fix (none when the geocoder knows no address).
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.jh.common.app.application.AppSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationInfo {
	private Location location;
	private transient List<Address> addresses;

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
	 * 这次定位的地址，第一项最详细；地理编码没有结果时为空
	 */
	public List<String> getAddresses() {
		List<String> lines = new ArrayList<String>();
		for (Address address : geocode()) {
			if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
				lines.add(address.getAddressLine(0));
			}
		}
		return lines;
	}

	public String getCity() {
		return geocode().isEmpty() ? null : geocode().get(0).getLocality();
	}

	public String getProvince() {
		return geocode().isEmpty() ? null : geocode().get(0).getAdminArea();
	}

	private List<Address> geocode() {
		if (addresses == null) {
			addresses = new ArrayList<Address>();
			Context context = AppSystem.getInstance().getContext();
			if (context != null && Geocoder.isPresent()) {
				try {
					List<Address> found = LocationService.getInstance().getGeocoder(context).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (found != null) {
						addresses = found;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return addresses;
	}
}
