package com.jh.news.v4;

import com.jh.news.news.model.ReturnNewsDTO;

import java.io.Serializable;
import java.util.List;

/**
 * 相关推荐应答：{Data:[{NewsList:[新闻...]}]}
 */
public class AtlasContentDto implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Field names are the JSON keys Data and NewsList. Either list is null when the answer leaves
	 * it out.
	 */
	private List<Bean> Data;

	public List<Bean> getData() {
		return Data;
	}

	public void setData(List<Bean> data) {
		Data = data;
	}

	/**
	 * 一组推荐新闻
	 */
	public static class Bean implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<ReturnNewsDTO> NewsList;

		public List<ReturnNewsDTO> getNewsList() {
			return NewsList;
		}

		public void setNewsList(List<ReturnNewsDTO> newsList) {
			NewsList = newsList;
		}
	}
}
