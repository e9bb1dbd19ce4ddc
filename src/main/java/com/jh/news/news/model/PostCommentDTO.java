package com.jh.news.news.model;

import android.content.Context;

import com.jh.common.bean.ContextDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.io.Serializable;

/**
 * 发表评论或回复的请求（字段即请求体），可放进Intent；
 * 发表后在主线程运行回调，结果在isResult/hasDeleted/getCurrentReturnCommentDTO
 */
public class PostCommentDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String NewId;
	private String Content;
	private String ToUserId;
	private String ParentId;
	private String CommentId;
	private String Location;
	private String GeographicInfo;
	private String UserId;

	/**
	 * These fields are transient, so Java serialization through an Intent resets them to false and
	 * null.
	 */
	private transient boolean result;
	private transient boolean deleted;
	private transient ReturnCommentDTO currentReturnCommentDTO;

	public String getNewId() {
		return NewId;
	}

	public void setNewId(String newId) {
		NewId = newId;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getToUserId() {
		return ToUserId;
	}

	public void setToUserId(String toUserId) {
		ToUserId = toUserId;
	}

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String parentId) {
		ParentId = parentId;
	}

	/** 回复时为被回复的评论id */
	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String commentId) {
		CommentId = commentId;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public void setGeographicInfo(String geographicInfo) {
		GeographicInfo = geographicInfo;
	}

	public boolean isResult() {
		return result;
	}

	/** 新闻或被回复的评论已被删除 */
	public boolean hasDeleted() {
		return deleted;
	}

	/** 服务器建好的评论，带新的评论总数和评论时间 */
	public ReturnCommentDTO getCurrentReturnCommentDTO() {
		return currentReturnCommentDTO;
	}

	/**
	 * 以当前用户发表，结束后在主线程运行done
	 */
	public void queryPostComment(Context context, final Runnable done) {
		// Set just before serializing so the body always carries the current user.
		UserId = ContextDTO.getUserId();
		// The body is built on the calling thread, so changes to this object after the call do not
		// reach the request.
		final String body = GsonUtil.format(this);
		// This one-slot array lets the background task hand its answer to the completion task.
		final PostAnswer[] answer = new PostAnswer[1];
		ReturnNewsDTO.query(new Runnable() {
			@Override
			public void run() {
				String json = ReturnNewsDTO.client().request(HttpUtil.URL_MANAGE_POST_COMMENTS, body);
				answer[0] = GsonUtil.parseMessage(json, PostAnswer.class);
			}
		}, new Runnable() {
			@Override
			public void run() {
				PostAnswer post = answer[0];
				deleted = post != null && post.HasDeleted;
				currentReturnCommentDTO = post == null ? null : post.Comment;
				// Success needs both the server's Result flag and a returned comment. Getting no
				// answer at all leaves every result false or null.
				result = post != null && post.Result && post.Comment != null;
				ReturnNewsDTO.runDone(done);
			}
		});
	}

	private static class PostAnswer {
		boolean Result;
		boolean HasDeleted;
		ReturnCommentDTO Comment;
	}
}
