/*
 * Singleton wrapper over the "contactConfig" preferences file. It holds per-id flags, cached user
 * display data and the global notification settings. Flag keys are a fixed prefix plus an id, so
 * the "flag", "refresh" and "display" values for the same id are independent entries.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.persistence.file.PreferencesWrapper;

public class AdvertiseSetting extends PreferencesWrapper{

	private static AdvertiseSetting instance = null;
	private String NAME = "name";
	private String USER_ACCOUNT = "user_account";
	private String HEAD = "head";
	private String IS_NOTIFY_SOUND = "is_notify_sound";
	private String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
	
	private AdvertiseSetting(Context context) {
		super("contactConfig", context);
	}
	
	/**
	 * The first caller's context is kept and later contexts are ignored.
	 */
	public static AdvertiseSetting getInstance(Context context){
		if(instance == null){
			instance = new AdvertiseSetting(context);
		}
		
		return instance;
	}
	
	public boolean hasMessage(String id){
		// Unread flag for an id: newMessage sets it, readMessage clears it, and an id that was
		// never saved reads as false.
		return getBoolean("flag"+id, false);
	}
	
	public void newMessage(String id){
		saveBoolean("flag"+id, true);		
	}
	
	public void readMessage(String id){
		saveBoolean("flag"+id, false);
	}
	// 是否需要刷新
	public boolean shouldListRefresh(String id){
		// The refresh and display flags follow the same rule: set and cleared per id, false until
		// saved.
		return getBoolean("refresh"+id, false);
	}
	// 设置需要刷新
	public void setListRefresh(String id){
		saveBoolean("refresh"+id, true);
	}
	//取消 刷新
	public void clearListRefresh(String id){
		saveBoolean("refresh"+id, false);
	}
	
	// 设置好友列表item值
	public void setDisplayAdviewsItem(String id, boolean tag){
		saveBoolean("display"+id, tag);
	}
	// 读取好友列表item值
	public boolean getDisplayAdviewsItem(String id){
		return getBoolean("display"+id, false);
	}
	
	/**
	 * 保存用户头像
	 */
	public void setUserHead(String userId, String userHead) {
		// Head, name and account are stored per user under their key prefix plus the user id; the
		// getters return an empty string when nothing was saved.
		saveString(HEAD + userId, userHead);
	}
	
	/**
	 * 获取保存的用户头像
	 */
	public String getUserHead(String userId) {
		return  getString(HEAD + userId, "");
	}
	
	/**
	 * 保存用户名称
	 */
	public void setUserName(String userId, String userName) {
		saveString(NAME + userId, userName);
	}
	
	/**
	 * 获取保存的用户名称
	 */
	public String getUserName(String userId) {
		return  getString(NAME + userId, "");
	}
	
	
	/**
	 * 保存用户帐号（只保留前4位，其余以***代替）
	 */
	public void setUserAccount(String userId, String userAccount) {
		String acc = userAccount;
		// A null or empty account is stored unchanged; otherwise at most the first four characters
		// are kept, e.g. "13812345678" becomes "1381***" and "ab" becomes "ab***".
		if(!TextUtils.isEmpty(userAccount)){
			acc = userAccount.substring(0,Math.min(4, userAccount.length()))+"***";
		}
		saveString(USER_ACCOUNT + userId, acc);
	}
	
	/**
	 * 获取保存的用户帐号
	 */
	public String getUserAccount(String userId) {
		return  getString(USER_ACCOUNT + userId, "");
	}
	
	/**
	 * 是否开启通知声音
	 * 
	 * @param isNotifySound
	 */
	public void setIsNotifySound(boolean isNotifySound){
		saveBoolean(IS_NOTIFY_SOUND, isNotifySound);
	}
	
	/**
	 * 是否开启通知声音
	 */
	public boolean isNotifySound(){
		// Sound and vibration use single global keys and read as enabled until they are explicitly
		// turned off.
		return getBoolean(IS_NOTIFY_SOUND,true);
	}
	
	/**
	 * 是否开启通知振动
	 * 
	 * @param isNotifyVibrate
	 */
	public void setIsNotifyVibrate(boolean isNotifyVibrate){
		saveBoolean(IS_NOTIFY_VIBRATE, isNotifyVibrate);
	}
	
	public boolean isNotifyVibrate(){
		return getBoolean(IS_NOTIFY_VIBRATE,true);
	}
}
