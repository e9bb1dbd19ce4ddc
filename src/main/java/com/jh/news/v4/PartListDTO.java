package com.jh.news.v4;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 一个栏目的全部版块
 */
public class PartListDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String PaperId;
	/**
	 * RefreshPartTask saves this per paper as the last modify time, as epoch milliseconds.
	 */
	private Date ModifyTime;
	/**
	 * RefreshPartTask treats null or an empty list as "parts unchanged" and keeps the current
	 * list.
	 */
	private List<PartDTO> PartList;

	public String getPaperId() {
		return PaperId;
	}

	public void setPaperId(String paperId) {
		PaperId = paperId;
	}

	public Date getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		ModifyTime = modifyTime;
	}

	/** 可能为null */
	public List<PartDTO> getPartList() {
		return PartList;
	}

	public void setPartList(List<PartDTO> partList) {
		PartList = partList;
	}
}
