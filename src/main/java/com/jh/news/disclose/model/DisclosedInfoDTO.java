package com.jh.news.disclose.model;

import java.io.Serializable;

/**
 * 一条爆料及其回复；CreateDate保留服务器的原文（/Date(ms+0800)/），作为下次拉取的起点
 */
public class DisclosedInfoDTO implements Serializable {
	private String Id;
	private String UserId;
	private String Content;
	private String CreateDate;
	private String ReplyContent;
	private String ReplyDate;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}

	public String getReplyDate() {
		return ReplyDate;
	}

	public void setReplyDate(String replyDate) {
		ReplyDate = replyDate;
	}

	/**
	 * WCF日期的毫秒数，无法解析时为0
	 */
	public long getCreateTime() {
		return parseWcfDate(CreateDate);
	}

	/**
	 * Reads the signed millisecond count after the first '('. For example,
	 * "/Date(1400000000000+0800)/" gives 1400000000000 and the offset is ignored.
	 */
	static long parseWcfDate(String date) {
		if (date == null) {
			return 0;
		}
		int start = date.indexOf('(');
		if (start < 0) {
			return 0;
		}
		int end = start + 1;
		// One leading minus sign is allowed, for times before 1970.
		if (end < date.length() && date.charAt(end) == '-') {
			end++;
		}
		while (end < date.length() && Character.isDigit(date.charAt(end))) {
			end++;
		}
		try {
			// No '(' or no digits gives 0. A number too long for a long also gives 0.
			return Long.parseLong(date.substring(start + 1, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
