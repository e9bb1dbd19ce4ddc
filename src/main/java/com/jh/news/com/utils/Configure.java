package com.jh.news.com.utils;

/**
 * 栏目列表共用的滚动状态
 */
public class Configure {
	/** 正在下拉刷新 */
	public static boolean isHeaderRefreshBoolean = false;
	/** 热点栏显示中 */
	public static boolean hotSpotVisible = true;
	/** 切换栏目后已处理过第一次滚动 */
	public static boolean isQieHuan = false;
}
