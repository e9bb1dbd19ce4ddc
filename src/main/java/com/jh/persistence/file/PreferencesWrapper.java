package com.jh.persistence.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以文件名访问一个SharedPreferences
 */
public class PreferencesWrapper {
	private SharedPreferences preferences;

	public PreferencesWrapper(String name, Context context) {
		// Private mode: only this app can read the file.
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		// commit() writes synchronously, blocking the caller until saved; its result is ignored.
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
