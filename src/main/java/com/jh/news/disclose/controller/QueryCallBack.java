package com.jh.news.disclose.controller;

/**
 * 数据库查询回调，与联系人模块的QueryCallBack相同：结果在finish之前由setData放入
 */
public abstract class QueryCallBack<T> extends com.jh.contact.model.db.QueryCallBack<T> {
}
