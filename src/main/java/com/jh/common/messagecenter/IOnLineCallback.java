package com.jh.common.messagecenter;

import android.content.Context;

import com.jh.common.bean.OnLineDTO;

/**
 * 推送通道返回在线用户时回调
 */
public interface IOnLineCallback {
	/**
	 * Same method name as IFeedbackCallback, but it carries an OnLineDTO.
	 */
	void hasAdvertisement(Context context, OnLineDTO dto);
}
