/*
 * Stand-in for the payment component's password check (hosted payment service, not rebuilt here):
 * there is no gold account, so no payment password is set; the callback gets 1 (none) and the
 * caller opens SetPayPwdActivity, which cannot set one.
 */
package com.jh.paymentcomponent.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.manager.IHasPwdCallBack;

/**
 * 查询是否已设置支付密码
 */
public class HasPwdTask extends BaseTask {
	private static final int NO_PASSWORD = 1;
	private String url;
	private Context context;
	private IHasPwdCallBack callBack;

	public HasPwdTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void setCallBack(IHasPwdCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.doTaskBasisPwdCode(NO_PASSWORD);
		}
	}
}
