/*
 * Stand-in for the ads component (ads network, not rebuilt here): the base ad view. No ad ever
 * loads, so it stays GONE and its show and click listeners are never called.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 广告视图基类，没有广告时隐藏
 */
public class AdvertisementView extends LinearLayout {
	private AdvertiseShow advertiseShow;
	private int showPosition;
	private AdvertiseClick advertiseClick;

	public AdvertisementView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/**
	 * 广告展示时的回调，position为广告所在页
	 */
	public void setAdvertiseShow(AdvertiseShow advertiseShow, int position) {
		this.advertiseShow = advertiseShow;
		this.showPosition = position;
	}

	public void setAdvertiseClick(AdvertiseClick advertiseClick) {
		this.advertiseClick = advertiseClick;
	}

	/**
	 * 广告展示
	 */
	public interface AdvertiseShow {
		void advertiseShowing(AdvertisementView adview, int position);
	}

	/**
	 * 广告点击
	 */
	public interface AdvertiseClick {
		void advertiseOnClick(AdvertiseResponseDTO responseDTO, int adsType);
	}
}
