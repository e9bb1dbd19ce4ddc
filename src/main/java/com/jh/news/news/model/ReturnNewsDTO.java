package com.jh.news.news.model;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.v4.AtlasContentDto;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一条新闻（服务器返回的字段为PascalCase，CreatedDate为WCF日期），可放进Intent；
 * 另带评论、推荐阅读、短链接的查询，查询在后台进行，结束后在主线程运行回调
 */
public class ReturnNewsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Group 1 is the signed millisecond count, group 2 the optional offset; "/Date(1000+0800)/"
	 * gives "1000" and "+0800".
	 */
	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	/**
	 * Comments are requested 10 per page.
	 */
	private static final int COMMENT_PAGE_SIZE = 10;

	private String NewsId;
	private String Title;
	private String Content;
	private String NewsPhotoURL;
	private int Status;
	private int PublishMethod;
	private int OnTop;
	private String CreatedDate;
	private ReturnNewsPhotosDTO Photos;
	private int ViewCount;
	private int PraisesCount;
	private int PicCount;
	private String NewsUrlNew;
	private String NewsUrlWithAdd;
	private String PartName;
	private String PaperName;

	/** 最近一次操作（收藏、短链接）的结果 */
	private transient boolean result;
	private transient String error;
	private transient String shortUrl;
	/**
	 * Not transient, so loaded comments travel with the news when it is serialized;
	 * ReturnCommentsDTO and ReturnCommentDTO must stay Serializable.
	 */
	private ReturnCommentsDTO returnCommentsDTO = new ReturnCommentsDTO();
	/**
	 * Transient, so it is null again after deserialization and must be queried again.
	 */
	private transient AtlasContentDto contentDto;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getNewsPhotoURL() {
		return NewsPhotoURL;
	}

	public void setNewsPhotoURL(String newsPhotoURL) {
		NewsPhotoURL = newsPhotoURL;
	}

	/** 4为已读，1为新 */
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/** 1音频，2视频，4音频和视频 */
	public int getPublishMethod() {
		return PublishMethod;
	}

	public void setPublishMethod(int publishMethod) {
		PublishMethod = publishMethod;
	}

	/** 1为置顶 */
	public int getOnTop() {
		return OnTop;
	}

	public void setOnTop(int onTop) {
		OnTop = onTop;
	}

	/** 发布时间；服务器没给时为null */
	public Date getCreatedDate() {
		return parseDate(CreatedDate);
	}

	public void setCreatedDate(Date createdDate) {
		// Always tagged +0800; parseDate ignores the offset, so the milliseconds round-trip: 1000
		// becomes "/Date(1000+0800)/" and reads back as 1000.
		CreatedDate = createdDate == null ? null : "/Date(" + createdDate.getTime() + "+0800)/";
	}

	public ReturnNewsPhotosDTO getPhotos() {
		return Photos;
	}

	public void setPhotos(ReturnNewsPhotosDTO photos) {
		Photos = photos;
	}

	public int getViewCount() {
		return ViewCount;
	}

	public void setViewCount(int viewCount) {
		ViewCount = viewCount;
	}

	public int getPraisesCount() {
		return PraisesCount;
	}

	public void setPraisesCount(int praisesCount) {
		PraisesCount = praisesCount;
	}

	public int getPicCount() {
		return PicCount;
	}

	public void setPicCount(int picCount) {
		PicCount = picCount;
	}

	/** 原文地址，没有时为空或"null" */
	public String getNewsUrlNew() {
		return NewsUrlNew;
	}

	public void setNewsUrlNew(String newsUrlNew) {
		NewsUrlNew = newsUrlNew;
	}

	/** 文章在新闻服务器上的地址；服务器没给时为按id浏览文章的地址 */
	public String getNewsUrlWithAdd() {
		// An empty or null stored address with a known id falls back; with a null id the stored
		// value is returned as is.
		if (TextUtils.isEmpty(NewsUrlWithAdd) && NewsId != null) {
			return HttpUtil.URL_NEWS_BROWSER + NewsId;
		}
		return NewsUrlWithAdd;
	}

	public void setNewsUrlWithAdd(String newsUrlWithAdd) {
		NewsUrlWithAdd = newsUrlWithAdd;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		PartName = partName;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	/** 评论查询的结果，从不为null */
	public ReturnCommentsDTO getReturnCommentsDTO() {
		if (returnCommentsDTO == null) {
			returnCommentsDTO = new ReturnCommentsDTO();
		}
		return returnCommentsDTO;
	}

	/** 推荐阅读，查询失败时为null */
	public AtlasContentDto getContentDto() {
		return contentDto;
	}

	/**
	 * 查询评论的第page页（从1开始）；第1页替换已有评论，以后的页追加在后面；失败时isResult()为false
	 */
	public void queryRefreshNewsCommentList(Context context, final int page, final Runnable done) {
		// Id taken on the calling thread, so later changes to this object do not change the
		// request.
		final String newsId = NewsId;
		// One-element array carries the parsed answer from the background work to the main-thread
		// finish, because locals captured by the inner classes must be final.
		final ReturnCommentsDTO[] answer = new ReturnCommentsDTO[1];
		query(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("newsId", newsId);
				body.put("appId", AppSystem.getInstance().getAppId());
				body.put("pageIndex", page);
				body.put("pageSize", COMMENT_PAGE_SIZE);
				String json = client().request(HttpUtil.URL_QUERY_NEWS_COMMENTS_NEW, GsonUtil.format(body));
				answer[0] = GsonUtil.parseMessage(json, ReturnCommentsDTO.class);
			}
		}, new Runnable() {
			@Override
			public void run() {
				ReturnCommentsDTO comments = getReturnCommentsDTO();
				// Null means the request or parse failed; the comments already loaded are kept.
				if (answer[0] == null) {
					comments.setResult(false);
				} else {
					// Page 0 or below is also treated as the first page.
					if (page <= 1) {
						comments.getNewsInfoDTOs().clear();
					}
					// Appends without removing duplicates, so loading the same page twice lists
					// its comments twice.
					comments.getNewsInfoDTOs().addAll(answer[0].getNewsInfoDTOs());
					// The server's total count, not the size of the list.
					comments.setCommentCount(answer[0].getCommentCount());
					comments.setResult(answer[0].isResult());
				}
				runDone(done);
			}
		});
	}

	/**
	 * 查询这篇新闻的推荐阅读，结果在getContentDto()
	 */
	public void queryRecommendRead(Context context, final Runnable done) {
		final String newsId = NewsId;
		final AtlasContentDto[] answer = new AtlasContentDto[1];
		query(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("newsId", newsId);
				body.put("appId", AppSystem.getInstance().getAppId());
				String json = client().request(HttpUtil.QUERYRECOMMENDLIST, GsonUtil.format(body));
				answer[0] = GsonUtil.parseMessage(json, AtlasContentDto.class);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Overwritten even with null, so a failed query clears an earlier result.
				contentDto = answer[0];
				runDone(done);
			}
		});
	}

	/**
	 * 把长地址换成短链接，结果在getShortUrl()和isResult()
	 */
	public void queryShareURL(Context context, final Runnable done, final String longUrl) {
		final ShortUrlAnswer[] answer = new ShortUrlAnswer[1];
		query(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("longUrl", longUrl);
				String json = client().request(shortUrlAddress(), GsonUtil.format(body));
				answer[0] = GsonUtil.parseMessage(json, ShortUrlAnswer.class);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// A success flag with an empty ShortUrl still counts as failure.
				boolean ok = answer[0] != null && answer[0].Result && !TextUtils.isEmpty(answer[0].ShortUrl);
				// Set to null on failure so an old link is not left behind.
				shortUrl = ok ? answer[0].ShortUrl : null;
				result = ok;
				runDone(done);
			}
		});
	}

	/** 短链接服务的操作路径，接在新闻服务器地址后面 */
	private static String shortUrlAddress() {
		String share = HttpUtil.URL_NEWS_SHARE;
		int path = share.indexOf('/', share.indexOf("//") + 2);
		return HttpUtil.URL_BASE + share.substring(path + 1);
	}

	/**
	 * Field names are the keys of the short-link reply; a missing Result stays false.
	 */
	private static class ShortUrlAnswer {
		boolean Result;
		String ShortUrl;
	}

	static com.jh.net.JHHttpClient client() {
		try {
			return ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			// JHException needs no throws clause here, so it is unchecked and can leave
			// Runnable.run inside the background work.
			throw new JHException(e);
		}
	}

	/**
	 * 在后台运行work，之后（成功或失败）在主线程运行finish
	 */
	static void query(final Runnable work, final Runnable finish) {
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				work.run();
			}

			@Override
			public void success() {
				// finish runs on both paths, so done callbacks also run after failure and must
				// check the result.
				finish.run();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				finish.run();
			}
		});
	}

	static void runDone(Runnable runnable) {
		if (runnable != null) {
			runnable.run();
		}
	}

	/** 解析WCF日期"/Date(ms+0800)/"，也接受纯毫秒数；无法解析时为null */
	static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		// find() rather than matches(), so the date may sit inside a longer string; outer
		// whitespace is trimmed.
		Matcher matcher = WCF_DATE.matcher(value.trim());
		if (matcher.find()) {
			// Only the milliseconds are used; they are absolute, so the offset is not applied.
			return new Date(Long.parseLong(matcher.group(1)));
		}
		try {
			// A plain number such as "1000" is read as milliseconds; any other text gives null
			// instead of an exception.
			return new Date(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
