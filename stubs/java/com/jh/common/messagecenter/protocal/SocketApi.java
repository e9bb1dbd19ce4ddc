/*
 * Stand-in for the push socket client (push server, not rebuilt here): keeps the feedback, chat
 * receipt, online-user and time-out callbacks registered with it; receiveFeedback is the one entry
 * through which an incoming feedback or advertisement notice reaches that callback. An outgoing
 * chat message and the online-user query go to the back-end replacement over HTTP.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.OnLineDTO;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.IOnLineCallback;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class SocketApi {
	private static SocketApi instance;
	private Context context;
	private IFeedbackCallback feedbackCallback;
	private ContactReqHandler.ContactReqCallBack contactReqCallBack;
	private IOnLineCallback onLineCallback;
	private TimeOutCallBack timeOutCallBack;

	public interface TimeOutCallBack {
		void timeOut();
	}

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

	public void setContactReqCallBack(ContactReqHandler.ContactReqCallBack callBack) {
		contactReqCallBack = callBack;
	}

	public void setIOnLineCallbackAndTimeOutCallBack(IOnLineCallback onLine, TimeOutCallBack timeOut) {
		onLineCallback = onLine;
		timeOutCallBack = timeOut;
	}

	/**
	 * Sends a chat message to the back-end replacement; a failed send throws, a delivered one is
	 * acknowledged to the chat receipt callback on the socket's own thread.
	 */
	public void sendMessage(String fromId, String json, String toId, String appId, final String msgId) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("fromId", fromId);
		body.addProperty("toId", toId);
		body.addProperty("appId", appId);
		body.addProperty("msgId", msgId);
		body.addProperty("message", json);
		new JHHttpClient().request(AddressConfig.getInstance().getCBCAddress() + "MessageSV.svc/SendMessage",
				body.toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactReqHandler.ContactReqCallBack callBack = contactReqCallBack;
				if (callBack != null) {
					callBack.Call(true, msgId);
				}
			}
		}).start();
	}

	/** Asks for the online users on a new thread; the answer goes to the online-user callback. */
	public void GetOnLineNumberOfPeople(String userId, String appId) throws Exception {
		final JsonObject body = new JsonObject();
		body.addProperty("userId", userId);
		body.addProperty("appId", appId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				OnLineDTO dto;
				try {
					String answer = new JHHttpClient().request(AddressConfig.getInstance().getCBCAddress()
							+ "MessageSV.svc/GetOnLineUsers", body.toString());
					dto = GsonUtil.parseMessage(answer, OnLineDTO.class);
				} catch (RuntimeException e) {
					TimeOutCallBack timeOut = timeOutCallBack;
					if (timeOut != null) {
						timeOut.timeOut();
					}
					return;
				}
				IOnLineCallback callback = onLineCallback;
				if (callback != null) {
					callback.hasAdvertisement(context, dto);
				}
			}
		}).start();
	}
}
