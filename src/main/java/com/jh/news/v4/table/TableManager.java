package com.jh.news.v4.table;

import android.view.View;

import java.util.List;

/**
 * 底部菜单的建立：按有无自定义项（图标类型4）同步回调当前界面
 */
public class TableManager {
	/** 自定义网页项的图标类型 */
	public static final int CUSTOM_ICON_TYPE = 4;

	private static TableManager tableManager;

	private IUpdateTableLayout updateTableLayout;

	private TableManager() {
	}

	/**
	 * Created on first use; synchronized so two threads never make two managers.
	 */
	public static synchronized TableManager getTableManager() {
		if (tableManager == null) {
			tableManager = new TableManager();
		}
		return tableManager;
	}

	/**
	 * 设置建菜单的界面，替换之前的
	 */
	public void setUpdateTableLayout(IUpdateTableLayout updateTableLayout) {
		this.updateTableLayout = updateTableLayout;
	}

	/**
	 * 按菜单顺序在menuView中建底部菜单
	 */
	public void setTableOrder(List<CusTomTable> order, View menuView) {
		// Nothing is built until a layout is set, and a null order is ignored; an empty order goes
		// to the no-custom-item method.
		if (updateTableLayout == null || order == null) {
			return;
		}
		boolean hasCustomTable = false;
		// One item of type 4 is enough; either method receives the whole order list.
		for (CusTomTable table : order) {
			if (table.getCusTomIconType() == CUSTOM_ICON_TYPE) {
				hasCustomTable = true;
				break;
			}
		}
		if (hasCustomTable) {
			updateTableLayout.initMenuHasCustomTable(order, menuView);
		} else {
			updateTableLayout.initMenuHasNotCustomTable(order, menuView);
		}
	}

	/**
	 * 建底部菜单的界面
	 */
	public interface IUpdateTableLayout {
		void initMenuHasCustomTable(List<CusTomTable> order, View menuView);

		void initMenuHasNotCustomTable(List<CusTomTable> order, View menuView);
	}
}
