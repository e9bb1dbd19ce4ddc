package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 打开文章时初始化收藏状态，与GetCollectTask是同一个查询：已收藏回调success
 */
public class InitFavoriteTask extends GetCollectTask {

	/**
	 * Behaves exactly like GetCollectTask, including what success and fail mean.
	 */
	public InitFavoriteTask(Context context, ReturnNewsDTO news, IAddResult result) {
		super(context, news, result);
	}
}
