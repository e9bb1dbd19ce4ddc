package com.jh.news.imageandtest.bean;

import com.jh.news.v4.PartDTO;

/**
 * 栏目当前位置：选中的版块序号、版块和列表的滚动位置，切换栏目后用来恢复
 */
public class PartCurrentIndexDto {
	/**
	 * Both ints default to 0 until set, and partDTO defaults to null.
	 */
	private int CurrenIndex;
	private PartDTO partDTO;
	private int CurrenPostion;

	public int getCurrenIndex() {
		return CurrenIndex;
	}

	public void setCurrenIndex(int currenIndex) {
		CurrenIndex = currenIndex;
	}

	public PartDTO getPartDTO() {
		return partDTO;
	}

	public void setPartDTO(PartDTO partDTO) {
		this.partDTO = partDTO;
	}

	public int getCurrenPostion() {
		return CurrenPostion;
	}

	public void setCurrenPostion(int currenPostion) {
		CurrenPostion = currenPostion;
	}
}
