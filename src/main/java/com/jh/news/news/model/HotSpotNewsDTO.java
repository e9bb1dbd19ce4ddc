package com.jh.news.news.model;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 热点轮播的一项：新闻（ADId为全0的GUID）或广告（NewsId为全0的GUID）
 */
public class HotSpotNewsDTO {
	private String NewsId;
	private String NewsTitle;
	private String HotSpotPhoto;
	private String Content;
	private String ADId;
	private String ADPhoto;
	/** 插入轮播的广告，不来自新闻服务器 */
	private transient AdvertiseResponseDTO AdvertiseDTO;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}

	public String getHotSpotPhoto() {
		return HotSpotPhoto;
	}

	public void setHotSpotPhoto(String hotSpotPhoto) {
		HotSpotPhoto = hotSpotPhoto;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		ADId = aDId;
	}

	public String getADPhoto() {
		return ADPhoto;
	}

	public void setADPhoto(String aDPhoto) {
		ADPhoto = aDPhoto;
	}

	/**
	 * The field is transient, so reflective serializers such as Gson skip it by default. It has to
	 * be set again after parsing.
	 */
	public AdvertiseResponseDTO getAdvertiseDTO() {
		return AdvertiseDTO;
	}

	public void setAdvertiseDTO(AdvertiseResponseDTO advertiseDTO) {
		AdvertiseDTO = advertiseDTO;
	}
}
