package com.jh.news.news.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一篇新闻的评论查询结果：是否成功、评论总数、评论列表（最新的在前）
 */
public class ReturnCommentsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean Result;
	private int CommentCount;
	/**
	 * Starts empty, but a parsed reply can set it to null, hence the check in the getter.
	 */
	private List<ReturnCommentDTO> NewsInfoDTOs = new ArrayList<ReturnCommentDTO>();

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	/** 从不为null，发表评论后把新评论插到最前面 */
	public List<ReturnCommentDTO> getNewsInfoDTOs() {
		// Recreated when null so callers can clear, add or insert without their own null checks.
		if (NewsInfoDTOs == null) {
			NewsInfoDTOs = new ArrayList<ReturnCommentDTO>();
		}
		return NewsInfoDTOs;
	}

	/**
	 * Accepts null; the getter turns it into an empty list.
	 */
	public void setNewsInfoDTOs(List<ReturnCommentDTO> newsInfoDTOs) {
		NewsInfoDTOs = newsInfoDTOs;
	}
}
