/*
 * Shuts the app down when it is declared invalid and marks it valid again on revalid, through one
 * instance built when the class loads. invalid marks the app invalid and, on its first call only,
 * posts an alert to the main thread whose button calls processinvalid. processinvalid shows a
 * progress dialog and hands off to invalidHandler, which queues a background task on the shared
 * executor. That task wipes internal data, tells the registered callback, marks the app invalid,
 * cancels the dialog, toasts and calls exitApp. exitApp stops this package's services, cancels the
 * root activity, clears notifications and kills the process.
 */
package com.jh.common.appmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.application.DataCleanManager;
import com.jh.common.messagecenter.notification.SystemProgressDialog;
import com.jh.common.test.R;
import com.jh.common.update.AppValidSetting;
import com.jh.dialog.SystemAlertDialog;
import com.jh.exception.JHException;

import java.util.List;

public class AppManager {
	private static Activity rootActivity;
	
	/**
	 * Built during class loading, so AppSystem must already hold a context when AppManager is
	 * first used; otherwise context stays null until setContext is called.
	 */
	private static AppManager instance = new AppManager(AppSystem.getInstance().getContext());
	private Context context;
	private Handler handler;
	private ConcurrenceExcutor executor = ConcurrenceExcutor.getInstance();
	private IAppInvalid invalidHandler = new IAppInvalid(){

		@Override
		public void invalid(final Context context) {
			executor.clearall();
			executor.appendTask(new BaseTask(){

				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
				}

				@Override
				public void doTask() throws JHException {
					 DataCleanManager.cleanAllInternal(AppManager.this.context);
					if(callBackAppInvalid!=null)
						callBackAppInvalid.invalid(AppManager.this.context);
				}

				// Success and failure end alike: both mark the app invalid, cancel the dialog
				// opened by processinvalid, toast and call exitApp. Failure here means the data
				// cleanup or the callback threw.
				@Override
				public void fail(JHException e) {
					super.fail(e);
					new AppValidSetting(AppManager.this.context).invalidApp();
					if(dialog!=null)
						dialog.cancel();
					BaseToastV.getInstance(AppManager.this.context).showToastLong(AppManager.this.context.getString(R.string.invalid_message));
					exitApp(AppManager.this.context);
				}

				@Override
				public void success() {
					super.success();
					new AppValidSetting(AppManager.this.context).invalidApp();
					if(dialog!=null)
						dialog.cancel();
					exitApp(AppManager.this.context);
					BaseToastV.getInstance(AppManager.this.context).showToastLong(AppManager.this.context.getString(R.string.invalid_message));
				}
			});
		}

		@Override
		public void revalid(Context context) {
			
		}
	};
	/**
	 * Outside handler set by setInvalidHandler. It is told after the data cleanup on invalid and
	 * after the app is marked valid on revalid, and it is skipped when null.
	 */
	private IAppInvalid callBackAppInvalid;
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setInvalidHandler(final IAppInvalid invalidHandler){
		this.callBackAppInvalid = invalidHandler;
	}
	
	private AppManager(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}

	public static AppManager getInstance() {
		return instance;
	}

	private boolean invalidFlag = false;
	private SystemProgressDialog dialog;
	
	public void processinvalid(){
		dialog = SystemProgressDialog.showDialog(context, context.getString(R.string.closeapp_title), false);
		invalidHandler.invalid(context);
	}
	public void invalid(){
		JHApplication.UpdateFlag = 1;
		new AppValidSetting(context).invalidApp();
		// Checked again inside the lock so that two threads calling at once post only one alert.
		// Nothing in this class clears the flag, so later calls only set UpdateFlag and mark the
		// app invalid.
		if(!invalidFlag){
			synchronized (AppManager.class) {
				if(!invalidFlag){
					invalidFlag = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							SystemAlertDialog.showSystemDialog(AppManager.this.context, AppManager.this.context.getString(R.string.invalid_title), AppManager.this.context.getString(R.string.invalid_message), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									getInstance().processinvalid();
								}
							}, null, false);
						
					}});
				}
			}
		}
	}
	
	/**
	 * UpdateFlag becomes 2 here and 1 in invalid. The internal handler's revalid is empty, so the
	 * effect is marking the app valid and notifying the registered callback.
	 */
	public void revalid(){
		JHApplication.UpdateFlag = 2;
		invalidHandler.revalid(context);
		new AppValidSetting(context).revalidApp();
		if(callBackAppInvalid!=null)
			callBackAppInvalid.revalid(context);
	}
	

	/**
	 * killProcess comes last because nothing after it would run.
	 */
	public static void exitApp(Context context) {
		exitService(context);
		exitActivities();
		exitNotifies(context);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void exitService(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
		// Services past the first 200 the system reports are not stopped.
		int maxServices = 200;
		List<ActivityManager.RunningServiceInfo> runServiceList = activityManager.getRunningServices(maxServices);

		// stop every running service that belongs to this package
		for (ActivityManager.RunningServiceInfo info : runServiceList) {
			if(info.service != null && info.service.getPackageName().equalsIgnoreCase(context.getPackageName())) {
				Intent intent = new Intent();
				intent.setComponent(info.service);
				context.stopService(intent);
			}
		}
	}
	
	public static void setRootActivity(Activity rootActivity){
		AppManager.rootActivity = rootActivity;
	}

	public static void exitActivities() {
		// rootActivity must implement IRootCancel or the cast throws; with no root activity set,
		// nothing is cancelled.
		if(rootActivity != null) {
			((IRootCancel)rootActivity).cancel();
		}

		
	}

	public static void exitNotifies(Context context) {
		// Any failure is swallowed so that exitApp still reaches killProcess.
		try {
			NotificationManager notiManager = (NotificationManager)context.getSystemService("notification");
			notiManager.cancelAll();
		} catch (Exception e) {
		}

	}
}
