package com.jh.news.start.activity;

/**
 * 启动页取得主题样式后通知主题变化
 */
public interface IFaceTheme {
	/**
	 * theme is the style value the start page obtained.
	 */
	void faceChange(int theme);
}
