package com.jh.news.v4.alipay;

/**
 * 网页传来的支付宝订单：订单号、商品名称、描述和金额
 */
public class AlipayDTO {
	private String OrderId;
	private String Subject;
	private String Body;
	/**
	 * Kept as text exactly as received. Nothing here parses it as a number.
	 */
	private String Price;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}
}
