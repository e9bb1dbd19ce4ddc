/*
 * Stand-in for the ads component (ads network, not rebuilt here): the ad view of the splash and
 * article pages. A load request finds no ad: the registered page callback is told loadAdsFailed
 * on the main looper and the view stays GONE; statistics calls record nothing.
 */
package com.jh.advertisement.view;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsContentPageCallBackManager;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.IAdsContentPageCallBack;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;

/**
 * 独立应用的广告视图：没有广告，加载请求报告失败
 */
public class AdsViewForIndieApp extends AdvertisementView {
	private static final String NO_ADS = "暂无广告";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String authorId;

	public AdsViewForIndieApp(Context context) {
		super(context);
	}

	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 启动页加载广告：没有广告，通知启动页回调失败
	 */
	public void startLoadAdvertise(int type) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				IAdsFisrtPageCallBack callBack = AdsFisrtPageCallBackManager.getInstance().getCurrentActivity();
				if (callBack != null) {
					callBack.loadAdsFailed(NO_ADS);
				}
			}
		});
	}

	/**
	 * 正文页广告进入屏幕时加载：没有广告，通知正文页回调失败
	 */
	public void listenAdsInscreen(int position) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				IAdsContentPageCallBack callBack = AdsContentPageCallBackManager.getInstance().getCurrentActivity();
				if (callBack != null) {
					callBack.loadAdsFailed(NO_ADS);
				}
			}
		});
	}

	/**
	 * 填充启动页广告；没有广告可显示，视图保持隐藏
	 */
	public void FillDataByFirstPage(AdvertiseResponseDTO bean, String plateId) {
	}

	/**
	 * 填充正文页广告；没有广告可显示，视图保持隐藏
	 */
	public void FillDataByContentPage(List<AdvertiseResponseDTO> advertisementInfos) {
	}

	/**
	 * 记录广告浏览；不统计
	 */
	public void browseAdvertise(int type) {
	}

	/**
	 * 记录广告点击；不统计
	 */
	public void clickAdvertise(int type) {
	}

	/**
	 * 记录广告点击；不统计
	 */
	public void clickAdvertise(AdvertiseResponseDTO responseDTO, int type) {
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
}
