/*
 * Stand-in for the share SDK's share panel (share SDKs, not rebuilt here): instead of a grid of
 * platforms it holds one button that hands the news text to Android's ACTION_SEND chooser and a
 * cancel button. It starts hidden; the page shows it and then sets the text.
 */
package com.jh.common.share;

import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.common.share.Control.ShareAppContentController;

/**
 * 分享面板：交给系统分享
 */
public class ShareView extends LinearLayout {
	private cancleButton cancleListener;
	private String shareTitle;
	private String shareText;
	private int numColumns;
	private int spacing;

	public ShareView(Context context) {
		super(context);
		initView();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setClickable(true);
		Button share = new Button(getContext());
		share.setText("分享到…");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button cancel = new Button(getContext());
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	/**
	 * 分享平台网格的列数与间距；只有系统分享一项，仅记录
	 */
	public void setGridView(int numColumns, int spacing) {
		this.numColumns = numColumns;
		this.spacing = spacing;
	}

	public void setCancleButton(cancleButton cancleListener) {
		this.cancleListener = cancleListener;
	}

	/**
	 * 系统分享总能打开选择框
	 */
	public boolean checkSupportShare() {
		return true;
	}

	/**
	 * 设置分享内容；shareContentMap为各平台文字，取系统分享一项，没有时用说明与链接
	 */
	public void setShareContentMap(String url, String title, HashMap<Integer, String> shareContentMap,
			String imgUrl, String message, String site) {
		shareTitle = title;
		shareText = shareContentMap != null ? shareContentMap.get(ShareAppContentController.SHARE_SYSTEM) : null;
		if (TextUtils.isEmpty(shareText)) {
			shareText = (TextUtils.isEmpty(message) ? "" : message + " ") + (url == null ? "" : url);
		}
	}

	private void share() {
		if (TextUtils.isEmpty(shareText)) {
			Toast.makeText(getContext(), "分享内容准备中，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (!TextUtils.isEmpty(shareTitle)) {
			send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		}
		send.putExtra(Intent.EXTRA_TEXT, shareText);
		Intent chooser = Intent.createChooser(send, "分享到");
		if (!(getContext() instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(chooser);
		close();
	}

	private void close() {
		if (cancleListener != null) {
			cancleListener.click();
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * 取消分享
	 */
	public interface cancleButton {
		void click();
	}
}
