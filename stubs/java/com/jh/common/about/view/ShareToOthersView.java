/*
 * Stand-in for the share SDK's "share this app" row of the about screens (share SDKs, not rebuilt
 * here): a click fetches the app's share text from the app platform (AboutService.getShareContent)
 * on a worker thread and hands it to Android's ACTION_SEND chooser.
 */
package com.jh.common.about.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.news.R;

/**
 * 分享给好友视图
 */
public class ShareToOthersView extends CommonView {
	private TextView textview_about_name;

	public ShareToOthersView(Context context) {
		super(context);
		initView();
	}

	public ShareToOthersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShareToOthersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	public void initView() {
		View mView = LayoutInflater.from(getContexts()).inflate(R.layout.common_about_layout_child_items, this, true);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		textview_about_name = (TextView) mView.findViewById(R.id.textview_about_name);
		if (getTitles() != null) {
			textview_about_name.setText(getTitles());
		}
	}

	public void setTitles(String title) {
		textview_about_name.setText(title);
	}

	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}

	/**
	 * 颜色值或颜色资源Id都可以
	 */
	public void setTextColor(int color) {
		try {
			textview_about_name.setTextColor(getResources().getColor(color));
		} catch (Resources.NotFoundException e) {
			textview_about_name.setTextColor(color);
		}
	}

	public OnClickListener onClickListenerComeFromSetting = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			if (NetStatus.hasNet(context)) {
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new GetShareContentTask(context));
			} else {
				BaseToast.getInstance(context, "网络不可用，请检查网络").show();
			}
		}
	};

	/**
	 * 取分享文字后打开系统分享
	 */
	private static class GetShareContentTask extends BaseTask {
		private Context context;
		private String content;

		GetShareContentTask(Context context) {
			this.context = context;
		}

		@Override
		public void doTask() throws JHException {
			String appId = AppSystem.getInstance().getAppId();
			content = new AboutService().getShareContent(appId,
					new ShareReq(appId, AppSystem.getInstance().getAppPackageId()));
		}

		@Override
		public void success() {
			String text = content == null ? null : content.trim();
			if (text != null && text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
				text = text.substring(1, text.length() - 1);
			}
			if (TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text)) {
				BaseToast.getInstance(context, "获取分享内容失败，请稍后重试").show();
				return;
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text);
			Intent chooser = Intent.createChooser(send, "分享到");
			if (!(context instanceof Activity)) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(chooser);
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			BaseToast.getInstance(context, "获取分享内容失败，请稍后重试").show();
		}
	}
}
