package com.jh.net;

import android.content.Context;

/**
 * 网络是否可用，与NetStatus.hasNet相同
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		// Returns false when no network is active, the same as NetStatus.hasNet.
		return NetStatus.hasNet(context);
	}
}
