package com.jh.news.com.model;

/**
 * 启动画面配置（主题样式与启动图地址），同com.jh.common.about.service.AppPackFaceStartImgDTO
 */
public class AppPackFaceStartImgDTO extends com.jh.common.about.service.AppPackFaceStartImgDTO {
}
