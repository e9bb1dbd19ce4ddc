package com.jh.news.v4.table;

import java.io.Serializable;

/**
 * 底部菜单的一项：图标类型0首页、1爆料、2金币、3更多、4自定义网页
 */
public class CusTomTable implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Missing or non-numeric iconType in the file parses as 0; TableManager treats 4 as the custom
	 * web page item.
	 */
	private int CusTomIconType;
	private String Name;
	private int BgOrder;
	/**
	 * A relative address gets the news server address in front; null and addresses starting with
	 * http are kept as is.
	 */
	private String HrefUrl;
	private String RelationId;

	public int getCusTomIconType() {
		return CusTomIconType;
	}

	public void setCusTomIconType(int cusTomIconType) {
		CusTomIconType = cusTomIconType;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * 自定义项的背景样式1-3
	 */
	public int getBgOrder() {
		return BgOrder;
	}

	public void setBgOrder(int bgOrder) {
		BgOrder = bgOrder;
	}

	public String getHrefUrl() {
		return HrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		HrefUrl = hrefUrl;
	}

	/**
	 * 自定义网页关联的商城应用
	 */
	public String getRelationId() {
		return RelationId;
	}

	public void setRelationId(String relationId) {
		RelationId = relationId;
	}
}
