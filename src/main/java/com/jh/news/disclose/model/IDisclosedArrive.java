package com.jh.news.disclose.model;

/**
 * 收到爆料回复推送时的回调，content为推送的标题
 */
public interface IDisclosedArrive {
	void hasNewDisclosed(String content);
}
