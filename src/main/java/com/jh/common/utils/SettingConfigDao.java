package com.jh.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用中心按应用保存的设置：是否赞过、下载后的安装包路径、下载次数
 */
public class SettingConfigDao {
	/**
	 * All apps share one preferences file, and the key is the prefix plus the app id.
	 * clearDownloadCount relies on DOWNLOAD_COUNT being a prefix that no other key starts with.
	 */
	private static final String PRAISE = "praise_";
	private static final String INSTALL_PATH = "install_path_";
	private static final String DOWNLOAD_COUNT = "download_count_";
	private SharedPreferences preferences;

	public SettingConfigDao(Context context) {
		preferences = context.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
	}

	public int getAppPraiseCount(String packageId) {
		return preferences.getInt(PRAISE + packageId, 0);
	}

	public void setAppPraiseCount(String packageId, int count) {
		preferences.edit().putInt(PRAISE + packageId, count).commit();
	}

	/** 没有时为null */
	public String getAppInstallPath(String appPackageCode) {
		return preferences.getString(INSTALL_PATH + appPackageCode, null);
	}

	/** path为null时删除 */
	public void setAppInstallPath(String appPackageCode, String path) {
		if (path == null) {
			preferences.edit().remove(INSTALL_PATH + appPackageCode).commit();
		} else {
			preferences.edit().putString(INSTALL_PATH + appPackageCode, path).commit();
		}
	}

	public void clearDownloadCount() {
		// One editor collects every removal, so a single commit writes them together. The map from
		// getAll is only read, never changed.
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(DOWNLOAD_COUNT)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
