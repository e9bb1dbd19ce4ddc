/*
 * Stand-in for the payment component (hosted payment service, not rebuilt here): answer of the
 * payment-password check; 0 = a password is set, 1 = none.
 */
package com.jh.paymentcomponent.manager;

/**
 * 是否已设置支付密码的回调
 */
public interface IHasPwdCallBack {
	void doTaskBasisPwdCode(int code);
}
