package com.jh.common.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class HardwareInfo {
	private Context context;

	public HardwareInfo(Context context) {
		this.context = context;
	}

	/**
	 * 当前网络类型名称，如WIFI、MOBILE，无网络时为空串
	 */
	public String getNetType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so callers get an empty
		// string, never null.
		return info == null ? "" : info.getTypeName();
	}

	public String getScreenResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Format is width*height in pixels for the current orientation, e.g. "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** 屏幕宽度，像素 */
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度，像素 */
	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Empty string when the WifiManager or its connection info is unavailable.
		return info == null ? "" : info.getMacAddress();
	}
}
