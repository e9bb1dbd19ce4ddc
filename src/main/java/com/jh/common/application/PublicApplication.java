/*
 * Sets up app-wide services when the process starts and keeps references to a root activity and a
 * current activity. onCreate initialises notifications, gives AppSystem the application context,
 * builds a feedback callback, and installs a session-invalid handler on JHHttpClient. It then
 * calls the parent onCreate and only after that hands the callback to SocketApi. When a session is
 * reported invalid, a logged-in user is logged in again in the background with the stored account
 * and password. An anonymous user instead has the saved anonymous credentials cleared and a fresh
 * anonymous login.
 */
package com.jh.common.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 应用程序初始化
 */

public class PublicApplication extends JHApplication {
	private static PublicApplication mInstance = null;
	

	private Activity activity;
	protected Activity currentActivity;
	
	/**
	 * Held for callers through isDealBack and setDealBack; nothing in this class reads it.
	 */
	private boolean dealBack = false;
	@Override
	public void onCreate(){
		//初始化通知
		NotifyManager.getManager().init(this);
		
		AppSystem.getInstance().setContext(getApplicationContext());
		// Forwards advertisement notices from the message center to FeedBackActivityNew; it is
		// registered with SocketApi only after super.onCreate, at the end of this method.
		callback = new IFeedbackCallback(){
			@Override
			public void hasAdvertisement(Context mContext,String id,String type) {
			 FeedBackActivityNew.sendNotifcation(mContext, id, type);
			}
		};
	
		JHHttpClient.setSessionHandler(new JHHttpClient.SessionInvalideHandler(){
			@Override
			public void process() {
				if(ILoginService.getIntance().isUserLogin()){//登陆过
					ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
					BaseTask task = new BaseTask(){
						@Override
						public void doTask() throws JHException {
							// The login tag is cleared before the re-login and set back to true
							// only in success, so a failed or still-running re-login leaves it
							// false.
							SharedPreferencesUtil.getInstance().saveLoginTag(false);
							ILoginService.getIntance().login(getApplicationContext(),
									ILoginService.getIntance().getAccount(),ILoginService.getIntance().getPassword());
						}

						@Override
						public void success() {
							SharedPreferencesUtil.getInstance().saveLoginTag(true);
							// If the account that just logged in is the stored anonymous user, the
							// saved anonymous account, password and user id are all cleared.
							if(ILoginService.getIntance().getLoginUserId().equals(SharedPreferencesUtil.getInstance().getAnonymousUserId())) {
								SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
								SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
							
								SharedPreferencesUtil.getInstance().saveAnonymousUserId("");
							}
							super.success();
						}

						@Override
						public void fail(String errorMessage) {
							// Any failure of the background re-login is reported as the account
							// having logged in elsewhere.
							BaseToastV.getInstance(PublicApplication.this).showToastShort(getString(R.string.your_account_login_somewhere_else));
							SharedPreferencesUtil.getInstance().saveLoginTag(false);
							super.fail(errorMessage);
						}
					};
					excutor.addTask(task);
				}else{
					//无登陆
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
					ILoginService.getIntance().reAnonymousLogin(PublicApplication.this);
				}
			}
		});
		super.onCreate();
		sendFeedbackCallback(callback);
	}

	IFeedbackCallback callback;
	class ExitException extends JHException{
		Exception exception;
	}
	/**
	 * Saves each uncaught exception's stack-trace text through DBCollectOperation. For an
	 * ExitException it also finishes the root activity, so setRootActivity must have been called
	 * first, and then ends the process.
	 */
	class CrashHandler implements Thread.UncaughtExceptionHandler{

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			ex.printStackTrace(ps);
			DBCollectOperation.getInstance(getApplicationContext()).saveLoginInfo(ILoginService.getIntance().getErrorDto(new String(baos.toByteArray())));
			if(ex instanceof ExitException){
				activity.finish();
				System.exit(0);
			}
		}
		
	}
	
	public void getUserInfo(IUserInfo callback){
		
	}
	
	
	public void  sendFeedbackCallback(IFeedbackCallback callback){
		SocketApi.getInstance(PublicApplication.this).setFeedBackCallBack(callback);
	}

	public void setRootActivity(Activity activity){
		this.activity = activity;
	}
	public boolean isDealBack() {
		return dealBack;
	}

	public void setDealBack(boolean dealBack) {
		this.dealBack = dealBack;
	}
	
	public Activity getActivity(){
		return activity;
	}
	/**
	 * Relaunches the root activity's own class with FLAG_ACTIVITY_CLEAR_TOP, then finishes the
	 * current root instance; it does nothing if no root activity is set.
	 */
	public void makeExitException() {
		if(activity!=null){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, activity.getClass());
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public void notifyActivityCancel() {
	}
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
