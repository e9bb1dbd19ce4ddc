package com.jh.contact.util;

import android.content.Context;

import com.jh.net.NetStatus;

public class NetUtils {

	/**
	 * Only a thin wrapper over NetStatus.hasNet.
	 */
	public static boolean isNetworkConnected(Context context) {
		return NetStatus.hasNet(context);
	}
}
