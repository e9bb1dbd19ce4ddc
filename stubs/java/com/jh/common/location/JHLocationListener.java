/*
 * Stand-in for the location component (GPS device, not rebuilt here): the listener that
 * LocationService hands a fix to.
 */
package com.jh.common.location;

/**
 * 位置变化监听
 */
public interface JHLocationListener {
	void onLocationChanged(LocationInfo location);
}
