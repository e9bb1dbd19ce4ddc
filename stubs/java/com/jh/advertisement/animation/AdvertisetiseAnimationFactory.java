/*
 * Stand-in for the ads component (ads network, not rebuilt here): the slide animation that moves
 * the splash picture aside when an ad shows. No ad ever loads, so nothing plays it in this app.
 */
package com.jh.advertisement.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 广告动画工厂
 */
public class AdvertisetiseAnimationFactory {

	/**
	 * 平移动画：duration毫秒内从(fromX, fromY)移到(toX, toY)，startOffset毫秒后开始，结束后停在终点
	 */
	public static Animation createTranslateAnimation(int duration, float fromX, float toX, float fromY, float toY,
			float startOffset) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setStartOffset((long) startOffset);
		animation.setFillAfter(true);
		return animation;
	}
}
