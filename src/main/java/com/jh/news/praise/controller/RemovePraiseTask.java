package com.jh.news.praise.controller;

import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 取消对一条新闻的赞：成功回调success(新闻)，失败回调fail(提示文字)
 */
public class RemovePraiseTask extends AddPraiseTask {

	public RemovePraiseTask(ReturnNewsDTO news, IAddResult result) {
		// Same request as adding, with IsPraise false and its own failure text.
		super(news, result, false, "取消赞失败");
	}
}
