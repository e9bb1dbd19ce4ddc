package com.jh.news.news.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.news.com.activity.BaseActivity;

/**
 * 推送设置：是否接收新闻推送（保存在MesReceiveControlPre，收到推送时据此决定是否通知）
 */
public class SettingNotificationActivity extends BaseActivity {
	private CheckBox pushEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = createTitledPage("推送设置");
		// 12dp converted to pixels and truncated; at density 2.0 this is 24 pixels.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		pushEnable = new CheckBox(this);
		pushEnable.setText("接收新闻推送");
		pushEnable.setPadding(pad, pad, pad, pad);
		// The stored state is applied before the listener is attached, so loading it does not
		// write it back.
		pushEnable.setChecked(MesReceiveControlPre.getInstance(this).isPushMessageEnable());
		pushEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved immediately; there is no separate save step.
				MesReceiveControlPre.getInstance(SettingNotificationActivity.this).setPushMessageEnable(isChecked);
			}
		});
		root.addView(pushEnable, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView hint = new TextView(this);
		hint.setText("关闭后不再在通知栏提示新的新闻");
		hint.setPadding(pad, 0, pad, pad);
		root.addView(hint);
		setContentView(root);
	}
}
