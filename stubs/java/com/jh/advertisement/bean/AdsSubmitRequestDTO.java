/*
 * Stand-in for the ads component (ads network, not rebuilt here): the statistics record of one ad
 * view or click. Nothing sends it in this app.
 */
package com.jh.advertisement.bean;

import java.io.Serializable;

/**
 * 广告统计提交信息
 */
public class AdsSubmitRequestDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String DeviceId;
	private String ADId;
	private String AppId;
	private int Type;
	private String UserId;
	private boolean IsAnonymous;
	private String AuthorId;
	private int Count;

	public AdsSubmitRequestDTO(String deviceId, String adId, String appId, int type, String userId,
			boolean anonymous, String authorId, int count) {
		DeviceId = deviceId;
		ADId = adId;
		AppId = appId;
		Type = type;
		UserId = userId;
		IsAnonymous = anonymous;
		AuthorId = authorId;
		Count = count;
	}
}
