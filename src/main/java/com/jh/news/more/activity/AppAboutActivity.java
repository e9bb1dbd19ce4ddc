/*
 * "About" screen. It shows the installed version name, a check-for-update row, a feedback entry
 * and an organisation-info entry. onCreate() inflates the layout, then finds the views, then binds
 * listeners, then fills data, in that order. Later steps use views found earlier, so this order
 * matters. Taps on feedback, org info and the title-bar return button go through the single
 * onClick() switch on view id.
 */
package com.jh.news.more.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.org.GetOrgInfoActivity;

@SuppressLint("InlinedApi")
public class AppAboutActivity extends BaseActivity implements OnClickListener {
	private CheckUpdateView checkupdateView;
	private TextView titleTextView;
	private TextView versionTextView;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appabout);
		buildComponents();
		bindListeners();
		initDatas();
	}

	private void buildComponents() {
		versionTextView = (TextView) findViewById(R.id.activity_about_version);
		checkupdateView = (CheckUpdateView) findViewById(R.id.common_about_checkupdate_view);
		checkupdateView.setTag(this);
		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(R.string.app_about);
	}

	private void bindListeners() {
		findViewById(R.id.feedback_ll).setOnClickListener(this);
		findViewById(R.id.include_nav_button_return).setOnClickListener(this);
		// The row's clicks are delegated to the listener exposed by CheckUpdateView, so the update
		// check runs from there, not from onClick().
		findViewById(R.id.ll_common_about_checkupdate_view).setOnClickListener(
				checkupdateView.onClickListener);
		// Hidden when no default news id exists. The click listener is still bound on the next
		// line.
		if (!NewsApplication.existDefaultNewsId())
			findViewById(R.id.setting_orginfo).setVisibility(View.GONE);
		findViewById(R.id.setting_orginfo).setOnClickListener(this);
	}

	/**
	 * Reads versionName of this package from the PackageManager and prefixes it with the version
	 * label. If the lookup fails, the exception is printed and the text view keeps its layout
	 * value.
	 */
	private void initDatas() {
		try {
			PackageManager mgr = this.getPackageManager();
			PackageInfo info = mgr.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			versionTextView.setText(getString(R.string.current_version_code)
					+ version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.feedback_ll) {
			// Feedback needs a signed-in user. Otherwise the login screen opens instead.
			if (ILoginService.getIntance().isUserLogin()) {
				show(FeedBackActivityNew.class);
			} else {
				show(LoginActivity.class);
			}

		}
		// 机构信息
		else if (id == R.id.setting_orginfo) {
			show(GetOrgInfoActivity.class);
		}
		// 返回
		else if (id == R.id.include_nav_button_return) {
			finish();
		}
	}

	/**
	 * Back finishes the activity and still passes the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
