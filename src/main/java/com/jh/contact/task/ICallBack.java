package com.jh.contact.task;

public interface ICallBack<T> {

	void success(T t);

	void fail(T t);
}
