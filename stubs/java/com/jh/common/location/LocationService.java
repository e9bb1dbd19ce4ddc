/*
 * Stand-in for the location component's service (device part, not rebuilt here): the callback type
 * through which JHLocationService hands on a fix, and a listener registry that hands a registered
 * listener Android's last known location (of the asked provider, else the newest of the enabled
 * ones) on the main looper, unless it is unregistered first; and the one Geocoder that turns a fix
 * into its address.
 */
package com.jh.common.location;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationService {
	private static final LocationService instance = new LocationService();
	private final Set<JHLocationListener> listeners = new HashSet<JHLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Geocoder geocoder;

	public static LocationService getInstance() {
		return instance;
	}

	/**
	 * 注册监听；有最近一次定位时在主线程交给监听者（minTime、minDistance不起作用）
	 */
	public void registerListener(Context context, ProviderEnum provider, long minTime, float minDistance,
			final JHLocationListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			listeners.add(listener);
		}
		final Location location = lastKnownLocation(context, provider);
		if (location == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean registered;
				synchronized (listeners) {
					registered = listeners.contains(listener);
				}
				if (registered) {
					listener.onLocationChanged(new LocationInfo(location));
				}
			}
		});
	}

	/**
	 * 把定位换成地址的地理编码器（一个进程一个）
	 */
	public synchronized Geocoder getGeocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
		}
		return geocoder;
	}

	public void unregisterListener(JHLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private Location lastKnownLocation(Context context, ProviderEnum provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			if (provider != null) {
				Location location = manager.getLastKnownLocation(provider.getProvider());
				if (location != null) {
					return location;
				}
			}
			Location newest = null;
			for (String name : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(name);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			return newest;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	public interface ISaveLocation {
		void saveLocationInfo(LocationInfo location);
	}
}
