package com.jh.news.news.model;

import java.io.Serializable;

/**
 * 新闻的图片信息，PhotoAdress为文件服务器上的图片地址（…?fileURL=<id>…）
 */
public class ReturnNewsPhotosDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The field name is the key the value is read from, so its spelling stays as is.
	 */
	private String PhotoAdress;

	public String getPhotoAdress() {
		return PhotoAdress;
	}

	public void setPhotoAdress(String photoAdress) {
		PhotoAdress = photoAdress;
	}
}
