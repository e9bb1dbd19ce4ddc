package com.jh.news.v4;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页的服务器请求：一级栏目、栏目版块、版块新闻；日期按WCF格式"/Date(ms+0800)/"收发
 */
public class HttpRequestUtil {
	/**
	 * Appended to the NewsAddress address. The operation name is the last segment, as in
	 * NewsAddress + NEWS_SERVICE + "QueryFirstPage".
	 */
	private static final String NEWS_SERVICE = "Pelmedor.AMP.News.SV.AppNews3SV.svc/";
	/** 缩略图地址前缀，后接文件服务器的文件标识和"&width=..&height=.." */
	public static String THUM_IMAGE = AddressConfig.getInstance().getAddress("FileServerAddress")
			+ "FileManage/GetImageThumbnail?imgURL=";
	/** 版块新闻每页条数 */
	static final int PAGE_SIZE = 20;

	/**
	 * PartListDBHelper stores its JSON with this same instance, so cached rows parse the same way
	 * as server answers.
	 */
	private static final Gson gson = GsonUtil.getGson();

	private static String getUrl(String operation) {
		return AddressConfig.getInstance().getAddress("NewsAddress") + NEWS_SERVICE + operation;
	}

	private static JHHttpClient getClient() {
		try {
			// Without an initialised ContextDTO, a plain client is used instead.
			return ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			return new JHHttpClient();
		}
	}

	/** 带WCF日期格式的Gson，本地库存取同样用它 */
	static Gson getGson() {
		return gson;
	}

	/**
	 * 检查应用是否可用（未停用时为true）；POST CheckApp {"appId":..}，应答true/false
	 */
	public static boolean CheckAppIsStop(String appId) {
		JsonObject request = new JsonObject();
		request.addProperty("appId", appId);
		String result = getClient().request(getUrl("CheckApp"), request.toString());
		// A null answer, or anything other than "true" (any case, surrounding whitespace ignored),
		// counts as false.
		return result != null && Boolean.parseBoolean(result.trim());
	}

	/**
	 * 应用的一级栏目，按Order排序；POST QueryFirstPartsAll {"PaperId":应用标识}，应答SideiItemDto数组
	 */
	public static List<SideiItemDto> GetOneLevelPartDto(PaperDto header) {
		String result = getClient().request(getUrl("QueryFirstPartsAll"), gson.toJson(header));
		List<SideiItemDto> list = null;
		// An empty answer gives an empty list, never null. Unparseable JSON is rethrown as
		// JHException.
		if (result != null && result.trim().length() > 0) {
			try {
				list = gson.fromJson(result, new TypeToken<List<SideiItemDto>>() {
				}.getType());
			} catch (JsonParseException e) {
				throw new JHException(e);
			}
		}
		if (list == null) {
			list = new ArrayList<SideiItemDto>();
		}
		Collections.sort(list, new Comparator<SideiItemDto>() {
			@Override
			public int compare(SideiItemDto lhs, SideiItemDto rhs) {
				// Ascending Order. Collections.sort is stable, so equal orders keep the server's
				// order.
				return lhs.getOrder() - rhs.getOrder();
			}
		});
		return list;
	}

	/**
	 * 普通栏目（OrderStatus 0）的版块列表
	 */
	public static PartListDTO getPartListDTO(String parentId) throws ContextDTO.UnInitiateException {
		return getPartListDTO(parentId, 0);
	}

	/**
	 * 栏目的版块列表，第一个版块带新闻和焦点图；type 2卡片栏目用QueryFirstCarPage，其余用QueryFirstPage，
	 * 请求{"PaperId":栏目标识,"Type":type}，应答PartListDTO，空应答为null
	 */
	public static PartListDTO getPartListDTO(String parentId, int type) throws ContextDTO.UnInitiateException {
		JsonObject request = new JsonObject();
		request.addProperty("PaperId", parentId);
		request.addProperty("Type", type);
		String operation = type == 2 ? "QueryFirstCarPage" : "QueryFirstPage";
		// Unlike the other calls, this has no fallback client, so UnInitiateException reaches the
		// caller.
		String result = ContextDTO.getWebClient().request(getUrl(operation), request.toString());
		return parsePartList(result);
	}

	/**
	 * 一个版块第pageIndex页（从1起）的新闻，同时带回栏目当前的全部版块；按栏目类型：2 QueryPartsCarNews，
	 * 3 QueryPhotos，其余QueryPartsNew。请求{"PaperId","PartId","Type","PageIndex","PageSize"}，应答PartListDTO
	 */
	static PartListDTO getPartNews(String paperId, String partId, int type, int pageIndex) {
		JsonObject request = new JsonObject();
		request.addProperty("PaperId", paperId);
		request.addProperty("PartId", partId);
		request.addProperty("Type", type);
		request.addProperty("PageIndex", pageIndex);
		// PageIndex starts at 1. Each page holds up to PAGE_SIZE news.
		request.addProperty("PageSize", PAGE_SIZE);
		String operation;
		if (type == 2) {
			operation = "QueryPartsCarNews";
		} else if (type == 3) {
			operation = "QueryPhotos";
		} else {
			operation = "QueryPartsNew";
		}
		String result = getClient().request(getUrl(operation), request.toString());
		return parsePartList(result);
	}

	private static PartListDTO parsePartList(String result) {
		// A literal "null" answer is treated like an empty one.
		if (result == null || result.trim().length() == 0 || "null".equals(result.trim())) {
			return null;
		}
		try {
			return gson.fromJson(result, PartListDTO.class);
		} catch (JsonParseException e) {
			throw new JHException(e);
		}
	}
}
