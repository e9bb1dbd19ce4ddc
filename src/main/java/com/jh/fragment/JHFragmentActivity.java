/*
 * Base fragment activity that ties three helpers to the lifecycle: a CollectUtil that records
 * behaviour, a CancelProcessor that checks incoming intents, and a DialogProcessor that every
 * dialog call delegates to. onCreate creates all three, so the dialog, loading and cancel methods
 * depend on it having run. onStop stamps stopTime and onResume hands it to the collector, then
 * starts a forced update when the application's stored update response succeeded and its update
 * flag equals the force value. When the collector calls registerListener, each location fix
 * becomes a behaviour record saved to the collection database while user data collection is
 * enabled.
 */
package com.jh.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.appmanager.CancelProcessor;
import com.jh.common.appmanager.IRootCancel;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourLocationDTONew;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.CollectUtil;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.location.JHLocationService;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.login.ILoginService;
import com.jh.common.update.ForceUpdate;
import com.jh.dialog.DialogProcessor;
import com.jh.dialog.IDialog;
import com.jh.style.ThemeSetting;

public class JHFragmentActivity extends FragmentActivity implements IDialog, IRootCancel, CollectUtil.IRegisterLocationListener {
	/**
	 * Starts at construction, so the first onResume after onCreate still passes a valid time; each
	 * onStop overwrites it.
	 */
	private long stopTime = System.currentTimeMillis();
	private CollectUtil collectUtil;
	private CancelProcessor processor;
	private DialogProcessor mDialogProcessor;

	/**
	 * 弹出dialog
	 * 
	 * @param loadingString
	 */
	public void showLoading(String loadingString) {
		mDialogProcessor.showLoading(loadingString);
	};

	public void hideLoading() {
		mDialogProcessor.hideLoading();
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The DialogProcessor gets the first chance; a null result means it does not build this
		// id, so the framework default for the id is used.
		Dialog dialog = mDialogProcessor.onCreateDialog(id, args);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		mDialogProcessor.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onDestroy() {
		mDialogProcessor.destory();
		// collectUtil is only null here if onCreate never reached its assignment.
		if (collectUtil != null) {
			collectUtil.endRecord();
		}
		Log.v("onDestroy",
				"App2Activity--22-->onSaveInstanceState()...." + " /n getTaskId() == " + getTaskId() + "   isTaskRoot() == "
						+ isTaskRoot());
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to an already running instance go through the same CancelProcessor
		// check as the launch intent in onCreate.
		if (processor.process(intent)) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme and collection are set up before super.onCreate, so the theme is applied before
		// the base class creates the window or restores fragments.
		ThemeSetting.setTheme(this);
		collectUtil = CollectUtil.newInstanceFromActivity(this);
		collectUtil.setListener(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);
		Log.v("onCreate",
				"App2Activity--22-->onSaveInstanceState()...." + " /n getTaskId() == " + getTaskId() + "   isTaskRoot() == "
						+ isTaskRoot());
		// Both processors are created after super.onCreate; any dialog or cancel call routed here
		// before this point would find them unset.
		processor = new CancelProcessor(this);
		mDialogProcessor = new DialogProcessor(this);
		if (processor.process(getIntent())) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the time of the last onStop, or the construction time if the activity has not
		// stopped yet.
		collectUtil.resetRecord(stopTime);
		// 检测App是否需要强制升级，并且通知强制升级事件
		if (JHApplication.UpdateResponse != null && JHApplication.UpdateResponse.isIsSuccess()
				&& JHApplication.UpdateFlag == JHApplication.ForceUpdate) {
			// This runs on every resume while the flag stays at the force value, so each return to
			// the screen issues the forced update again.
			ForceUpdate.getInstance().forceUpdate(JHApplication.UpdateResponse);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Read by the next onResume.
		stopTime = System.currentTimeMillis();
	}

	@Override
	public void cancel() {
		processor.cancel();
	}

	public void showDialog(int dialogCode, String title, String message, DialogInterface.OnClickListener oklistener) {
		mDialogProcessor.showDialog(dialogCode, title, message, oklistener);
	}

	public void dismissDialog1(int id) {
		mDialogProcessor.dismissDialog1(id);
	}

	@Override
	public void registerListener() {
		JHLocationService.startLocationService(this, new LocationService.ISaveLocation() {
			@Override
			public void saveLocationInfo(LocationInfo location) {
				// The setting is checked for each fix rather than once at registration, so turning
				// collection off affects later fixes.
				if (CollectConfig.isUserDataCollectionEnabled()) {
					BehaviourLocationDTONew locationInfo = new BehaviourLocationDTONew();
					locationInfo.setLatitude(String.valueOf(location.getLatitude()));
					locationInfo.setLongitude(String.valueOf(location.getLongitude()));
					locationInfo.setLocalTime(location.getTime());
					locationInfo.setProvider(String.valueOf(location.getProvider()));
					locationInfo.setRange(location.getRange());
					locationInfo.setSessionId(CollectConfig.getInstanceId());
					locationInfo.setUserId(ContextDTO.getCurrentUserId());
					locationInfo.setVelocity(location.getVelocity());
					locationInfo.setAppId(AppSystem.getInstance().getAppId());
					locationInfo.setAccountId(ILoginService.getIntance().getAccount());
					locationInfo.setInstallSource(AppSystem.getInstance().getAppSource());
					locationInfo.setAppVersion(AppSystem.getInstance().getVersionCode());
					// Uses the first address, or an empty string when the list is null or empty.
					locationInfo.setLocationInfoDescription(location.getAddresses() != null && location.getAddresses().size() > 0 ? location
							.getAddresses().get(0) : "");

					// JHFragmentActivity.this is needed because plain this here is the anonymous
					// callback, not a Context.
					DBCollectOperation.getInstance(JHFragmentActivity.this).saveLocationInfo(locationInfo);
				}
			}
		});
	}
}
