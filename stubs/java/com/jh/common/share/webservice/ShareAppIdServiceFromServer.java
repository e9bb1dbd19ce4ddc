/*
 * Stand-in for the share SDK's key service (share SDKs, not rebuilt here): Android's ACTION_SEND
 * chooser needs no platform app ids, so there is nothing to fetch.
 */
package com.jh.common.share.webservice;

import android.content.Context;

/**
 * 获取各分享平台的应用Id：系统分享不需要
 */
public class ShareAppIdServiceFromServer {

	public static void getShareAppId(Context context) {
	}
}
