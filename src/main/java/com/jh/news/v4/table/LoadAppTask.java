package com.jh.news.v4.table;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * 下载应用的最新安装包：向应用平台查询下载地址（GetAppNewVersion），交给系统DownloadManager下载
 */
public class LoadAppTask extends BaseTask {
	private Context context;
	private String appId;
	private String downloadUrl;
	private String version;

	public LoadAppTask(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public void doTask() throws JHException {
		if (TextUtils.isEmpty(appId)) {
			throw new JHException("no app");
		}
		// The package id is sent only when querying this app itself; any other app is queried with
		// null.
		String packageId = appId.equals(AppSystem.getInstance().getAppId()) ? AppSystem.getInstance()
				.getAppPackageId() : null;
		// 版本号0：总能拿到最新版本的下载地址
		UpdateReponse reponse = new AboutService().getVersion(new UpdateReq(appId, packageId, "0"));
		// Throwing here makes the task end in fail(), so no download is queued without an address.
		if (reponse == null || TextUtils.isEmpty(reponse.getDownLoadUrl())) {
			throw new JHException("no download url");
		}
		downloadUrl = reponse.getDownLoadUrl();
		// May be null; the download title then leaves the version out.
		version = reponse.getNewVersion();
	}

	@Override
	public void success() {
		super.success();
		// Uses the address and version that doTask stored; DownloadManager then runs the download
		// on its own.
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setTitle(version == null ? "应用下载" : "应用下载 " + version);
		// Marks the downloaded file as an Android package.
		request.setMimeType("application/vnd.android.package-archive");
		manager.enqueue(request);
		Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
	}
}
