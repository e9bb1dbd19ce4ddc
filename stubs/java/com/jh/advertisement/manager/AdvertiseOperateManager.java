/*
 * Stand-in for the ads component (ads network, not rebuilt here): ad click statistics. No ad ever
 * loads, so there is nothing to count and no statistics handler.
 */
package com.jh.advertisement.manager;

import android.content.Context;
import android.os.Handler;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 广告操作统计
 */
public class AdvertiseOperateManager {
	private static final AdvertiseOperateManager instance = new AdvertiseOperateManager();

	/**
	 * 广告页停留统计的Handler；不统计，始终为null
	 */
	public Handler handler;

	public static AdvertiseOperateManager getInstance() {
		return instance;
	}

	/**
	 * 记录广告点击；不统计
	 */
	public void clickAdvertise(Context context, AdvertiseResponseDTO advertiseBean, int type) {
	}
}
