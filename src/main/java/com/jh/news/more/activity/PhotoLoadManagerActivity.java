package com.jh.news.more.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jh.news.com.activity.BaseActivity;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.DensityUtil;

/**
 * 图片加载管理：阅读时总是加载图片、仅Wi-Fi下加载或不加载，三选一，选中即保存
 */
public class PhotoLoadManagerActivity extends BaseActivity {
	/**
	 * Used as the radio buttons' view ids and matched again in the change listener.
	 */
	private static final int ID_ALWAYS = 1;
	private static final int ID_ONLY_WIFI = 2;
	private static final int ID_NO = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = DensityUtil.dip2px(this, 12);
		LinearLayout root = createPaddedPage("图片加载管理", padding);

		RadioGroup group = new RadioGroup(this);
		group.addView(radio(ID_ALWAYS, "总是加载图片"));
		group.addView(radio(ID_ONLY_WIFI, "仅在Wi-Fi下加载图片"));
		group.addView(radio(ID_NO, "不加载图片"));
		root.addView(group);
		setContentView(root);

		// "No images" is tested first, so it wins when both stored flags are 1; with neither set,
		// "always" is checked.
		if (UserSettingHelper.getLoadImageType_noAlways(this) == 1) {
			group.check(ID_NO);
		} else if (UserSettingHelper.getLoadImageType_onlywifi(this) == 1) {
			group.check(ID_ONLY_WIFI);
		} else {
			group.check(ID_ALWAYS);
		}
		// The listener is attached after the initial check, so restoring the saved choice does not
		// write it back.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ID_NO) {
					UserSettingHelper.setLoadImageType_noAlways(PhotoLoadManagerActivity.this, 1);
				} else if (checkedId == ID_ONLY_WIFI) {
					UserSettingHelper.setLoadImageType_onlywifi(PhotoLoadManagerActivity.this, 1);
				} else {
					UserSettingHelper.setLoadPicWhenReadNews_always(PhotoLoadManagerActivity.this, 1);
				}
			}
		});
	}

	private RadioButton radio(int id, String text) {
		RadioButton button = new RadioButton(this);
		button.setId(id);
		button.setText(text);
		return button;
	}
}
