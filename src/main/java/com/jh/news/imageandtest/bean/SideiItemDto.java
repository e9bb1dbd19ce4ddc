/*
 * Serializable value object for one column entry: a part id, a part name, an integer status, an
 * integer order and an up-to-date flag. OneLevelColumnHelper persists the first four, storing the
 * status in its type column. The flag is not persisted.
 */
package com.jh.news.imageandtest.bean;

import java.io.Serializable;

public class SideiItemDto implements Serializable {
	
	private String PartId;
	private String PartName;
	private int OrderStatus;
	
	private int Order;
	
	public String getPartId() {
		return PartId;
	}
	public void setPartId(String partId) {
		PartId = partId;
	}
	public String getPartName() {
		return PartName;
	}
	public void setPartName(String partName) {
		PartName = partName;
	}
	public int getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}
	/**
	 * Starts false. OneLevelColumnHelper never writes or reads this flag, so objects built by its
	 * select() keep false.
	 */
	private boolean isUpToDate = false;
	public boolean isUpToDate() {
		return isUpToDate;
	}
	public void setUpToDate(boolean isUpToDate) {
		this.isUpToDate = isUpToDate;
	}
	@Override
	public String toString() {
		return "PartName:" + PartName + ",PartId:" + PartId + ",OrderStatus:" + OrderStatus + ",isUpToDate:" + isUpToDate + ",Order:" + Order;
	}
}
