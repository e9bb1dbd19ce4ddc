package com.jh.news.v4.alipay;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

/**
 * 通知服务器订单的支付方式并取支付结果；POST NotifyOrderStatus {"orderId","appId","type"}，应答结果码：
 * 1已支付，2未支付。请求失败按2回调
 */
public class NotifyOrderStatusTask extends BaseTask {
	/** 已支付 */
	public static final int CODE_PAID = 1;
	/** 未支付 */
	public static final int CODE_FAILED = 2;

	private String orderId;
	private String appId;
	private String type;
	private INotifyOrderStatusCallback callback;
	/**
	 * Starts as unpaid. Only a parsed response changes it.
	 */
	private int code = CODE_FAILED;

	/**
	 * @param type 支付方式，"1"为现金
	 */
	public NotifyOrderStatusTask(String orderId, String appId, String type, INotifyOrderStatusCallback callback) {
		this.orderId = orderId;
		this.appId = appId;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		JsonObject request = new JsonObject();
		request.addProperty("orderId", orderId);
		request.addProperty("appId", appId);
		request.addProperty("type", type);
		String result = new JHHttpClient().request(AddressConfig.getInstance().getAddress("BTPAddress")
				+ GetAlipayInfoTask.STORE_SERVICE + "NotifyOrderStatus", request.toString());
		try {
			// The body is trimmed, so "1\n" gives 1. Any other integer, say 3, is passed through
			// unchanged. Non-numeric text becomes a JHException and goes to fail.
			code = Integer.parseInt(result.trim());
		} catch (NumberFormatException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.notifyCashPay(code);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			// Every failure is reported as unpaid.
			callback.notifyCashPay(CODE_FAILED);
		}
	}

	/**
	 * 订单支付结果的回调
	 */
	public interface INotifyOrderStatusCallback {
		void notifyCashPay(int code);
	}
}
