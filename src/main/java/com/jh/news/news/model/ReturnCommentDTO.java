package com.jh.news.news.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条评论（服务器返回），CommentTime为WCF日期"/Date(ms+0800)/"；
 * CommentCount为发表后该新闻的评论总数
 */
public class ReturnCommentDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Field names are the server's PascalCase keys as they stand, so renaming one stops it being
	 * filled from the reply.
	 */
	private String CommentId;
	private String NewsId;
	private String NewsTitle;
	private String UserId;
	private String UserName;
	private String UserPhoto;
	private String Content;
	private String CommentTime;
	private String GeographicInformation;
	private String Location;
	private int CommentCount;

	public String getCommentId() {
		return CommentId;
	}

	public String getNewsId() {
		return NewsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public String getContent() {
		return Content;
	}

	/** 评论时间；服务器没给时为null */
	public Date getCommentTime() {
		// Parsed on every call, so each call returns a new Date; only the raw string is stored and
		// serialized.
		return ReturnNewsDTO.parseDate(CommentTime);
	}

	public String getGeographicInformation() {
		return GeographicInformation;
	}

	/** 评论者所在城市，匿名时用来组成"城市+网友" */
	public String getLocation() {
		return Location;
	}

	public int getCommentCount() {
		return CommentCount;
	}
}
