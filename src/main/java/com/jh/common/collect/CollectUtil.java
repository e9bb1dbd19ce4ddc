package com.jh.common.collect;

import android.app.Activity;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;

/**
 * 记录一个界面的访问：从beginRecord到离开界面为一次访问，保存到采集数据库
 */
public class CollectUtil {

	/**
	 * 采集开启时由CollectUtil调用，开始记录位置
	 */
	public interface IRegisterLocationListener {
		void registerListener();
	}

	private Activity activity;
	private IRegisterLocationListener listener;
	private long beginTime;

	private CollectUtil(Activity activity) {
		this.activity = activity;
	}

	public static CollectUtil newInstanceFromActivity(Activity activity) {
		return new CollectUtil(activity);
	}

	public void setListener(IRegisterLocationListener listener) {
		this.listener = listener;
	}

	public void beginRecord() {
		beginTime = System.currentTimeMillis();
		// The listener is registered only while collection is on, and this is checked on every
		// beginRecord.
		if (listener != null && CollectConfig.isUserDataCollectionEnabled()) {
			listener.registerListener();
		}
	}

	/**
	 * 界面在stopTime离开过时，结束那次访问并开始新的一次
	 */
	public void resetRecord(long stopTime) {
		// A stop time not later than the current begin belongs to a visit already recorded, so it
		// is ignored.
		if (stopTime > beginTime) {
			record(stopTime);
			beginTime = System.currentTimeMillis();
		}
	}

	public void endRecord() {
		// If beginRecord was never called, BeginTime is saved as 0.
		record(System.currentTimeMillis());
	}

	private void record(long endTime) {
		PageRecord page = new PageRecord();
		page.PageName = activity.getClass().getName();
		page.AppId = AppSystem.getInstance().getAppId();
		page.SessionId = CollectConfig.getInstanceId();
		page.UserId = ContextDTO.getCurrentUserId();
		page.BeginTime = beginTime;
		page.EndTime = endTime;
		// getInstance keeps only the application context, so the activity is not held.
		DBCollectOperation.getInstance(activity).savePageInfo(page);
	}

	/**
	 * The field names become the keys of the saved JSON.
	 */
	private static class PageRecord {
		String PageName;
		String AppId;
		String SessionId;
		String UserId;
		long BeginTime;
		long EndTime;
	}
}
