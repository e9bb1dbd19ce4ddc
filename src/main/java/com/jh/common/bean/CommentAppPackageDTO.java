package com.jh.common.bean;

/**
 * 提交应用评论的请求体
 */
public class CommentAppPackageDTO {
	/**
	 * Holds the single comment. It is null if setCommentDTO is never called.
	 */
	private CommentAppPackage commentDTO;

	public void setCommentDTO(CommentAppPackage commentDTO) {
		this.commentDTO = commentDTO;
	}
}
