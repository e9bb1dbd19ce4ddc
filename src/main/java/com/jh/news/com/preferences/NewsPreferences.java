package com.jh.news.com.preferences;

import com.jh.common.app.application.AppSystem;
import com.jh.persistence.file.PreferencesWrapper;

/**
 * 新闻设置：收到新闻推送时记下有新内容
 */
public class NewsPreferences extends PreferencesWrapper {
	private static final String NAME = "news_preferences";
	private static final String HAS_NEW = "has_new";

	private NewsPreferences() {
		super(NAME, AppSystem.getInstance().getContext());
	}

	public static NewsPreferences getInstance() {
		// Builds a new wrapper on every call and needs AppSystem to already hold a context.
		return new NewsPreferences();
	}

	/** 记下有新内容 */
	public void setNew() {
		saveBoolean(HAS_NEW, true);
	}
}
