package com.jh.contact.model.db;

import com.jh.persistence.db.DBExecutorHelper;

/**
 * 数据库查询的回调，查询结果在finish之前由setData放入
 */
public abstract class QueryCallBack<T> implements DBExecutorHelper.FinishDBTask {
	/**
	 * Stays null until setData is called. finish implementations read it through getData.
	 */
	private T data;

	public void setData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
