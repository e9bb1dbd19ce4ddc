package com.jh.news.v4.alipay;

/**
 * 商家的支付宝账户：合作者身份、收款账号和签名私钥（PKCS8，Base64）
 */
public class AlipaySDTO {
	/**
	 * Field names are matched by name against the GetAlipayInfo response keys, so renaming them
	 * breaks parsing.
	 */
	private String AliPayPartnerId;
	private String AliPaySeller;
	private String AliPayPrivateKey;

	public String getAliPayPartnerId() {
		return AliPayPartnerId;
	}

	public void setAliPayPartnerId(String aliPayPartnerId) {
		AliPayPartnerId = aliPayPartnerId;
	}

	public String getAliPaySeller() {
		return AliPaySeller;
	}

	public void setAliPaySeller(String aliPaySeller) {
		AliPaySeller = aliPaySeller;
	}

	public String getAliPayPrivateKey() {
		return AliPayPrivateKey;
	}

	public void setAliPayPrivateKey(String aliPayPrivateKey) {
		AliPayPrivateKey = aliPayPrivateKey;
	}
}
