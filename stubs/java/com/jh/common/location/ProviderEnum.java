/*
 * Stand-in for the location component (GPS device, not rebuilt here): the location source a
 * listener asks for, mapped to Android's provider name.
 */
package com.jh.common.location;

import android.location.LocationManager;

/**
 * 定位来源
 */
public enum ProviderEnum {
	NETWROK(LocationManager.NETWORK_PROVIDER);

	private final String provider;

	private ProviderEnum(String provider) {
		this.provider = provider;
	}

	/**
	 * Android的定位来源名称
	 */
	public String getProvider() {
		return provider;
	}
}
