package com.jh.common.appmanager;

/**
 * 根Activity实现，退出应用时关闭全部界面
 */
public interface IRootCancel {
	void cancel();
}
