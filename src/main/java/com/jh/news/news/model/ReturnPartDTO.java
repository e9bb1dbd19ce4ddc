package com.jh.news.news.model;

import java.io.Serializable;

/**
 * 栏目标签：栏目id和名称
 */
public class ReturnPartDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Either field is null when the reply leaves its key out.
	 */
	private String PartId;
	private String PartName;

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
}
