package com.jh.common.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.common.app.application.AppSystem;

import java.util.List;
import java.util.UUID;

/**
 * 采集配置：本次启动的会话标识、设备信息上传状态与服务器下发的采集频率
 */
public class CollectConfig {
	private static final String DEVICE_FLAG = "deviceUploaded";
	private static final String DEVICE_INFO = "deviceInfo";
	private static final String PREVIOUS_VERSION = "previousVersion";
	private static final String LOCATION_RECORD_TIME = "locationRecordTime";
	private static final String LOGIN_FREQUENCY = "loginFrequency";
	private static final String INTERFACE_FREQUENCY = "interfaceFrequency";
	private static final String LOCATION_FREQUENCY = "locationFrequency";
	private static final String LOCATION_HOUR = "locationHour";
	/**
	 * Created once when the class loads. It therefore changes with every process start and is
	 * shared by all records of that run.
	 */
	private static final String instanceId = UUID.randomUUID().toString();

	private static SharedPreferences getPreferences() {
		// Requires AppSystem to hold a context before any method here is called.
		return AppSystem.getInstance().getContext().getSharedPreferences("collect_config", Context.MODE_PRIVATE);
	}

	public static String getInstanceId() {
		return instanceId;
	}

	public static boolean hasUploadDevice() {
		return getPreferences().getBoolean(DEVICE_FLAG, false);
	}

	/**
	 * 上次上传失败时保存的设备信息，没有时返回null
	 */
	public static List<BehaviourSessionDTO> getDeviceInfo() {
		// Null both before any save and after setDeviceFlag removes the saved list.
		String json = getPreferences().getString(DEVICE_INFO, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<List<BehaviourSessionDTO>>() {
		}.getType());
	}

	public static void saveDeviceInfo(List<BehaviourSessionDTO> sessions) {
		// commit writes synchronously. A later save replaces the whole list.
		getPreferences().edit().putString(DEVICE_INFO, new Gson().toJson(sessions)).commit();
	}

	/**
	 * 设备信息已上传，不再保留待上传的信息
	 */
	public static void setDeviceFlag() {
		// The flag and the removal go in one edit, so they are written together.
		getPreferences().edit().putBoolean(DEVICE_FLAG, true).remove(DEVICE_INFO).commit();
	}

	public static void savePreviousVersion(String versionCode) {
		getPreferences().edit().putString(PREVIOUS_VERSION, versionCode).commit();
	}

	public static void setCollectFrequnceNew(int locationRecordTime, int loginFrequency, int interfaceFrequency) {
		getPreferences().edit().putInt(LOCATION_RECORD_TIME, locationRecordTime).putInt(LOGIN_FREQUENCY, loginFrequency)
				.putInt(INTERFACE_FREQUENCY, interfaceFrequency).commit();
	}

	public static void setCollectFrequnce(int locationFrequency, int loginFrequency, int interfaceFrequency, int locationHour) {
		// Shares the login and interface keys with setCollectFrequnceNew, so whichever is called
		// last wins. This method never writes the location record time.
		getPreferences().edit().putInt(LOCATION_FREQUENCY, locationFrequency).putInt(LOGIN_FREQUENCY, loginFrequency)
				.putInt(INTERFACE_FREQUENCY, interfaceFrequency).putInt(LOCATION_HOUR, locationHour).commit();
	}

	/**
	 * 服务器下发的定位记录时间大于0时采集用户数据
	 */
	public static boolean isUserDataCollectionEnabled() {
		// The value defaults to 0, so collection stays off until setCollectFrequnceNew stores a
		// positive value.
		return getPreferences().getInt(LOCATION_RECORD_TIME, 0) > 0;
	}
}
