package com.jh.common.about.service;

/**
 * 启动画面配置：主题样式与启动图地址
 */
public class AppPackFaceStartImgDTO {
	private short FaceStyle;
	private String StartPageUrl;

	/**
	 * There are no setters, so these fields stay 0 and null unless set by reflection.
	 */
	public short getFaceStyle() {
		return FaceStyle;
	}

	public String getStartPageUrl() {
		return StartPageUrl;
	}
}
