package com.jh.news.praise.controller;

/**
 * 点赞状态查询回调，在主线程调用
 */
public interface IQueryCallback {
	/**
	 * position is the value given to QueryPraiseTask, so the caller can find its row.
	 */
	void success(int position, boolean praised);
}
