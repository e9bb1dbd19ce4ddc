package com.jh.news.usercenter.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置（SharedPreferences）：字号、语音自动输入、爆料消息、阅读时图片加载方式
 */
public class UserSettingHelper {
	/**
	 * Each setter commits on its own, so every call writes the file synchronously before
	 * returning.
	 */
	private static final String PREFS = "news_user_setting";
	private static final String FONT = "font";
	private static final String AUTO_SPEECH = "auto_speech";
	private static final String DISCLOSE_ENABLE = "disclose_message_enable";
	private static final String DISCLOSE_BG_SUCCESS = "disclose_bg_success";
	private static final String DISCLOSE_NEW = "disclose_new_message";
	private static final String LOAD_PIC_ALWAYS = "load_pic_always";
	private static final String LOAD_PIC_NO = "load_pic_no";
	private static final String LOAD_PIC_WIFI = "load_pic_onlywifi";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 字号：1小 2中 3大，默认2 */
	public static int getFont(Context context) {
		return prefs(context).getInt(FONT, 2);
	}

	public static void setFont(Context context, int font) {
		prefs(context).edit().putInt(FONT, font).commit();
	}

	public static boolean isAutoSpeech(Context context) {
		return prefs(context).getBoolean(AUTO_SPEECH, false);
	}

	public static void setAutoSpeech(Context context, boolean autoSpeech) {
		prefs(context).edit().putBoolean(AUTO_SPEECH, autoSpeech).commit();
	}

	public static boolean isDiscloseMessageEnable(Context context) {
		// Defaults to true, so disclose messages stay on until the user turns them off.
		return prefs(context).getBoolean(DISCLOSE_ENABLE, true);
	}

	public static void setDiscloseMessageEnable(Context context, boolean enable) {
		prefs(context).edit().putBoolean(DISCLOSE_ENABLE, enable).commit();
	}

	/** 后台拉取爆料是否成功 */
	public static void setBgGetDiscloseSuccess(Context context, boolean success) {
		prefs(context).edit().putBoolean(DISCLOSE_BG_SUCCESS, success).commit();
	}

	public static boolean hasNewDiscloseMessage(Context context) {
		return prefs(context).getBoolean(DISCLOSE_NEW, false);
	}

	public static void setHasNewDiscloseMessage(Context context, boolean hasNew) {
		prefs(context).edit().putBoolean(DISCLOSE_NEW, hasNew).commit();
	}

	/** 阅读时总是加载图片：1是 0否；三种方式只有一种为1 */
	public static void setLoadPicWhenReadNews_always(Context context, int value) {
		setLoadType(context, LOAD_PIC_ALWAYS, value);
	}

	/** 不加载图片：1是 0否 */
	public static int getLoadImageType_noAlways(Context context) {
		return prefs(context).getInt(LOAD_PIC_NO, 0);
	}

	public static void setLoadImageType_noAlways(Context context, int value) {
		setLoadType(context, LOAD_PIC_NO, value);
	}

	/** 仅在Wi-Fi下加载图片：1是 0否 */
	public static int getLoadImageType_onlywifi(Context context) {
		return prefs(context).getInt(LOAD_PIC_WIFI, 0);
	}

	public static void setLoadImageType_onlywifi(Context context, int value) {
		setLoadType(context, LOAD_PIC_WIFI, value);
	}

	/** 选中一种加载方式时清除另外两种 */
	private static void setLoadType(Context context, String key, int value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Only choosing a mode (1) clears all three keys first. Writing 0 touches only its own
		// key, so all three can end at 0. For example, setLoadImageType_onlywifi(ctx, 1) leaves
		// always=0, no=0, wifi=1.
		if (value == 1) {
			// All puts go through one editor and one commit, so the three keys change together.
			editor.putInt(LOAD_PIC_ALWAYS, 0).putInt(LOAD_PIC_NO, 0).putInt(LOAD_PIC_WIFI, 0);
		}
		editor.putInt(key, value).commit();
	}
}
