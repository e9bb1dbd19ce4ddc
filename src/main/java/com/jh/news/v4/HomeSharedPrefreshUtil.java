package com.jh.news.v4;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.util.Date;
import java.util.Map;

/**
 * 首页的本地设置：栏目刷新时间、首次进入标记、版块轮播广告标记和当前自定义网页
 */
public class HomeSharedPrefreshUtil {
	private static final String NAME = "home_shared_prefresh";
	/**
	 * Keys ending in "_" get a part or screen id appended, for example "turnAD_" + partId.
	 * resetTurnAD finds its keys by this prefix.
	 */
	private static final String LOAD_FROM_SERVER = "loadFromServer_";
	private static final String FIRST_ENTER = "firstEnter_";
	private static final String COLUMN_REFRESH_TIME = "columnRefreshTime_";
	private static final String LAST_MODIFY_TIME = "lastModifyTime_";
	private static final String LAST_INTO_APP_TIME = "lastIntoAppTime";
	private static final String TURN_AD = "turnAD_";
	private static final String CUSTOM_URL = "custom_url";
	private static final String CUSTOM_NAME = "custom_name";
	private static final String CUSTOM_APPID = "custom_appId";

	private static HomeSharedPrefreshUtil instance;

	private HomeSharedPrefreshUtil() {
	}

	/**
	 * Lazy singleton that holds no state. Every call reopens the preferences through the
	 * application context, which must already be set.
	 */
	public static synchronized HomeSharedPrefreshUtil getInstance() {
		if (instance == null) {
			instance = new HomeSharedPrefreshUtil();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 记录版块是否还需要从服务器加载
	 */
	public void setLoadFromServer(String partId, boolean loadFromServer) {
		getPreferences().edit().putBoolean(LOAD_FROM_SERVER + partId, loadFromServer).commit();
	}

	/**
	 * 该界面从未进入过时为true
	 */
	public boolean getFirstEnterTag(String screen) {
		return getPreferences().getBoolean(FIRST_ENTER + screen, true);
	}

	/**
	 * 记下该界面已进入过
	 */
	public void setFirstEnterTag(String screen) {
		getPreferences().edit().putBoolean(FIRST_ENTER + screen, false).commit();
	}

	/**
	 * 版块上次下拉刷新的时间，从未刷新过时为null
	 */
	public Date getColumnRefreshTime(String partId) {
		long time = getPreferences().getLong(COLUMN_REFRESH_TIME + partId, 0);
		// A stored 0 or a missing key both mean never refreshed, so a real time of 0 would also
		// read as null.
		return time == 0 ? null : new Date(time);
	}

	public void setColumnRefreshTime(Date date, String partId) {
		if (date == null) {
			// null removes the key, so getColumnRefreshTime returns null afterwards.
			getPreferences().edit().remove(COLUMN_REFRESH_TIME + partId).commit();
		} else {
			getPreferences().edit().putLong(COLUMN_REFRESH_TIME + partId, date.getTime()).commit();
		}
	}

	/**
	 * 栏目版块列表在服务器上的修改时间
	 */
	public void setLastModifyTime(String paperId, long time) {
		getPreferences().edit().putLong(LAST_MODIFY_TIME + paperId, time).commit();
	}

	/**
	 * 上次进入栏目的时间（从未进入时为0），同时把本次进入的时间记为新的值
	 */
	public long getLastIntoAppTime() {
		// Not a pure getter. Each call stores the current time, so a second call in the same
		// session returns this session's time.
		SharedPreferences preferences = getPreferences();
		long last = preferences.getLong(LAST_INTO_APP_TIME, 0);
		preferences.edit().putLong(LAST_INTO_APP_TIME, System.currentTimeMillis()).commit();
		return last;
	}

	/**
	 * 清除所有版块的轮播广告标记
	 */
	public void resetTurnAD() {
		SharedPreferences preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		// getAll is iterated while the removals collect in one editor, which is committed once.
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (entry.getKey().startsWith(TURN_AD)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	/**
	 * 版块的轮播图中是否已插入广告
	 */
	public boolean getPartHasTurnADs(String partId) {
		return getPreferences().getBoolean(TURN_AD + partId, false);
	}

	public void setPartHasTurnADs(String partId, boolean hasTurnADs) {
		getPreferences().edit().putBoolean(TURN_AD + partId, hasTurnADs).commit();
	}

	/**
	 * 清除当前自定义网页的地址、名称和商城应用
	 */
	public void clearCustom() {
		getPreferences().edit().remove(CUSTOM_URL).remove(CUSTOM_NAME).remove(CUSTOM_APPID).commit();
	}

	public String getCustom_url() {
		return getPreferences().getString(CUSTOM_URL, null);
	}

	public void setCustom_url(String url) {
		getPreferences().edit().putString(CUSTOM_URL, url).commit();
	}

	public String getCustom_name() {
		return getPreferences().getString(CUSTOM_NAME, null);
	}

	public void setCustom_name(String name) {
		getPreferences().edit().putString(CUSTOM_NAME, name).commit();
	}

	public String getCustom_appId() {
		return getPreferences().getString(CUSTOM_APPID, null);
	}

	public void setCustom_appId(String appId) {
		getPreferences().edit().putString(CUSTOM_APPID, appId).commit();
	}
}
