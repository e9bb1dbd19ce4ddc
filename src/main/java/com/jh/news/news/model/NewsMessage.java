package com.jh.news.news.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.messagecenter.JHMessage;

/**
 * 收到的一条推送消息，存入消息表：原始内容，以及从中读出的标题、业务id和栏目
 */
public class NewsMessage {
	private String content;
	private String title;
	private String bizId;
	private String partId;
	private int appType;
	private long receiveTime;

	public NewsMessage() {
	}

	public NewsMessage(JHMessage message) {
		content = message.getContent();
		// Local time of receipt, not a time read from the message.
		receiveTime = System.currentTimeMillis();
		try {
			// Null content or non-JSON text throws here and is caught, and a JSON array or string
			// skips the block. Either way the fields stay null and appType stays 0.
			JsonElement element = JsonParser.parseString(content);
			if (element.isJsonObject()) {
				JsonObject json = element.getAsJsonObject();
				title = string(json, "Title");
				bizId = string(json, "BizId");
				partId = string(json, "PartId");
				if (json.has("AppType") && !json.get("AppType").isJsonNull()) {
					appType = json.get("AppType").getAsInt();
				}
			}
		} catch (RuntimeException e) {
			// 内容不是json时只保存原文
		}
	}

	private static String string(JsonObject json, String key) {
		JsonElement value = json.get(key);
		// getAsString throws on an object or array, and the catch ends parsing. If BizId is an
		// object, title is kept but bizId and partId stay null.
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
}
