package com.jh.news.news.model;

/**
 * 推送来了新的新闻：通知首页给对应栏目打上新标记
 */
public interface INewsArrive {
	/**
	 * Both ids are passed as separate arguments; the implementer chooses which column to mark.
	 */
	void hasNews(String firstPartId, String partId);
}
