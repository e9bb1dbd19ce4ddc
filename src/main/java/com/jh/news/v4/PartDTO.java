package com.jh.news.v4;

import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 版块（栏目下的一个页签）：焦点图、默认新闻列表；列表从不为null
 */
public class PartDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String PartId;
	private String PartName;
	private int OrderStatus;
	private int Order;
	private Date ModifyTime;
	/**
	 * Field names are the JSON keys. A JSON null overwrites these starting lists, so the getters
	 * replace null with a new empty list. The setters accept null.
	 */
	private List<HotSpotNewsDTO> HotSpot = new ArrayList<HotSpotNewsDTO>();
	private List<ReturnNewsDTO> DefaultNews = new ArrayList<ReturnNewsDTO>();
	private List<ReturnNewsDTO> NewsList = new ArrayList<ReturnNewsDTO>();
	/** 服务器原样返回的新闻列表信息，客户端只转存 */
	private Object ReturnNewsListDTO;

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

	public Date getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		ModifyTime = modifyTime;
	}

	/** 应答中为null时换成空列表 */
	public List<HotSpotNewsDTO> getHotSpot() {
		// The getter can change the field, so even a read may allocate and store the list.
		if (HotSpot == null) {
			HotSpot = new ArrayList<HotSpotNewsDTO>();
		}
		return HotSpot;
	}

	public void setHotSpot(List<HotSpotNewsDTO> hotSpot) {
		HotSpot = hotSpot;
	}

	public List<ReturnNewsDTO> getDefaultNews() {
		if (DefaultNews == null) {
			DefaultNews = new ArrayList<ReturnNewsDTO>();
		}
		return DefaultNews;
	}

	public void setDefaultNews(List<ReturnNewsDTO> defaultNews) {
		DefaultNews = defaultNews;
	}

	public List<ReturnNewsDTO> getNewsList() {
		if (NewsList == null) {
			NewsList = new ArrayList<ReturnNewsDTO>();
		}
		return NewsList;
	}

	public void setNewsList(List<ReturnNewsDTO> newsList) {
		NewsList = newsList;
	}

	public Object getReturnNewsListDTO() {
		return ReturnNewsListDTO;
	}

	public void setReturnNewsListDTO(Object returnNewsListDTO) {
		ReturnNewsListDTO = returnNewsListDTO;
	}
}
