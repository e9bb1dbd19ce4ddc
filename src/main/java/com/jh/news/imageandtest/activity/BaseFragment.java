package com.jh.news.imageandtest.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.jh.news.imageandtest.bean.PartCurrentIndexDto;

/**
 * 首页栏目页的基类：记住所属一级栏目，提供首页转给栏目页的钩子（新内容标记、按键、离开、当前位置）
 */
public class BaseFragment extends Fragment {

	/** 所属一级栏目的PartId */
	private String parentId;

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/** 侧边菜单据此知道当前显示的是哪个栏目 */
	String getParentId() {
		return parentId;
	}

	/**
	 * 栏目页被换掉或应用退出前调用
	 */
	public void fragmentExit() {
	}

	/**
	 * 该栏目下的版块partId有新内容
	 */
	public void hasNews(String partId) {
	}

	/**
	 * 去掉版块partId的新内容标记
	 */
	public void removehasNews(String partId) {
	}

	/**
	 * 当前选中的版块和列表位置，切回该栏目时用来恢复；没有时为null
	 */
	public PartCurrentIndexDto getCurrentPart() {
		// Returning null means nothing is saved when the menu switches away from this column.
		return null;
	}

	/**
	 * 首页把按键抬起事件转给当前栏目页
	 */
	public void onKeyUp(int keyCode, KeyEvent event) {
	}
}
