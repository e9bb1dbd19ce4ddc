/*
 * Stand-in for the payment component (hosted payment service, not rebuilt here): the gold payment
 * order read from the store page's JSON and handed to PaymentInfoActivity in the extra "payInfo".
 */
package com.jh.paymentcomponent.model;

import java.io.Serializable;

/**
 * 金币支付订单与收款方
 */
public class PayeeData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String OutTradeId;
	private String PayeeName;
	private String PayeeId;
	private String PayEndsActivity;
	private String NotifyUrl;

	public String getOutTradeId() {
		return OutTradeId;
	}

	public String getPayeeName() {
		return PayeeName;
	}

	public void setPayeeName(String payeeName) {
		PayeeName = payeeName;
	}

	public void setPayeeId(String payeeId) {
		PayeeId = payeeId;
	}

	public void setPayEndsActivity(String payEndsActivity) {
		PayEndsActivity = payEndsActivity;
	}

	public void setNotifyUrl(String notifyUrl) {
		NotifyUrl = notifyUrl;
	}
}
