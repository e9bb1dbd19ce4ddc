package com.jh.common.messagecenter;

import android.content.Context;

/**
 * 推送通道收到反馈或广告消息时回调
 */
public interface IFeedbackCallback {
	/**
	 * Called with the context and the advertisement id and type.
	 */
	void hasAdvertisement(Context context, String id, String type);
}
