package com.jh.news.news.model;

/**
 * 推送来了栏目变化的消息，json为消息内容
 */
public interface IPartArrive {
	/**
	 * json is the raw message text; parsing it is left to the implementer.
	 */
	void hasPart(String json);
}
