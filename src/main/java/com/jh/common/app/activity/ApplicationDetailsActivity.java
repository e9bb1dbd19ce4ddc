/*
 * Shows the detail page for one app package. It reads the package id, app id, download URL, app
 * name and download count from the launching intent. It then fetches the detail record and the
 * first page of comments from the app service in background tasks. The parsed detail fills a list
 * header with text, the icon and a screenshot gallery, and comments fill the list below it. A
 * footer tap loads the next comment page. Header controls like the app once, post a comment after
 * login, expand or collapse the description, and download the APK with a notification that offers
 * to install it.
 */
package com.jh.common.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.ApplicationDetailsCommentListAdapter;
import com.jh.common.app.adapter.ApplicationDetailsGalleryAdapter;
import com.jh.common.app.adapter.AppsListAdapter;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.app.util.Md5Util;
import com.jh.common.appcenter.R;
import com.jh.common.bean.AppComment;
import com.jh.common.bean.AppPackageDetail;
import com.jh.common.bean.CommentAppPackage;
import com.jh.common.bean.CommentAppPackageDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.GetAppPackeageDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情
 */
public class ApplicationDetailsActivity extends BaseCollectActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * The four endpoint URLs are built once, when the class loads, by appending a service method
	 * name to the app address from AddressConfig. A later change to that address does not reach
	 * these constants.
	 */
	private static final String APP_DETAIL_SERVER_URL = AddressConfig
			.getInstance().getAPPAddress()
			+ "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppPackageDetail";
	private static final String APP_UPLOAD_COMMENT_SERVER_URL = AddressConfig
			.getInstance().getAPPAddress()
			+ "Pelmedor.AMP.App.BP.AppManagerBP.svc/CommentAppPackage";

	private static final String COMMENT_SERVER_URL = AddressConfig
			.getInstance().getAPPAddress()
			+ "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppPackageComment";

	private static final String APP_PRAISE_SERVER_URL = AddressConfig
			.getInstance().getAPPAddress()
			+ "Pelmedor.AMP.App.BP.AppManagerBP.svc/PraiseApp";

	/**
	 * 上下文
	 */
	private Context mContext;
	private Button ivArrwoButton;
	private Gallery gallery;
	private TextView tip;
	/**
	 * 评论列表适配器
	 */
	private ApplicationDetailsCommentListAdapter applicationDetailsCommentListAdapter;
	/**
	 * 评论列表
	 */
	private ListView lvComment;
	/**
	 * 应用名称
	 */
	private TextView appDetailName;
	/**
	 * 应用来源
	 */
	private TextView appDetailComeFrom;
	/**
	 * 应用更新时间
	 */
	private TextView appDetailUpdateTime;
	/**
	 * 应用介绍
	 */
	private TextView appDetailDescribes;
	/**
	 * 应用评论条数
	 */
	private TextView appDetailCommentCount;

	/**
	 * 赞和赞的个数
	 */
	private TextView appDetailPraiseText;

	/**
	 * 应用下载个数
	 */
	private TextView appAppdetailsDownloadCount;
	/**
	 * 应用版本号
	 */
	private TextView appDetailVersion;
	private ImageView appDetailIcon;
	private EditText appCommentText;
	private View appCommentButton;
	/**
	 * This is the comment adapter's backing list. The adapter is built on this same instance in
	 * init, so the code only adds to it in place and then notifies the adapter.
	 */
	List<AppComment> appComments = new ArrayList<AppComment>();
	private Button appDetailDownload;
	private TextView appDetailSize;
	/**
	 * This field and the next four are read from intent extras in onCreate. Each is null when its
	 * extra is absent.
	 */
	private String packageId;
	private String downLoadCount;
	private String appId;
	private String appName;
	private String appUrl;
	/**
	 * Holds null until the detail request succeeds and adaptDataToView stores the parsed result.
	 * startServiceTOdownloadApp reads its version when it builds the APK file name.
	 */
	private AppPackageDetail appDetail;
	/**
	 * The next comment page to request, starting at 1. It advances after each successful load,
	 * except when a page after the first comes back as "[]". In that case it stays put, so another
	 * footer tap asks for the same page again.
	 */
	private int pageNumber = 1;

	FrameLayout appDetailPraise;

	/**
	 * Local cache paths for the gallery, in the same order as the server image URLs. A null entry
	 * marks a slot with no image, either because there were no screenshots or because that
	 * download failed.
	 */
	private List<String> galleryLocalImageList = new ArrayList<String>();
	private ApplicationDetailsGalleryAdapter previewGalleryAdapter;
	/**
	 * True while no app download started from this screen is running. It is cleared when a
	 * download starts and set back by that download's success or failure callback.
	 */
	private boolean isDownloadStatus = true;
	/**
	 * Seeded from the detail's CommentCount. It is then bumped locally after each successful post
	 * instead of refetching the count.
	 */
	private int commentCount = 0;

	/**
	 * Created in onCreate. It stores the per-package like count that decides whether another like
	 * may be sent.
	 */
	private SettingConfigDao configDao;

	/**
	 * 初始化界面
	 */
	@Override
	public void init() {
		// Runs from onCreate after setContentView and after mContext is assigned. The comment
		// adapter below is built with mContext, so calling this earlier would pass it null.
		Button btnBack = (Button) findViewById(R.id.common_app_topbar_left_back);

		btnBack.setOnClickListener(onClickListener);
		// 创建列表头部
		View header = getLayoutInflater().inflate(
				R.layout.common_app_appdetails_list_header, null);
		appDetailIcon = (ImageView) header
				.findViewById(R.id.common_app_appdetails_icon);
		appDetailName = (TextView) header
				.findViewById(R.id.common_app_appdetails_name);
		appDetailSize = (TextView) header
				.findViewById(R.id.common_app_appdetails_size);
		appDetailComeFrom = (TextView) header
				.findViewById(R.id.app_detail_come_from);
		appDetailUpdateTime = (TextView) header
				.findViewById(R.id.app_detail_update_time);
		appDetailVersion = (TextView) header
				.findViewById(R.id.common_app_appdetails_version);
		appDetailDescribes = (TextView) header
				.findViewById(R.id.common_app_appdetails_describe);
		appDetailCommentCount = (TextView) header
				.findViewById(R.id.app_details_comment_count);
		appDetailPraiseText = (TextView) header
				.findViewById(R.id.app_detail_praise_text);
		appAppdetailsDownloadCount = (TextView) header
				.findViewById(R.id.common_app_appdetails_download_count);
		ivArrwoButton = (Button) header.findViewById(R.id.iv_arrow_button);
		ivArrwoButton.setOnClickListener(onClickListener);
		// false表示描述未展开
		ivArrwoButton.setSelected(false);
		appDetailPraise = (FrameLayout) header
				.findViewById(R.id.common_app_detail_praise);
		// The like view's clickable state works as a busy flag. It is cleared before a like
		// request and restored in uploadPraiseTask.onPostExecute.
		appDetailPraise.setClickable(true);
		appDetailPraise.setOnClickListener(onClickListener);
		appDetailDownload = (Button) header
				.findViewById(R.id.common_app_appdetails_download);
		appDetailDownload.setOnClickListener(onClickListener);
		appCommentText = (EditText) header
				.findViewById(R.id.app_detail_upload_comment_edit);
		appCommentButton = header
				.findViewById(R.id.app_detail_upload_comment_button);
		appCommentButton.setOnClickListener(onClickListener);

		lvComment = (ListView) findViewById(R.id.common_app_apps_details_listview);
		// The details live in a list header, so they scroll together with the comments. The header
		// is added before setAdapter, which older ListView versions require.
		lvComment.addHeaderView(header);
		applicationDetailsCommentListAdapter = new ApplicationDetailsCommentListAdapter(
				mContext, appComments);
		lvComment.setAdapter(applicationDetailsCommentListAdapter);
		// tip显示
		tip = (TextView) findViewById(R.id.gallery_preview_tip);
		gallery = (Gallery) findViewById(R.id.gallery_preview);
		gallery.setOnItemClickListener(this);

		// The adapter wraps galleryLocalImageList itself. startServiceDownloadImage therefore only
		// fills that list and calls notifyDataSetChanged.
		previewGalleryAdapter = new ApplicationDetailsGalleryAdapter(this,
				galleryLocalImageList, false);
		gallery.setAdapter(previewGalleryAdapter);

		View footView = getLayoutInflater().inflate(R.layout.listviewfootview,
				null);
		TextView footText = (TextView) footView
				.findViewById(R.id.foottextview);
		lvComment.addFooterView(footView);

		// A footer tap requests the next page with a progress prompt. The first page, loaded from
		// onCreate, passes a null prompt instead.
		footText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAppComment("正在获取评论信息...");

			}
		});
	}

	/**
	 * 事件监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the back button and every header control, dispatching on the
			// view id. The ids differ, so only one branch matches per click.
			if (v.getId() == R.id.common_app_topbar_left_back) {
				finish();
			} // 点击赞的数
			if (v.getId() == R.id.common_app_detail_praise) {
				// A like is sent only when the stored count for this package is 0. The view is
				// made unclickable first, so repeated taps cannot start a second task while one is
				// running.
				if (NetStatus.hasNet(mContext)) {
					// 判断赞是否存在
					if (configDao.getAppPraiseCount(packageId) == 0) {
						// 设置游客只能点击一次
						appDetailPraise.setClickable(false);
						new uploadPraiseTask().execute();

					} else {
						BaseToast.getInstance(
								AppSystem.getInstance().getContext(), "您已经赞过一次了")
								.show();
					}
				} else {
					BaseToast.getInstance(mContext, "无网络，请检查您的网络连接")
							.show();
				}
			}
			if (v.getId() == R.id.common_app_appdetails_download) {
				if (NetStatus.hasNet(mContext)) {
					// The URL must be non-null, non-empty and not the literal text "null".
					// Otherwise the tap does nothing and shows no message.
					if (appUrl != null && appUrl.length() > 0
							&& !appUrl.equals("null")) {
						if (isDownloadStatus) {
							if (hasSdcardandWriteable()) {
								if (JHExternalStorage.isFull()) {
									BaseToast.getInstance(mContext,
											"SD卡容量不足,应用图标加载失败").show();
								} else {

									// If DownloadService already has a task for this URL, the tap
									// only shows a toast. Otherwise both the flag and the
									// clickable state block further taps until the download's
									// callback restores them.
									if (DownloadService.getInstance().hasTask(
											appUrl)) {
										Toast.makeText(mContext,
												appName + " 任务已经开始",
												Toast.LENGTH_SHORT).show();
									} else {
										isDownloadStatus = false;
										appDetailDownload.setClickable(false);
										startServiceTOdownloadApp(appUrl);
									}
								}
							}
						} else {
							BaseToast.getInstance(mContext,
									appName + " 任务已经开始").show();
						}

					}
				} else {
					BaseToast.getInstance(mContext, "无网络，请检查您的网络连接")
							.show();
				}

			}
			//提交评论
			if (v.getId() == R.id.app_detail_upload_comment_button) {
				if (NetStatus.hasNet(mContext)) {
					// Without a logged-in user, the login screen opens with request code 0x1001.
					// onActivityResult resumes the submission when that screen returns result code
					// 2000.
					if (ILoginService.getIntance().isUserLogin()) {

						CheckCommentContent();
					} else {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivityForResult(intent, 0x1001);
					}
				}else {
					BaseToast.getInstance(mContext, "无网络，不能提交评论").show();	
				}
				
			}
			// The button's selected state records whether the description is expanded. When
			// selected, a tap collapses it to 3 lines; otherwise a tap widens the limit to the
			// current line count. The state is flipped after the text changes.
			if (v.getId() == R.id.iv_arrow_button) {

				if (ivArrwoButton.isSelected()) { // 展开全部
					appDetailDescribes.setMaxLines(3);
					ivArrwoButton.setText("展开全部");

				} else {// 收起全部
					appDetailDescribes.setMaxLines(appDetailDescribes
							.getLineCount());
					ivArrwoButton.setText("收起全部");

				}
				ivArrwoButton.setSelected(!ivArrwoButton.isSelected());

			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the login request with result 2000 continues the post. Any other
		// result leaves the typed comment unsent.
		if (requestCode == 0x1001
				&& resultCode == 2000) {
			CheckCommentContent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_appdetails_main);
		mContext = this;
		this.configDao = new SettingConfigDao(ApplicationDetailsActivity.this);
		// 一般对象
		packageId = this.getIntent().getStringExtra("packageId");
		downLoadCount = this.getIntent().getStringExtra("downLoadCount");
		appId = this.getIntent().getStringExtra("appId");
		appUrl = this.getIntent().getStringExtra("appUrl");
		appName = this.getIntent().getStringExtra("appName");

		// init needs the views from setContentView and the mContext assigned above, so it has to
		// run here.
		init();
		// 关闭app下载功能
		if (TextUtils.isEmpty(appUrl)) {
			// With no download URL, the button is disabled. The click handler's own appUrl check
			// covers the same case.
			appDetailDownload.setClickable(false);
		}

		// 执行异步任务.
		startTaskToGetAppDetail();
		// The detail and comment requests start back to back as separate tasks, so the order in
		// which they finish is not fixed.
		loadAppComment(null);

	}

	/**
	 * 使用BaseActivity提供的task机制,向服务器请求应用列表详细信息
	 */
	public void startTaskToGetAppDetail() {
		// The response is kept in the task's field so that success can hand it to adaptDataToView.
		// A failed load closes the screen, because it has nothing to show.
		BaseActivityTask loadApplicationDetailTask = new BaseActivityTask(
				ApplicationDetailsActivity.this, "正在获取应用信息...") {
			// 临时保存服务器返回的结果
			String result = null;

			@Override
			public void doTask() throws JHException {
				// The package id is serialized with GsonUtil.format and placed by hand as the
				// value of appPackageId.
				String reqString = "{\"appPackageId\":"
						+ GsonUtil.format(packageId) + "}";
				JHHttpClient client = null;
				try {
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					fail(e.toString());
					return;
				}
				// The same 30 s connect and 90 s read timeouts are set on every request in this
				// class.
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				result = client.request(APP_DETAIL_SERVER_URL, reqString);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				BaseToast.getInstance(mContext, "应用信息获取失败").show();
				finish();
			}

			// 任务执行成功
			@Override
			public void success() {
				super.success();
				// 解析JSON,并且显示数据
				adaptDataToView(result);

			}
		};

		this.excuteTask(loadApplicationDetailTask);
	}

	/**
	 * 将服务器返回的JSON数据转换为界面数据
	 * 
	 * @param result
	 */
	public void adaptDataToView(String result) {
		// 解析JSON为应用列表数据bean
		appDetail = buildApplicationDetails(result);
		// A null here means the server's IsSuccess was false or the JSON could not be read. In
		// either case the screen closes with a toast.
		if (appDetail == null) {
			BaseToast.getInstance(mContext, "应用信息获取失败").show();
			finish();
			return;
		}

		// 应用名称
		appDetailName.setText(appName);
		// 应用来源
		appDetailComeFrom.setText("来自 ：" + appDetail.getDeveloper());
		// 应用更新时间
		appDetailUpdateTime.setText(appDetail.getAppUpdateTime());
		// 应用介绍
		if (!TextUtils.isEmpty(appDetail.getDescription())
				&& !appDetail.getDescription().trim()
						.equalsIgnoreCase("null")) {
			// A description that is empty, or that reads "null" in any case after trimming, is
			// replaced by the fixed placeholder text.
			appDetailDescribes.setText(appDetail.getDescription());
		} else {
			appDetailDescribes.setText("该应用暂时没有描述。");
		}
		appDetailDescribes.setVisibility(View.VISIBLE);
		// 点赞数
		appDetailPraiseText.setText(appDetail.getPraiseCount());
		// 下载个数
		appAppdetailsDownloadCount.setText(CommonUtils
				.getDownlaodSize(Long.valueOf(downLoadCount)));
		// PacketSize is a string that is parsed with Long.valueOf. When it is null, getFileSize
		// receives null instead.
		String fomatsize = "";
		if (appDetail.getPacketSize() == null) {
			fomatsize = CommonUtils.getFileSize(null);
		} else {
			fomatsize = CommonUtils.getFileSize(Long.valueOf(appDetail
					.getPacketSize()));
		}

		// 应用大小
		appDetailSize.setText(fomatsize);
		// 应用评论条数
		appDetailCommentCount.setText(appDetail.getCommentCount());
		// Seeds the local counter that a successful post later increments. When the count is null,
		// commentCount stays at 0.
		if (appDetail.getCommentCount() != null) {
			commentCount = Integer.valueOf(appDetail.getCommentCount());
		}

		appDetailVersion.setText(appDetail.getVersion());
		// 开启服务将图集下载下来
		startServiceDownloadImage(appDetail.getImages());
		// 获取应用图标
		getIconToView(appDetailIcon, appDetail.getIcon());
	}

	/**
	 * 将服务器JSON数据解析成bean。
	 * 
	 * @param result
	 * @return
	 */
	private AppPackageDetail buildApplicationDetails(String result) {
		// The result becomes null when IsSuccess is false, or when any key read below is absent,
		// because getString throws JSONException and the catch nulls the result.
		AppPackageDetail appPackageDetail = new AppPackageDetail();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (!jsonObject.getBoolean("IsSuccess")) {
				appPackageDetail = null;
			} else {
				appPackageDetail.setAppPackageName(jsonObject
						.getString("AppPackageName"));
				// SubTime is converted to a yyyy-MM-dd string here, before it is stored.
				appPackageDetail.setAppUpdateTime(transformServerDateToStandardDate(jsonObject
						.getString("SubTime")));
				appPackageDetail.setAppUrl(jsonObject.getString("AppUrl"));
				appPackageDetail.setCommentCount(jsonObject
						.getString("CommentCount"));
				appPackageDetail.setDescription(jsonObject
						.getString("Description"));
				appPackageDetail.setDeveloper(jsonObject.getString("Developer"));
				appPackageDetail.setIcon(jsonObject.getString("Icon"));
				appPackageDetail.setImages(GsonUtil.parseList(
						jsonObject.getString("Images"), String.class));
				appPackageDetail.setPacketSize(jsonObject
						.getString("PacketSize"));
				appPackageDetail.setPraiseCount(jsonObject
						.getString("PraiseCount"));
				appPackageDetail.setVersion(jsonObject.getString("Version"));
			}

		} catch (JSONException e) {
			appPackageDetail = null;
			e.printStackTrace();
		}
		return appPackageDetail;
	}

	/**
	 * 启动服务将图集下载下来
	 * 
	 * @param serverImageUrlList
	 */
	private void startServiceDownloadImage(final List<String> serverImageUrlList) {
		// With no screenshots, a single null entry gives the gallery one empty item, and the
		// loading tip is hidden at once.
		if (serverImageUrlList.size() <= 0) {
			galleryLocalImageList.add(null);
			tip.setVisibility(View.GONE);
			previewGalleryAdapter.notifyDataSetChanged();
		} else {
			for (final String serverUrl : serverImageUrlList) {
				final FileCache fileCache = new FileCache();
				final String saveLocation = fileCache
						.getLocalFileAbsoluteName(serverUrl,
								FileCache.FileEnum.TEMP);
				// Paths are appended synchronously inside the loop, before each download finishes,
				// so entry i always matches URL i.
				galleryLocalImageList.add(saveLocation);
				DownloadService.getInstance().executeDownloadTask(serverUrl,
						saveLocation, new DownloadListener() {

							@Override
							public void setDownloadedSize(float downloadedSize) {

							}

							@Override
							public void success(String srcUrl,
									String saveLocation) {

								// Once the list holds as many entries as there are URLs, the tip
								// is hidden and the gallery redraws.
								if (galleryLocalImageList.size() == serverImageUrlList
										.size()) {
									tip.setVisibility(View.GONE);
									previewGalleryAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void setDownAllSize(float downLoadAllSize) {

							}

							@Override
							public void failed(String srcUrl, Exception e) {
								// Recomputes the same cache path for the failed URL to find its
								// slot, then sets that slot to null so it reads as missing.
								if (srcUrl != null) {
									String imageLocation = fileCache
											.getLocalFileAbsoluteName(srcUrl,
													FileCache.FileEnum.TEMP);
									galleryLocalImageList
											.set(galleryLocalImageList
													.indexOf(imageLocation),
													null);
								}

								tip.setVisibility(View.GONE);
								previewGalleryAdapter.notifyDataSetChanged();
							}
						});
			}
		}

	}

	/**
	 * 提交评论
	 * 
	 */
	private void uploadAppCommen() {
		// Posts the typed comment. On success it shows the comment locally instead of reloading
		// the list.
		BaseActivityTask uploadAppCommentTask = new BaseActivityTask(
				ApplicationDetailsActivity.this, "正在提交评论信息...") {

			@Override
			public void doTask() throws JHException {
				CommentAppPackage commentAppPackage = new CommentAppPackage();
				commentAppPackage.setAppId(appId);
				commentAppPackage.setAppPackageId(packageId);
				// 暂定为userId
				commentAppPackage.setCommenter(ContextDTO.getUserId());
				commentAppPackage.setDescription(appCommentText.getText()
						.toString());
				// The header icon is sent as the literal string "null".
				commentAppPackage.setHeaderIcon("null");
				commentAppPackage.setUserId(ContextDTO.getUserId());

				CommentAppPackageDTO commentAppPackageDTO = new CommentAppPackageDTO();
				commentAppPackageDTO.setCommentDTO(commentAppPackage);
				JHHttpClient client = null;
				try {
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					fail(e.toString());
					e.printStackTrace();
					return;
				}
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				// The response body is ignored. The task succeeds whenever the request does not
				// throw.
				client.request(APP_UPLOAD_COMMENT_SERVER_URL,
						GsonUtil.format(commentAppPackageDTO));

			}

			// 任务执行成功
			@Override
			public void success() {
				super.success();
				// Re-enables the button that CheckCommentContent disabled. The fail path does the
				// same.
				appCommentButton.setClickable(true);
				commentCount = commentCount + 1;
				AppComment appCommentBean = new AppComment();
				appCommentBean.setCommenter(ContextDTO.getUserId());
				appCommentBean.setSubName(ContextDTO.getUserName());
				// The input field is still read here, so it must be cleared only after the local
				// entry is built, as done further down.
				appCommentBean.setDescription(appCommentText.getText()
						.toString());
				// The local entry is stamped with today's date as MM-dd. This matches how
				// transformDateToNormal formats dates in the current year.
				appCommentBean.setSubTime(new SimpleDateFormat("MM-dd",
						Locale.getDefault()).format(new Date()));
				// The new comment is inserted at index 0, so it shows first. Pages loaded later
				// from the server are appended at the end.
				appComments.add(0, appCommentBean);
				applicationDetailsCommentListAdapter.notifyDataSetChanged();
				appDetailCommentCount.setText(String.valueOf(commentCount));
				appCommentText.setText("");
				BaseToast.getInstance(mContext, "成功提交评论").show();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				appCommentButton.setClickable(true);
				BaseToast.getInstance(mContext, "提交评论信息失败，请重试").show();
			}

			@Override
			public void cancel() {

				super.cancel();
			}

		};
		this.excuteTask(uploadAppCommentTask);

	}

	/**
	 * 开启下载服务，下载应用
	 * 
	 * @param srcUrl
	 */
	private void startServiceTOdownloadApp(String srcUrl) {
		// 获得download APK 地址
		String fileName = (new StringBuilder("/").append(appName)
		.append(Md5Util.getMD5Str(srcUrl)).append(appDetail.getVersion())
				.append(".apk").toString());
		// The file name is "/" + appName + the MD5 of the URL + the version + ".apk". For app
		// "Demo" at version "1.2", that gives "/Demo<md5>1.2.apk" inside this folder on external
		// storage.
		String baseFilePath = Environment.getExternalStorageDirectory()
				.getPath() + File.separator + "jhDownLoad";
		File file = new File(baseFilePath, fileName);
		// Creates the parent folders and an empty file when the file is absent. Any failure is
		// only logged, and the download goes ahead with the same path.
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// 临时保存本地地址变量
		String localPath = file.getAbsolutePath();

		BaseToast.getInstance(AppSystem.getInstance().getContext(), "开始下载")
				.show();

		if (srcUrl != null && srcUrl.startsWith("http://")) {
			// 保存下载数
			AppsListAdapter.addDownloadCount(mContext, packageId);

			// 下载地址,保存路径,应用名称
			DownloadService.getInstance().executeAdvanceDownloadTask(srcUrl,
					localPath, new DownloadListener() {

						// 下载成功
						@Override
						public void success(String srcUrl, String saveLocation) {
							// Restores the download flag and button, then offers the saved APK
							// through a notification.
							isDownloadStatus = true;
							appDetailDownload.setClickable(true);
							// 弹出桌面通知
							showNotification(new File(saveLocation));
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void failed(String srcUrl, Exception e) {
							appDetailDownload.setClickable(true);
							isDownloadStatus = true;
							BaseToast.getInstance(
									AppSystem.getInstance().getContext(),
									appName + "下载失败").show();

						}
					});
		} else {
			BaseToast.getInstance(mContext, "下载地址错误").show();
		}

	}

	// 显示通知点击安装
	private void showNotification(File file) {

		// The notification id is the drawable id, so each finished download replaces the previous
		// notification.
		NotificationManager nm = (NotificationManager) AppSystem.getInstance()
				.getContext()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		Notification noti = new Notification(R.drawable.app_download_finish,
				appName + " 下载完毕！", System.currentTimeMillis());
		// Opening the file with the package-archive MIME type hands it to the system installer
		// when the notification is tapped.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		PendingIntent pi = PendingIntent.getActivity(AppSystem.getInstance()
				.getContext(), 0, it, 0);
		noti.setLatestEventInfo(AppSystem.getInstance().getContext(), appName
				+ " 下载完毕", "点击安装", pi);
		noti.defaults = Notification.DEFAULT_SOUND;// 设置通知铃声为默认的铃声
		noti.audioStreamType = -1;// 使用默认音频流
		nm.notify(R.drawable.app_download_finish, noti);
	}

	// 判断用户评论信息
	private void CheckCommentContent() {
		// Input that is blank after trimming is rejected. The untrimmed text is what gets posted.
		if (appCommentText.getText().toString().trim().length() == 0) {
			BaseToast.getInstance(mContext, "请输入评论内容").show();
		} else {
			// 防止按钮多次点击
			appCommentButton.setClickable(false);
			// 执行任务上传评论
			uploadAppCommen();
		}
	}

	/**
	 * 获取应用图标
	 * 
	 * @param icon
	 * @param serverUrl
	 */
	private void getIconToView(final ImageView icon, final String serverUrl) {
		// Skips the network when a non-empty cached file exists and decodes. Otherwise it
		// downloads into the same cache path.
		if (serverUrl != null && serverUrl.length() > 0
				&& !"null".equals(serverUrl)) {
			String saveLocation = new FileCache().getLocalFileAbsoluteName(
					serverUrl, FileCache.FileEnum.TEMP);
			File savedIcon = new File(saveLocation);
			// The decoded bitmap is rounded with radius 15, the rounded copy is shown, and the
			// source bitmap is recycled. If decoding returns null, the code falls through to a
			// fresh download.
			if (savedIcon.exists() && savedIcon.length() > 0) {
				final Bitmap bitmap = BitmapFactory.decodeFile(saveLocation);
				if (bitmap != null && !TextUtils.isEmpty(serverUrl)) {
					final Bitmap temp = CommonUtils.toRoundCorner(bitmap, 15);
					icon.setImageBitmap(temp);
					icon.setTag(null);
					CommonUtils.recycleBitmap(bitmap);
					return;
				}
			}
			DownloadService.getInstance().executeDownloadTask(serverUrl,
					saveLocation, new DownloadListener() {

						@Override
						public void success(String srcUrl, String saveLocation) {
							final Bitmap bitmap = BitmapFactory
									.decodeFile(saveLocation);
							if (bitmap != null && !TextUtils.isEmpty(srcUrl)) {
								final Bitmap temp = CommonUtils
										.toRoundCorner(bitmap, 15);
								icon.setImageBitmap(temp);
								CommonUtils.recycleBitmap(bitmap);
							} else {
								if (!TextUtils.isEmpty(srcUrl)) {
									icon.setImageResource(R.drawable.app_icon_fail);
								}
							}

						}

						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void failed(String srcUrl, Exception e) {
							if (!TextUtils.isEmpty(srcUrl)) {
								icon.setImageResource(R.drawable.app_icon_fail);
							}
						}
					});
		} else {
			// This branch runs for null, empty or "null". Only "null" passes the isEmpty test, so
			// only that value shows the failure icon.
			if (!TextUtils.isEmpty(serverUrl)) {
				icon.setImageResource(R.drawable.app_icon_fail);
			}

		}
	}

	/**
	 * 向服务器请求评论数据
	 * 
	 * @param prompt
	 */
	public void loadAppComment(String prompt) {
		// Requests pages of 10 comments, starting from pageNumber. Each success appends the page
		// to appComments.
		BaseActivityTask appCommenTask = new BaseActivityTask(
				(BaseActivity) mContext, prompt) {
			private String resultData;

			@Override
			public void doTask() throws JHException {
				GetAppPackeageDTO getappPackeageDTO = new GetAppPackeageDTO();
				getappPackeageDTO.setAppPackageId(packageId);
				getappPackeageDTO.setPageNumber(pageNumber);
				getappPackeageDTO.setPageSize(10);
				JHHttpClient client = null;
				try {
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					fail(e.toString());
					return;
				}
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				resultData = client.request(COMMENT_SERVER_URL,
						GsonUtil.format(getappPackeageDTO));

			}

			@Override
			public void cancel() {
				super.cancel();
			}

			@Override
			public void fail(String errorMessage) {

				super.fail(errorMessage);
				BaseToast.getInstance(AppSystem.getInstance().getContext(),
						"获取评论信息失败").show();
			}

			@Override
			public void success() {
				super.success();
				// An empty first page still moves pageNumber to 2. A later empty page keeps
				// pageNumber and shows "no more comments".
				if (resultData.equals("[]")) {
					if (pageNumber == 1) {
						pageNumber++;
					} else {
						BaseToast.getInstance(
								AppSystem.getInstance().getContext(), "没有更多评论")
								.show();
					}
				} else {
					pageNumber++;
					analyzeJsonToBean(resultData);
					applicationDetailsCommentListAdapter.notifyDataSetChanged();
				}

			}

		};
		this.excuteTask(appCommenTask);
	}

	/**
	 * Dates are reformatted before addAll. Any parse or date error is caught, so the whole page is
	 * dropped and nothing partial is added.
	 */
	private void analyzeJsonToBean(String result) {
		if (result != null) {
			try {
				List<AppComment> comments = GsonUtil.parseList(result,
						new TypeToken<List<AppComment>>() {
						});
				for (AppComment appComment : comments) {
					appComment.setSubTime(transformDateToNormal(appComment
							.getSubTime()));
				}
				this.appComments.addAll(comments);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * 点击预览图集
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the full path list, null entries included, together with the tapped position. The
		// cast holds because the field is created as an ArrayList.
		Intent intent = new Intent(this, ApplicationDetailsPreviewActivity.class);
		intent.putStringArrayListExtra("images",
				(ArrayList<String>) galleryLocalImageList);
		intent.putExtra("index", position);
		startActivity(intent);

	}

	/**
	 * 时间格式转换，从服务器抓取的时间，多出一段，需要把多余部分删除
	 * 
	 * @param ServerDate
	 *            服务器返回的时间
	 * @return 标准时间
	 */
	public static String transformServerDateToStandardDate(String ServerDate) {
		// Takes the digits between "(" and "+" as epoch milliseconds. For "(1500000000000+0800)",
		// the value 1500000000000 is formatted as yyyy-MM-dd in the default time zone, and the
		// part after "+" is ignored.
		String timestamp = ServerDate.substring(ServerDate.indexOf("(") + 1,
				ServerDate.indexOf("+"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date(Long.valueOf(timestamp));
		return dateFormat.format(date);
	}

	/**
	 * 格式化评论时间,如果是当年,格式化为MM-dd，否则yyyy-MM-dd
	 * 
	 * @param serverDate
	 * @return
	 */
	private String transformDateToNormal(String serverDate) {
		// Uses the same "(" to "+" extraction as transformServerDateToStandardDate.
		String timestemp = serverDate.substring(
				serverDate.indexOf("(") + 1, serverDate.indexOf("+"));
		Date date = new Date(Long.valueOf(timestemp));
		SimpleDateFormat dateFormat;

		// getYear counts years since 1900, so this compares calendar years in the default time
		// zone. A date in the current year is shown as MM-dd, and any other as yyyy-MM-dd.
		if (date.getYear() == new Date().getYear()) {
			dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
		} else {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}
		return dateFormat.format(date);
	}

	/**
	 * 手机是否具有SD卡，并可写
	 * 
	 * @return
	 */
	public boolean hasSdcardandWriteable() {
		// Returns true only when storage is both visible and writable. Otherwise it toasts the
		// reason and returns false.
		boolean writeable = false;
		if (JHExternalStorage.isVisible()) {

			if (JHExternalStorage.canWrite()) {
				writeable = true;
			} else {

				BaseToast.getInstance(mContext, "SD卡不可写").show();

			}
		} else {
			BaseToast.getInstance(mContext, "SD卡不存在").show();
		}
		return writeable;
	}

	/**
	 * doInBackground runs off the UI thread, and onPostExecute runs on it. The request body
	 * carries packageId, and a null result stands for any client or request failure.
	 */
	class uploadPraiseTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String reqInfo = "{\"appId\":" + GsonUtil.format(packageId) + "}";
			JHHttpClient client = null;
			try {
				client = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
				return null;
			}

			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			String result = null;
			try {
				result = client.request(APP_PRAISE_SERVER_URL, reqInfo);
			} catch (JHException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				appDetailPraise.setClickable(true);
				BaseToast.getInstance(mContext, "赞失败，请重试").show();
				return;
			}
			// Stores a count of 1 so that later taps only show the already-liked toast. The
			// server's response text is shown directly as the new like count.
			configDao.setAppPraiseCount(packageId, 1);
			appDetailPraiseText.setText(result);
			appDetailPraise.setClickable(true);
			BaseToast.getInstance(mContext, "成功赞一次").show();

		}

	}
}
