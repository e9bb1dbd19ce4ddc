/*
 * Shows a settings row that checks for a newer app version when clicked. If one exists, it offers
 * it in a dialog, downloads the APK with a progress dialog and starts installing it. A click runs
 * BaseActivityClickUpdateTask, whose update callbacks store the result in updateinfo and open
 * showUpdateSelectView. Confirming there calls downloadApp, which builds the target file, sets
 * localPath and starts a download whose listener drives the progress dialog and the install. The
 * hosting context must implement IDialog, because the loading and retry dialogs are shown through
 * it.
 */
package com.jh.common.about.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.download.DownloadException;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.jh.common.update.ClickUpdateTask;
import com.jh.dialog.IDialog;
import com.jh.net.NetStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 检查更新视图
 * 
 */
public class CheckUpdateView extends CommonView {

	ProgressDialog dialog;
	AlertDialog updateInfoDialog;
	UpdateReponse updateinfo;
	ProgressDialog progress = null;
	private AboutService service;
	private String localPath;
	private Context context;
	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;
	private DownloadService downloadService;
	private float appAllSize;

	/**
	 * Retry handler for the download-failure dialog: it closes the dialog and runs downloadApp
	 * again with the same updateinfo.
	 */
	private DialogInterface.OnClickListener reDownLoadListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			downloadApp();
		}
	};

	public CheckUpdateView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CheckUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	@Override
	public void initView() {
		// Replaces the context stored by the constructor with the one from getContexts(); all
		// dialogs, toasts and file paths below use this value.
		context=getContexts();
		service = new AboutService();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Because attachToRoot is true, inflate returns this view itself, so the layout params and
		// lookups below apply to this view, with the row layout as its children.
		View mView = inflater.inflate(R.layout.common_about_layout_child_items, this, true);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		textview_about_name = (TextView) mView.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) mView.findViewById(R.id.iamgeview_jiantou);
		downloadService = DownloadService.newDownLoadQueue(2);
	}

	public void setResourcesContent() {
		// Zero means no drawable id was supplied, so the image from the layout is left unchanged.
		if(getDrawIds() != 0){
			iamgeview_jiantou.setImageResource(getDrawIds());
		}
		if(getTitles() !=null){
			textview_about_name.setText(getTitles());
		}
	}

	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}

	public void setTextColor(int selectColor) {
		textview_about_name.setTextColor(selectColor);
	}

	/**
	 * Uses the clicked view's context rather than the field, and without a network only shows a
	 * toast.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context mcontext=v.getContext();
			if (NetStatus.hasNet(mcontext)) {
				BaseActivityClickUpdateTask updatetask = new BaseActivityClickUpdateTask(mcontext);
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(updatetask);
			} else {
				BaseToast.getInstance(mcontext, R.string.no_network).show();
			}
		}
	};

	/**
	 * 有新版本时，点击检查更新按钮后的弹出框
	 */
	public void showUpdateSelectView() {
		// Showing a dialog needs a live Activity, so a non-Activity or finishing context skips the
		// prompt without notice.
		if(!(context instanceof  Activity) || ((Activity)context).isFinishing()){
			return;
		}
		LayoutInflater factory = LayoutInflater.from(context);
		View views = factory.inflate(R.layout.common_checkupdate_alert, null);
		TextView contcentText = (TextView) views.findViewById(R.id.check_update_content);
		Button checkupConfirm = (Button) views.findViewById(R.id.chenck_update_confirm);
		Button checkupCancel = (Button) views.findViewById(R.id.check_update_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		updateInfoDialog = builder.create();
		updateInfoDialog.setView(views, 0, 0, 0, 0);
		String description = updateinfo.getDescription();
		// An empty description, or the literal string "null", is replaced with the no-introduction
		// text, and updateinfo is updated as well.
		if (TextUtils.isEmpty(updateinfo.getDescription()) || updateinfo.getDescription().trim().equalsIgnoreCase("null")) {
			updateinfo.setDescription(context.getString(R.string.no_function_introduce));
			description = updateinfo.getDescription();
		}
		// Size is shown in megabytes with two decimals; for example, a package size of 5242880
		// bytes gives 5242880 / 1048576 = 5.00MB.
		contcentText.setText("\n" +
				context.getString(R.string.new_version_introduce)+description +"\n\n"
		 + context.getString(R.string.version_code)+updateinfo.getNewVersion() +"\n\n"
		 + context.getString(R.string.daxiao)+String.format("%.2fMB", (double) updateinfo.getPackageSize() / (1024 * 1024)));

		checkupConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApp();
				updateInfoDialog.dismiss();
			}

		});

		checkupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfoDialog.dismiss();
			}

		});
		updateInfoDialog.show();
	}

	/**
	 * 下载更新应用
	 */
	private void downloadApp() {
		// 判断是否有SD卡，确定文件存储路径
		String extendPathString = "";
		// Uses external storage when it is mounted and the app's internal files directory
		// otherwise, both under a jhDownLoad folder that is created if absent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			extendPathString = Environment.getExternalStorageDirectory().getPath() + File.separator + "jhDownLoad";
		} else {
			extendPathString = context.getFilesDir().getAbsolutePath() + File.separator + "jhDownLoad";
		}

		File file = new File(extendPathString);
		if (!file.exists()) {
			file.mkdirs();
		}
		String appLabel = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
		// The file name joins the app label, the new version and the MD5 of the download URL, so
		// the same URL and version always map to the same .apk path.
		String fileName = appLabel + updateinfo.getNewVersion();
		fileName += Md5Util.getMD5Str(updateinfo.getDownLoadUrl()) + ".apk";
		file = new File(file, fileName);
		// The empty file is created up front; a failure here is only printed, and the download
		// still starts with this path.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		localPath = file.getAbsolutePath();
		// 弹出显示下载进度的dialog，下载完成后关闭dialog显示安装Dialog，取消下载后关闭dialog
		try {
			createProgressDialog();
			downloadService.executeAdvanceDownloadTask(updateinfo.getDownLoadUrl(), localPath, new DownloadListener() {

				@Override
				public void success(String srcUrl, String saveLocation) {
					progress.dismiss();
					String failMessage = context.getString(R.string.down_fail);
					if (TextUtils.isEmpty(saveLocation)) {
						BaseToast.getInstance(context, failMessage).show();
						return;
					}
					File file = new File(saveLocation);
					if (file == null || !file.exists()) {
						BaseToast.getInstance(context, failMessage).show();
						return;
					}
					FileInputStream fis=null;
					try {
							fis=new FileInputStream(file);
							// On a freshly opened file, available() gives the bytes left to read,
							// so a download of 5 KB (5120 bytes) or less counts as a failure and
							// is not installed.
							if (fis.available() > 5 * 1024) {
								AppInstallUtil.installApp(context, saveLocation);
							} else {
								BaseToast.getInstance(context, failMessage).show();
							}
						
					} catch (FileNotFoundException e) {
						BaseToast.getInstance(context, failMessage).show();
						e.printStackTrace();
					} catch (IOException e) {
						BaseToast.getInstance(context, failMessage).show();
						e.printStackTrace();
					} finally{
						if(fis!=null){
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
				}

				@Override
				public void setDownAllSize(float downLoadAllSize) {
					// The total is kept so that setDownloadedSize can turn each progress report
					// into a percentage.
					appAllSize = downLoadAllSize;
				}

				@Override
				public void setDownloadedSize(float downloadedSize) {
					// Relies on setDownAllSize having stored the total first; for example, 2.5 of
					// 10 gives round(25.0) = 25, and reaching 100 closes the dialog.
					progress.setProgress(Math.round((downloadedSize / appAllSize * 100)));
					if (progress.getProgress() == 100) {
						progress.dismiss();
					}
				}

				@Override
				public void failed(String srcUrl, Exception e) {
					// Stops the download for this URL, closes the progress dialog, then offers a
					// retry through the host's IDialog, with reDownLoadListener restarting
					// downloadApp.
					downloadService.stopDownload(updateinfo.getDownLoadUrl());
					String failMessage = AppSystem.getInstance().getContext().getString(R.string.down_fail);
					BaseToast.getInstance(context, failMessage).show();
					if (progress != null) {
						progress.dismiss();
					}
					// 通过框架的对话框提示重新下载
					String fileContent = context.getString(R.string.sdcard_full_reload); 
					((IDialog)context).showDialog(10002, 
							context.getString(R.string.down_fail), fileContent,reDownLoadListener);
				}
			}, false);
		} catch (DownloadException e) {
			e.printStackTrace();
		}
	}

	private void showRedownloadDialog() {
	}

	private void createProgressDialog() {
		// A fresh dialog is built for each download and kept in progress, which the listener
		// callbacks read. Since it is not cancelable, it closes only through the cancel button,
		// reaching 100, success or failure.
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setMessage(context.getString(R.string.download_holdon));
		progress.setMax(100);
		progress.setButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling stops the download keyed by the same URL that was passed to
				// executeAdvanceDownloadTask.
				downloadService.stopDownload(updateinfo.getDownLoadUrl());
				progress.dismiss();
			}
		});
		progress.show();
	}

	/**
	 * Update check that reports through the host's IDialog loading indicator. Each outcome hides
	 * the indicator, and both update outcomes copy the result into updateinfo before showing the
	 * prompt.
	 */
	private class BaseActivityClickUpdateTask extends ClickUpdateTask {

		private ProgressDialog progressDialog;

		public BaseActivityClickUpdateTask(Context activity) {
			super(activity);
		}

		public void showLoading(String message) {
		}

		public void hideLoading() {
		}

		@Override
		public void prepareTask(Void... param) {
			super.prepareTask(param);
			((IDialog) context).showLoading(context.getString(R.string.getting_newst_version_info));
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			BaseToast.getInstance(context, context.getString(R.string.get_version_fail_try_again)).show();
			((IDialog) context).hideLoading();
		}

		@Override
		public void noUpdate() {
			super.noUpdate();
			((IDialog) context).hideLoading();
			BaseToast.getInstance(AppSystem.getInstance().getContext(), R.string.current_is_newest).show();
		}

		@Override
		public void forceUpdate() {
			super.forceUpdate();
			// updateinfo must be assigned before showUpdateSelectView, which reads its
			// description, version and size.
			updateinfo = getUpdateinfo();
			showUpdateSelectView();
			((IDialog) context).hideLoading();
		}

		@Override
		public void normalUpdate() {
			super.normalUpdate();
			updateinfo = getUpdateinfo();
			showUpdateSelectView();
			((IDialog) context).hideLoading();
		}
	}

}
