/*
 * Stand-in for the share SDK's content builder (share SDKs, not rebuilt here): one text for
 * Android's ACTION_SEND chooser instead of one text per share platform.
 */
package com.jh.common.share.Control;

import java.util.HashMap;

import android.text.TextUtils;

/**
 * 分享内容：交给系统分享的文字
 */
public class ShareAppContentController {
	/**
	 * 系统分享（ACTION_SEND）的内容键
	 */
	public static final int SHARE_SYSTEM = 0;

	/**
	 * 新闻分享文字：说明（没有时用标题或正文）、链接和来源
	 */
	public static HashMap<Integer, String> getShareContentForNews(String url, String title, String content,
			String message, String site) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(message)) {
			text.append(message);
		} else if (!TextUtils.isEmpty(title)) {
			text.append(title);
		} else if (!TextUtils.isEmpty(content)) {
			text.append(content);
		}
		if (!TextUtils.isEmpty(url)) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(url);
		}
		if (!TextUtils.isEmpty(site)) {
			text.append(" 来自").append(site);
		}
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(SHARE_SYSTEM, text.toString());
		return map;
	}
}
