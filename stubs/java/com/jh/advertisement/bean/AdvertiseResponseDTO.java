/*
 * Stand-in for the ads component (ads network, not rebuilt here): one ad as the network answers
 * it. No ad ever loads, so no instance comes from the network in this app.
 */
package com.jh.advertisement.bean;

import java.io.Serializable;

/**
 * 广告信息
 */
public class AdvertiseResponseDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ADId;
	private String URL;

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		ADId = aDId;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
}
