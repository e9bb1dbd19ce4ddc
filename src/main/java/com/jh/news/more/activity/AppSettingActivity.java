/*
 * Settings screen with entries for account management, image loading, notifications, real-name
 * certification and cache clearing. initDatas() computes the combined memory and file cache size
 * and shows it in megabytes. The cache-clear entry then decides from that displayed label whether
 * there is anything to clear. Confirming the clear empties the image cache and resets the label to
 * "0M", so a second tap reports that no cache remains.
 */
package com.jh.news.more.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.cache.FileCache;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.MemoryCache;
import com.jh.common.login.ILoginService;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.activity.SettingNotificationActivity;
import com.jh.news.usercenter.model.User;
import com.jh.util.Base64Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint("InlinedApi")
public class AppSettingActivity extends BaseActivity implements OnClickListener {
	private TextView cacheSize_tv;
	/**
	 * Both the text shown for an empty cache and the marker that onClick() compares the label
	 * against to detect one.
	 */
	private final String CLEARAFTER = "0M";
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appsetting);
		buildComponents();
		bindListeners();
		initDatas();
	}

	private void buildComponents() {
		cacheSize_tv = (TextView) findViewById(R.id.setting_cache_size);
		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);

	}

	private void bindListeners() {
		findViewById(R.id.setting_account_manage).setOnClickListener(this);
		findViewById(R.id.setting_photo_load_manage).setOnClickListener(this);
		findViewById(R.id.setting_clear_cache).setOnClickListener(this);
		findViewById(R.id.setting_notification).setOnClickListener(this);
		findViewById(R.id.include_nav_button_return).setOnClickListener(this);
	}

	private void initDatas() {
		DecimalFormat df;
		double imageCacheSize = MemoryCache.getInstance(this)
				.getMemoryCacheSize();
		int fileCacheSize = (int) FileCache.getInstance(this)
				.getFileCacheSize();
		// Memory size plus file size, divided by 1024 twice to get megabytes. The file size is
		// cast to int first, dropping any fraction. Example: 3,145,728 gives 3.0, formatted by
		// "#.##" as "3" and shown as "3M". 1,600,000 gives about 1.526, shown as "1.53M".
		double cacheSize = (imageCacheSize + fileCacheSize) / 1024
				/ 1024;
		df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		String sStr = df.format(cacheSize);
		// Parses the formatted text again so the 0.1 threshold is applied to the rounded value;
		// 0.09 MB is shown as "0M". The text is formatted with a dot in every locale, so the
		// parse reads it.
		if (Double.parseDouble(sStr) < 0.1)
			cacheSize_tv.setText(CLEARAFTER);
		else
			cacheSize_tv.setText(sStr + "M");
		titleTextView.setText(R.string.app_setting);
		//打开网页实现实名认证 
		findViewById(R.id.realname).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(ILoginService.getIntance().isUserLogin()){
					Uri uri = Uri
							.parse(AddressConfig.getInstance().getAddress(
									"CSSAddress")
									+ "WapPersonalCertification/Wap_Start.htm?userId="
									+ Base64Util.encode(
											ILoginService.getIntance()
													.getLastUserId().getBytes()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
			
		});
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// 账户管理
		if (id == R.id.setting_account_manage) {
			// A signed-in user goes to account management. Otherwise the login flow starts.
			if (NewsApplication.getInstance().getUser_2().isLogined()) {
				User.accountManage(this);
			} else {
				User.login(this);
			}
		}
		// 图片加载管理
		else if (id == R.id.setting_photo_load_manage) {
			show(PhotoLoadManagerActivity.class);
		}
		// 清空缓存
		else if (id == R.id.setting_clear_cache) {
			// The decision rests on the label text, not on a fresh cache measurement. When it
			// reads "0M", only a toast is shown. Otherwise a confirmation dialog opens.
			if (CLEARAFTER.equals(cacheSize_tv.getText())) {
				showToastShort(getString(R.string.no_cache));
			} else {
				final NewsDialog newsdialog = new NewsDialog(this,
						getString(R.string.clear_cache), true);
				newsdialog.setLeftButtonOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// After clearing, the label is set to "0M" directly rather than
						// re-measured, so later taps take the no-cache branch.
						new ImageLoader(AppSettingActivity.this).clearCache();
						cacheSize_tv.setText(CLEARAFTER);
						showToastShort(getString(R.string.clear_cache_success));
						newsdialog.dismiss();
					}
				});
				newsdialog.setRightButtonOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only dismisses the dialog. The cache and the label are left
						// unchanged.
						newsdialog.dismiss();
					}
				});
				newsdialog.show();
			}

		}
		// 推送设置
		else if (id == R.id.setting_notification) {
			show(SettingNotificationActivity.class);
		}
		// 返回
		else if (id == R.id.include_nav_button_return) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
