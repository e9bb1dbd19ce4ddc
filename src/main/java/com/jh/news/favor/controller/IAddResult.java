package com.jh.news.favor.controller;

/**
 * 异步操作结果回调，在主线程调用
 */
public interface IAddResult {
	/**
	 * obj is whatever the task hands over. NewsRequestTask subclasses pass the news item.
	 */
	void success(Object obj);

	void fail(Object obj);
}
