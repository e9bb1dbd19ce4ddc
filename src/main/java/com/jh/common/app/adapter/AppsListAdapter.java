/*
 * Backs a ListView of downloadable apps, where each row shows an icon, name, size and an action
 * button whose label and behaviour follow the row's AppsBean status. Clicking the button starts,
 * cancels, retries or updates a download through DownloadService, opens an installed app, or
 * launches the APK installer. Download callbacks and package install or remove broadcasts update
 * the shared AppsBean objects in appList and then redraw only the visible row, which they find by
 * object identity and the ListView's first visible position. setListView must be called before any
 * download progress arrives or a package broadcast is received, because those paths dereference
 * the ListView directly.
 */
package com.jh.common.app.adapter;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.app.util.Md5Util;
import com.jh.common.appcenter.R;
import com.jh.common.bean.AppsBean;
import com.jh.common.bean.AppsBean.DownLoadStatus;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.constans.Constants;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.SettingConfigDao;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppsListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Adapter-owned copy of the rows; beans are matched by reference (==) when callbacks look for
	 * their row, so the same AppsBean instances must stay in this list while a download runs.
	 */
	private List<AppsBean> appList = new ArrayList<AppsBean>();
	private SettingConfigDao configDao;
	private ListView appCenterListView = null;

	/**
	 * When false, getView shows the default icon and neither reads the icon cache nor starts an
	 * icon download.
	 */
	private boolean isLoading = true;
	/**
	 * Keyed by icon URL and holding the rounded-corner bitmap, so rebinding a row after the first
	 * load skips disk and network.
	 */
	public Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();

	public AppsListAdapter(Context context, List<AppsBean> list) {
		this.setListDataItems(list);
		mContext = context;
		configDao = new SettingConfigDao(mContext);
	}

	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setListView(ListView listview) {
		this.appCenterListView = listview;
	}

	/**
	 * Replaces the contents of the internal list rather than keeping the caller's list, so later
	 * changes to the caller's list do not reach the adapter.
	 */
	public void setListDataItems(List<AppsBean> list){
		this.appList.clear();
		this.appList.addAll(list);
	}

	/**
	 * Returns a new receiver bound to this adapter's list and ListView; the caller registers it
	 * for package broadcasts.
	 */
	public SystemApplicationStatus getSystemApplicationStatusInstance() {
		return new SystemApplicationStatus();
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int index) {
		return appList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in the view tag when the ListView recycles a row, so
		// findViewById runs only for newly inflated rows.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_app_applist_item, null);
			holder = new ViewHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.common_app_app_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.common_app_app_name);
			holder.appSize = (TextView) convertView.findViewById(R.id.common_app_app_size);
			holder.appDownloadButton = (Button) convertView.findViewById(R.id.common_app_center_download);
			holder.downloadedProgress = (TextView) convertView.findViewById(R.id.common_app_down_pb_tv);
			holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.common_app_down_pb);
			holder.downloadButtonListener = new DownloadButtonListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppsBean appBean = appList.get(position);
		// Icons are loaded only when external storage exists, is writable and is not full;
		// otherwise the icon view keeps whatever it showed before.
		if(this.hasSdcardandWriteable()){
			if(JHExternalStorage.isFull()){
				BaseToast.getInstance(mContext, "SD卡容量不足,应用图标加载失败").show();
			}else{
				// The tag records which URL this ImageView currently wants; icon loaders check it
				// so a recycled row never receives another row's late-arriving bitmap.
				holder.appIcon.setTag(appBean.getIcon());
				if(isLoading){
					if(iconCache.containsKey(appBean.getIcon())){
						holder.appIcon.setImageBitmap(iconCache.get(appBean.getIcon()));
					}else{
						getIconToView(holder.appIcon, appBean.getIcon());
					}
				}else{
					holder.appIcon.setImageResource(R.drawable.app_icon_default);
				}
			}
		}

		holder.appName.setText(appBean.getAppName());
		// A size of "0" is shown as blank; any other value must parse as a long, e.g. "1048576" is
		// passed to CommonUtils.getFileSize as 1048576L.
		if(!appBean.getTotalBytes().equals("0")){
			holder.appSize.setText(CommonUtils.getFileSize(Long.valueOf(appBean.getTotalBytes())));
		}else{
			holder.appSize.setText("");
		}
		// Button text, colours, progress and the click listener's bean are all set here so a
		// recycled row never keeps the previous bean's state.
		refreshItemView(convertView, appBean);
		return convertView;
	}

	private static final String APP_INDEX = "app_index";
	private static final String PROCESS_VALUE = "process_value";

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter; download progress is posted here so row views are only touched on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData(); 
			AppsBean appsBean = (AppsBean) data.getSerializable(APP_INDEX);
			int value = data.getInt(PROCESS_VALUE);

			appsBean.setDownloadProcessValue(value);
			// Maps the bean to its list index, then to a child view: with index 7 and first
			// visible position 5, child 2 is refreshed; rows that are off screen give null and are
			// skipped.
			int index = -1;
			for (int i = 0; i < appList.size(); i++) {
				if (appsBean != null && appsBean == appList.get(i)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				int firstListItemPosition = appCenterListView.getFirstVisiblePosition();
				View item = appCenterListView.getChildAt(index - firstListItemPosition);
				if (item != null) {
					refreshItemView(item, appsBean);
				}
			};
		};
	};

	/**
	 * 列表的每个条目
	 * 
	 */
	public static class ViewHolder {
		/**
		 * One listener per row view, re-pointed at the current bean on each refresh instead of
		 * allocating a new listener per bind.
		 */
		public DownloadButtonListener downloadButtonListener;
		public ImageView appIcon;
		public TextView appName;
		public TextView appSize;
		public Button appDownloadButton;
		public ProgressBar downloadProgressBar;
		public TextView downloadedProgress;
	}

	/**
	 * 刷新每一条的视图
	 * 
	 * @param item
	 * @param appBean
	 */
	private void refreshItemView(View item, final AppsBean appBean) {
		ViewHolder itemHolder = (ViewHolder) item.getTag();
		DownLoadStatus status = appBean.getStatus();
		// Only DOWNLOADING shows the progress bar and percentage; every other status hides both
		// and only changes the button label and background.
		if (status == DownLoadStatus.DOWNLOADING) {
			itemHolder.appDownloadButton.setText("取消");
			itemHolder.appDownloadButton.setBackgroundResource(R.drawable.common_app_center_restart_selector);
			itemHolder.downloadProgressBar.setProgress(appBean.getDownloadProcessValue());
			itemHolder.downloadProgressBar.setVisibility(View.VISIBLE);
			itemHolder.downloadedProgress.setText(appBean.getDownloadProcessValue() + "%");
			itemHolder.downloadedProgress.setVisibility(View.VISIBLE);
		} else {
			itemHolder.downloadProgressBar.setVisibility(View.GONE);
			itemHolder.downloadedProgress.setVisibility(View.GONE);
			if (status == DownLoadStatus.DOWNLOAD) {
				itemHolder.appDownloadButton.setText("下载");
				itemHolder.appDownloadButton.setBackgroundResource(R.drawable.common_app_detail_download_onclick_selector);
			} else if (status == DownLoadStatus.UPDATE) {
				itemHolder.appDownloadButton.setText("更新");
				itemHolder.appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update_selector);
			} else if (status == DownLoadStatus.OPEN) {
				itemHolder.appDownloadButton.setText("打开");
				itemHolder.appDownloadButton.setBackgroundResource(R.drawable.common_app_detail_download_onclick_selector);
			} else if (status == DownLoadStatus.INSTALL) {
				itemHolder.appDownloadButton.setText("安装");
				itemHolder.appDownloadButton.setBackgroundResource(R.drawable.common_app_detail_download_onclick_selector);

			} else if (status == DownLoadStatus.FAIL) {
				itemHolder.appDownloadButton.setText("重试");
				itemHolder.appDownloadButton.setBackgroundResource(R.drawable.common_app_center_restart_selector);
			}
		}
		// Rebinding here also captures the bean's current status in the listener, so a click acts
		// on the status shown by the latest refresh.
		itemHolder.downloadButtonListener.setAppBean(appBean);
		itemHolder.downloadButtonListener.setItemView(item);
		itemHolder.appDownloadButton.setOnClickListener(itemHolder.downloadButtonListener);
	}

	/**
	 * 条目中下载按钮功能的实现
	 */
	private class DownloadButtonListener implements OnClickListener {
		private AppsBean appBean;
		/**
		 * Snapshot of the status taken in setAppBean; onClick branches on this value, not on the
		 * bean's live status.
		 */
		private DownLoadStatus downloadStatus;
		private View itemView;

		public void setItemView(View view) {
			this.itemView = view;
		}

		public void setAppBean(AppsBean appBean) {
			this.appBean = appBean;
			this.downloadStatus = appBean.getStatus();
		}

		@Override
		public void onClick(View v) {
			// A new download is refused if the same package code is in the activity's
			// downloadingApps list or the same URL already has a service task.
			if (downloadStatus == DownLoadStatus.DOWNLOAD) { // 下载
				boolean isDownloading = false;
				for(AppsBean downloadAppsBean : ApplicationListActivity.downloadingApps) {
					if (downloadAppsBean.getAppPackageCode().equals(appBean.getAppPackageCode())) {
						isDownloading = true;
						break;
					}
				}
				if (isDownloading || DownloadService.getInstance().hasTask(appBean.getAppUrl())) {
					Toast.makeText(mContext, appBean.getAppName() + " 任务已经开始", Toast.LENGTH_SHORT).show();
					return;
				}
				downloadApp(itemView, appBean);
			} else if (downloadStatus == DownLoadStatus.DOWNLOADING) { // 取消
				cancelDownload(appBean, itemView);
			} else if (downloadStatus == DownLoadStatus.UPDATE) { // 更新
				if (DownloadService.getInstance().hasTask(appBean.getAppUrl())) {
					Toast.makeText(mContext, appBean.getAppName() + " 任务已经开始", Toast.LENGTH_SHORT).show();
					return;
				}
				downloadApp(itemView, appBean);
			} else if (downloadStatus == DownLoadStatus.OPEN) { // 打开
				// An empty package code makes the click do nothing.
				if (!TextUtils.isEmpty(appBean.getAppPackageCode())) {
					try {
						ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
						// Scans up to 200 running tasks; if a task's top and base activities both
						// belong to this package, compared case-insensitively, the app counts as
						// already open and is not launched again.
						List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(200);
						for (RunningTaskInfo taskInfo : rti) {
							if (taskInfo.topActivity.getPackageName().toLowerCase(Locale.ENGLISH).equals(appBean.getAppPackageCode().toLowerCase()) &&
									taskInfo.baseActivity.getPackageName().toLowerCase().equals(appBean.getAppPackageCode().toLowerCase())) {
								BaseToast.getInstance(mContext, appBean.getAppName() + "已经打开").show();
								return;
							}
						}
						CommonUtils.startApplication(mContext,appBean.getAppPackageCode());
					} catch (Exception e) {
						BaseToast.getInstance(mContext, "应用未找到").show();
						if(configDao.getAppInstallPath(appBean.getAppPackageCode()) != null){
							appBean.setStatus(DownLoadStatus.INSTALL);
							refreshItemView(itemView, appBean);
						}else{
							appBean.setStatus(DownLoadStatus.DOWNLOAD);
							refreshItemView(itemView, appBean);
						}
					}
				}
			} else if (downloadStatus == DownLoadStatus.INSTALL) { // 安装
				installAPK(itemView, appBean);
			} else if (downloadStatus == DownLoadStatus.FAIL) { // 重试
				if (DownloadService.getInstance().hasTask(appBean.getAppUrl())) {
					Toast.makeText(mContext, appBean.getAppName() + " 任务已经开始", Toast.LENGTH_SHORT).show();
					return;
				}
				downloadApp(itemView, appBean);
			}
		}
	}

	/**
	 * 下载某个具体的应用
	 * 
	 * @param item
	 * @param appBean
	 */
	private void downloadApp(View item, AppsBean appBean) {
		// Checks run in order network, storage present and writable, storage not full, free
		// download slot; the first one that fails shows its toast and nothing else changes.
		if (NetStatus.hasNet(mContext)) {
			if(this.hasSdcardandWriteable()){
				String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "jhDownLoad";
				if (JHExternalStorage.isFull()) {
					BaseToast.getInstance(mContext, "SD卡容量不足，下载应用失败。").show();
					return;
				} else if (DownloadService.getInstance().isTaskFull()) {
					BaseToast.getInstance(AppSystem.getInstance().getContext(), "系统最多支持5个下载任务，请稍后再试...").show();
					return;
				}
				// The server-side count is sent in the background while the local count string is
				// incremented at once, e.g. "41" becomes "42"; getDownLoadCount must hold a number
				// or Long.valueOf throws.
				addDownloadCount(mContext, appBean.getAppPackageId());
				appBean.setDownLoadCount(String.valueOf(Long.valueOf(appBean.getDownLoadCount()) + 1));
				appBean.setDownloadProcessValue(0);
				// The refresh flag lets the progress and result callbacks know this download is
				// still wanted; cancelDownload clears it.
				appBean.setRefreshProgress(true);
				appBean.setStatus(DownLoadStatus.DOWNLOADING);
				//刷新为下载中状态
				if (item != null) {
					refreshItemView(item, appBean);
				}
				File fileDir = new File(path);
				// File name is app name, MD5 of the download URL, and public version, so a
				// different URL or version gets its own APK file in the jhDownLoad folder.
				String filename = appBean.getAppName() + Md5Util.getMD5Str(appBean.getAppUrl()) + appBean.getPublicVersion() + ".apk";
				File apkFile = new File(fileDir, filename);
				if (!apkFile.exists()) {
					try {
						apkFile.getParentFile().mkdirs();
						apkFile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String savePath = apkFile.getAbsolutePath();
				if (appBean.getAppUrl() != null && appBean.getAppUrl().startsWith("http://")) {
					DownloadService.getInstance().executeAdvanceDownloadTask(appBean.getAppUrl(), savePath,
							new DownloadListenerItem(appBean));
				}else{
					BaseToast.getInstance(mContext, "下载地址错误").show();
				}
			}

		} else {
			BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
		}
	}

	/**
	 * 取消某个任务
	 * 
	 * @param appBean
	 * @param item
	 */
	private void cancelDownload(AppsBean appBean, View item) {
		// Stops the task by URL and clears the refresh flag so any callback still in flight for
		// this bean is ignored, then restores the status saved before the download began.
		DownloadService.getInstance().stopDownload(appBean.getAppUrl());
		appBean.setDownloadProcessValue(0);
		appBean.setRefreshProgress(false);
		appBean.setStatus(appBean.getBeforeStatus());
		if (item != null) {
			refreshItemView(item, appBean);
		}
	}

	/**
	 * 安装应用APK文件
	 * 
	 * @param item
	 * @param appBean
	 */
	private void installAPK(View item, AppsBean appBean) {
		// Reads the APK path recorded for the package; when the file is gone the stored path is
		// cleared and the row returns to DOWNLOAD so the next click downloads again.
		File apkFile = new File(configDao.getAppInstallPath(appBean.getAppPackageCode()));
		if (!apkFile.exists()) {
			BaseToast.getInstance(mContext, "应用不存在").show();
			configDao.setAppInstallPath(appBean.getAppPackageCode(), null);
			appBean.setStatus(DownLoadStatus.DOWNLOAD);
			if (item != null) {
				refreshItemView(item, appBean);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	/**
	 * One instance per started download, tied to a single bean; it turns byte counts into percent
	 * and reports completion or failure back to that bean's row.
	 */
	class DownloadListenerItem implements DownloadListener {
		private int tempProgress;
		private AppsBean appsBean;
		/**
		 * Set by setDownAllSize; the progress formula divides by it, so the service is expected to
		 * report the total size before progress updates.
		 */
		private float allFileSize;
		DownloadListenerItem(AppsBean appsBean) {
			this.appsBean = appsBean;
		}
		@Override
		public void setDownloadedSize(float downloadedSize) {
			if (appsBean.isRefreshProgress()) {
				// Percent is downloaded times 100 over total, truncated, e.g. 512 of 2048 gives
				// 25; a message is posted only when that whole number changes, which limits UI
				// updates to about 100 per download.
				int progressVlue = (int) (downloadedSize * 100 / allFileSize);
				if (progressVlue != tempProgress) {
					tempProgress = progressVlue;
					android.os.Message msg = new android.os.Message();
					Bundle data = new Bundle();
					data.putSerializable(APP_INDEX, appsBean);
					data.putInt(PROCESS_VALUE, progressVlue);
					msg.setData(data);	
					mHandler.sendMessage(msg);
				}
			}
		}
		@Override
		public void success(String srcUrl, String saveLocation) {
			// Ignored after a cancel, because the refresh flag is then false.
			if (appsBean.isRefreshProgress()) {
				appsBean.setStatus(DownLoadStatus.INSTALL);
				appsBean.setSavePath(saveLocation);
				appsBean.setDownloadProcessValue(0);
				// Storing the path here is what lets installAPK, the OPEN fallback and the
				// package-removed receiver later find the APK for this package.
				configDao.setAppInstallPath(appsBean.getAppPackageCode(), saveLocation);

				int index = -1;
				for (int i = 0; i < appList.size(); i++) {
					if (appsBean != null && appsBean == appList.get(i)) {
						index = i;
						break;
					}
				}

				if (index != -1) {
					View item = appCenterListView.getChildAt(index - appCenterListView.getFirstVisiblePosition());
					if (item != null) {
						refreshItemView(item, appsBean);
					}
					// The installer starts whether or not the row is visible; installAPK tolerates
					// a null row view.
					installAPK(item, appsBean);
				}
			}

		}

		@Override
		public void setDownAllSize(float downLoadAllSize) {
			this.allFileSize = downLoadAllSize;
		}

		@Override
		public void failed(String srcUrl, Exception e) {
			if (appsBean.isRefreshProgress()) {
				appsBean.setStatus(DownLoadStatus.FAIL);
				appsBean.setDownloadProcessValue(0);

				int index = -1;
				for (int i = 0; i < appList.size(); i++) {
					if (appsBean != null && appsBean == appList.get(i)) {
						index = i;
						break;
					}
				}

				if (index != -1) {
					View item = appCenterListView.getChildAt(index - appCenterListView.getFirstVisiblePosition());
					if (item != null) {
						refreshItemView(item, appsBean);
					}
				}

				// Uses the application-wide context, so the toast does not depend on this
				// adapter's context.
				BaseToast.getInstance(AppSystem.getInstance().getContext(),
						appsBean.getAppName() + "下载失败，请检查网络连接").show();
			}
		}
	}

	/**
	 * 获取应用图标
	 * 
	 * @param icon
	 * @param serverUrl
	 */
	public void getIconToView(final ImageView icon, final String serverUrl) {
		// Empty, null or the literal text "null" URLs skip loading and only set the fail icon, and
		// only if the view still waits for that URL.
		if (serverUrl != null && serverUrl.length() > 0 && !"null".equals(serverUrl)) {
			FileCache fileCache = new FileCache();
			String localFilePath = fileCache.getLocalFileAbsoluteName(serverUrl, FileCache.FileEnum.TEMP);
			File localFile = new File(localFilePath);
			// A non-empty cached file is decoded first; the network download runs only when that
			// file is missing, empty, fails to decode, or the view has moved on to another URL.
			if (localFile.exists() && localFile.length() > 0) {
				Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
				if (bitmap != null && !TextUtils.isEmpty(serverUrl) && serverUrl.equals(icon.getTag())) {
					// Rounds the corners with radius 15, caches and shows the rounded copy, clears
					// the tag to mark the request done, and recycles the decoded source bitmap.
					Bitmap roundIcon = CommonUtils.toRoundCorner(bitmap, 15);
					iconCache.put(serverUrl, roundIcon);
					icon.setImageBitmap(roundIcon);
					icon.setTag(null);
					CommonUtils.recycleBitmap(bitmap);
					return;
				}
			}
			DownloadService.getInstance().executeDownloadTask(serverUrl,localFilePath, new DownloadListener() {

				@Override
				public void setDownloadedSize(float currSize) {}  

				@Override
				public void setDownAllSize(float allSize) {}

				@Override
				public void success(String srcUrl, String saveLocation) {
					Bitmap bitmap = BitmapFactory.decodeFile(saveLocation);
					// Same tag check as the disk path: a bitmap that arrives after the row was
					// rebound to another URL is dropped, and a failed decode shows the fail icon
					// only if this URL is still wanted.
					if (bitmap != null && !TextUtils.isEmpty(srcUrl) && srcUrl.equals(icon.getTag())) {
						Bitmap roundIcon = CommonUtils.toRoundCorner(bitmap, 15);
						iconCache.put(serverUrl, roundIcon);
						icon.setImageBitmap(roundIcon);
						icon.setTag(null);
						CommonUtils.recycleBitmap(bitmap);
					}else if (!TextUtils.isEmpty(srcUrl) && srcUrl.equals(icon.getTag())) {
						icon.setImageResource(R.drawable.app_icon_fail);
						icon.setTag(null);
					}
				}

				@Override
				public void failed(String srcUrl, Exception e) {
					if (!TextUtils.isEmpty(srcUrl) && srcUrl.equals(icon.getTag())) {
						icon.setImageResource(R.drawable.app_icon_fail);
						icon.setTag(null);
					}
				}});
		} else {
			if (!TextUtils.isEmpty(serverUrl) && serverUrl.equals(icon.getTag())) {
				icon.setImageResource(R.drawable.app_icon_fail);
				icon.setTag(null);
			}
		}

	}

	/**
	 * 统计下载次数
	 * 
	 * @param context
	 * @param appPackageId
	 */
	public static void addDownloadCount(final Context context, final String appPackageId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Builds the JSON body by hand with GsonUtil.format for each value; when no user
				// is logged in a fixed userId string is sent instead.
				String postData;
				String id = ILoginService.getIntance().getLoginUserId();
				if(id != null && !id.equals("")){
					postData = "{\"appPackageId\":" + GsonUtil.format(appPackageId) + ",\"userId\":" + GsonUtil.format(id) + "}";
				}else{
					postData = "{\"appPackageId\":" + GsonUtil.format(appPackageId) + ",\"userId\":\"C623206B-FF25-4A24-980F-1E78EEEF419A\"}";
				}
				try {
					if (NetStatus.hasNet(context)) {
						JHHttpClient webClient = ContextDTO.getWebClient();
						// Allows 30 seconds to connect and 90 seconds to read; any exception,
						// including an uninitialised web client, is only printed so the count
						// update never interrupts the download.
						webClient.setConnectTimeout(30 * 1000);
						webClient.setReadTimeout(90 * 1000);
						webClient.request(Constants.ADD_DOWNLOAD_APPCOUNT, postData);
					}
				} catch (UnInitiateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	/**
	 * 安装、卸载应用监听相关
	 * 
	 */
	public class SystemApplicationStatus extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String appPackageCode = null;
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { // 安装应用
				// The broadcast data string has the form "package:<name>", so dropping the first 8
				// characters leaves the package name.
				appPackageCode = intent.getDataString().substring(8);
				for (int i = 0; i < appList.size(); i++) {
					AppsBean appBean = appList.get(i);
					if (appBean.getAppPackageCode() != null && appBean.getAppPackageCode().equals(appPackageCode)) {
						appBean.setStatus(DownLoadStatus.OPEN);
					}
					// Every visible row is redrawn, not just the one whose package was installed.
					int firstListItemPosition = appCenterListView.getFirstVisiblePosition();
					if (appCenterListView.getChildAt(i - firstListItemPosition) != null) {
						refreshItemView(appCenterListView.getChildAt(i - firstListItemPosition), appBean);
					}
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { // 卸载应用
				appPackageCode = intent.getDataString().substring(8);
				for (int i = 0; i < appList.size(); i++) {
					AppsBean appBean = appList.get(i);
					// Only the removed app's row changes; other apps are still installed.
					if (appPackageCode.equals(appBean.getAppPackageCode())) {
					if (configDao.getAppInstallPath(appBean.getAppPackageCode()) != null) {
						appBean.setStatus(DownLoadStatus.INSTALL);
					}else{
						if (appBean.getAppPackageCode().equals(appPackageCode)) {
							appBean.setStatus(DownLoadStatus.DOWNLOAD);
						}
					}
					}
					int firstListItemPosition = appCenterListView.getFirstVisiblePosition();
					if (appCenterListView.getChildAt(i - firstListItemPosition) != null) {
						refreshItemView(appCenterListView.getChildAt(i - firstListItemPosition), appBean);
					}
				}
			}
		}

	}

	/**
	 * 是否手机存在SD卡及是否可写。
	 */
	public boolean hasSdcardandWriteable(){

		// Shows a toast describing why storage is unusable each time it returns false, so callers
		// need not show their own message.
		boolean hasSdcardandWriteable = false;
		if(JHExternalStorage.isVisible()){
			if(!JHExternalStorage.canWrite()){
				BaseToast.getInstance(mContext, "SD卡不可写").show();
			}else{
				hasSdcardandWriteable = true;
			}
		}else{
			BaseToast.getInstance(mContext, "SD卡不存在").show();
		}
		return hasSdcardandWriteable;

	}

}
