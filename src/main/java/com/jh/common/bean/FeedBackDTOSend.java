package com.jh.common.bean;

/**
 * 提交反馈的请求
 */
public class FeedBackDTOSend {
	/**
	 * Single feedback item. It is null if setFeedback is never called.
	 */
	private AppFeedbackDTO Feedback;

	public void setFeedback(AppFeedbackDTO feedback) {
		Feedback = feedback;
	}
}
