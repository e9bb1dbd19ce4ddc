/*
 * Stand-in for the push socket client (push server, not rebuilt here): keeps the feedback callback
 * registered with it; receiveFeedback is the one entry through which an incoming feedback or
 * advertisement notice reaches that callback.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.IFeedbackCallback;

public class SocketApi {
	private static SocketApi instance;
	private Context context;
	private IFeedbackCallback feedbackCallback;

	public static synchronized SocketApi getInstance(Context context) {
		if (instance == null) {
			instance = new SocketApi();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setFeedBackCallBack(IFeedbackCallback callback) {
		feedbackCallback = callback;
	}

	public void receiveFeedback(String id, String type) {
		if (feedbackCallback != null) {
			feedbackCallback.hasAdvertisement(context, id, type);
		}
	}
}
