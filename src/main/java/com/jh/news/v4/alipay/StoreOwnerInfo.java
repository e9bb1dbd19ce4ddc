package com.jh.news.v4.alipay;

/**
 * 商城店主：金币支付的收款人
 */
public class StoreOwnerInfo {
	private String Name;
	/**
	 * Field names match the GetStoreInfo response keys.
	 */
	private String OwnerId;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}
}
