/*
 * Sets up the app process and turns pushed messages into news, column and disclosure updates.
 * onCreate registers two local receivers for the same login action and configures the image loader
 * and HTTP client. It then starts a background thread that wires the message center and registers
 * one DefaultMessageHandler. That handler parses each message, dispatches by appType to the
 * INewsArrive, IPartArrive and IDisclosedArrive callbacks that screens set through setters, posts
 * notifications, and stores the message. Static state shared with the rest of the app includes the
 * instance, a lazily loaded User, a cached thread pool recreated on demand, and lazily read
 * default id and name.
 */
package com.jh.news.com.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.market.callback.PushMessageHandler;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.message.AppMessage;
import com.jh.news.com.preferences.NewsPreferences;
import com.jh.news.com.receiver.LogoutReceiver;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.disclose.controller.GetDiscloseInfoTask;
import com.jh.news.disclose.controller.IGetDisclosedInfoResult;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.db.ColumnDBHelper;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.IPartArrive;
import com.jh.news.news.model.NewsMessage;
import com.jh.news.start.activity.IFaceTheme;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.message.GoldMessageHandler;
import com.pelmedor.gold.receive.ClearGoldNotifcationReceiver;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * mInstance is assigned in onCreate, so getInstance normally returns the framework-created
 * application; the listener fields below are plain references read from the message-handler
 * thread.
 */
public class NewsApplication extends PublicApplication{
	
	private boolean mBKeyRight = true;


	
	public static boolean isInitActivityStart;// 广播接收的页面是否启动
	
	/**
	 * Receives hasNews(firstPartId, partId) for appType 1 messages; while null, those messages
	 * still set the "new" preference and may still post notifications.
	 */
	private INewsArrive callback;
	
	/**
	 * Receives the raw, unparsed message content for appType 2 messages.
	 */
	private IPartArrive partArrive;
	private List<String> words;
	/**
	 * Told about a new disclosure title only when the app is in the foreground.
	 */
	private IDisclosedArrive disclosedCallback;
	private IFaceTheme faceTheme;
	/**
	 * Kept so onTerminate unregisters the same instance; it stays null until the background thread
	 * in onCreate creates it, or if initMessageCenter throws earlier.
	 */
	private DefaultMessageHandler messageHandler;
	private static NewsApplication mInstance = null;
	public void setfaceTheme(IFaceTheme faceTheme){
		this.faceTheme = faceTheme;
	}
	/**
	 * Forwards the theme type to the registered IFaceTheme and does nothing while none is set.
	 */
	public void notifyThemeChanged(int type){
		if(null!=faceTheme){
			faceTheme.faceChange(type);
		}
	}
	
	/**
	 * Loaded from preferences by getUser_2 on first use and replaced by setUser.
	 */
	private static User mUser;
	
	private IAddResult newsAddResult;

	private static final String STRKEY = "";
	private static final int TYPE = 1;
	/**
	 * Shared cached pool; getmThreadPool swaps in a new one whenever this is null, shut down or
	 * terminated.
	 */
	private static ExecutorService mThreadPool;
	
	private  boolean exceptionLoad = false;
	
	/**
	 * These flags start false, and nothing in this class changes them.
	 */
	public static boolean isFirstPartsSuccess = false;
	public static boolean finish_firstParts = false;
	
	public static boolean isSecondPartsSuccess = false;
	public static boolean finish_secondParts = false;

	
	@Override
	public void onCreate() {
		// Set before super.onCreate() so the setting is already in place when the parent's
		// onCreate runs.
		super.setAutoUpdate(false);
		super.onCreate();
		// Assigned before anything else that may call getInstance, including the message-center
		// thread started below.
		mInstance = this;
		
         // 广播接收者:重新登录的状态
        LogoutReceiver lr = new LogoutReceiver(this);
 		// Both receivers below listen on the same local action, so one login broadcast reaches
 		// both LogoutReceiver and ClearGoldNotifcationReceiver.
 		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
 		IntentFilter intentFilter = new IntentFilter();  
 		intentFilter.addAction("com.jh.login.broadcast");
 		lbm.registerReceiver(lr, intentFilter);
 		AppSystem.getInstance().setContext(this);
         
         // 广播接收者:登录或重新登录之后 领取活动金币通知信息
         IntentFilter toGoldActivity = new IntentFilter();  
         toGoldActivity.addAction("com.jh.login.broadcast");
         lbm.registerReceiver(new ClearGoldNotifcationReceiver(), toGoldActivity);
         	
 		//初始化消息中心
 		new Thread(){
			@Override
			public void run() {
				initMessageCenter();
				ILoginService.getIntance().getLoginUserId();
			};
		}.start();
		// 平台分享
		ShareAppIdServiceFromServer.getShareAppId(this);
		initImageLoader(this);
		// Global HTTP settings for every JHHttpClient: 2 retries and 40000 for both the connect
		// and the read timeout.
		JHHttpClient.setGlobalRetryTimes(2);
		JHHttpClient.setGlobalConnectTimeout(40000);
		JHHttpClient.setGlobalReadTimeout(40000);
	}
	
	/**
	 * Logged in with a cached userId: reports it at once; with an empty userId: queries it and
	 * reports through GetUserInfo when the query runs it; not logged in: opens LoginActivity and
	 * never calls the callback.
	 */
	@Override

	public void getUserInfo(IUserInfo callback) {

		if (ILoginService.getIntance().isUserLogin()) {

			User user = getUser_2();
			String userId = user.getReturnUserDTO().getUserId();

			//如果登录状态会没用  如果有了 没必要在在此线程中获取

			if (userId == null || userId.equals("")) {
				user.queryData(this, new GetUserInfo(callback));
			} else {
				ReturnUserDTO userDto = user.getReturnUserDTO();
				if (callback != null) {
					callback.userInfo(userDto.getUserId(), userDto.getUserName(),
							userDto.getPhoto());
				}
			}

		} else {

			Intent intent = new Intent(this, LoginActivity.class);

			// Required because the activity is started from the application context, which has no
			// task of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
		}

	}
	
	@Override
	public void onTerminate() {
		// getmThreadPool creates a pool if none exists, so this call always has a pool to shut
		// down.
		getmThreadPool().shutdownNow();
		ColumnDBHelper.getInstance().shutdown();
		if (messageHandler != null) {
			MessageClient.getInstance().unregeditHandler(this, messageHandler);
		}
		MessageHandlerUtil.getInstance().unregisterHandler(this);
		PushMessageHandler.getInstance().unregisterPushMessage(this);
		super.onTerminate();
	}
	
	/**
	 * Not synchronized; the first call reads preferences through getInstance's context and later
	 * calls return the cached object.
	 */
	public static User getUser_2(){
		if(null==mUser){
			mUser = User.getUserPreferences(NewsApplication.getInstance().getApplicationContext());
		}
		return mUser;
	}
	
	public static void setUser(User userInfo){
		mUser = userInfo;
	}
	
	
	/**
	 * 获得单例
	 * @return
	 */
	public static NewsApplication getInstance(){
		if(null==mInstance)
			mInstance = new NewsApplication();
		return mInstance;
	}
			
	/**
	 * @param bKeyRight
	 *            the bKeyRight to set
	 */
	public void setKeyRight(boolean bKeyRight) {
		mBKeyRight = bKeyRight;
	}
	
	/**
	 * 获取线程池，为空或已关闭时重新创建
	 * @return ExecutorService
	 */
	public static ExecutorService getmThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool(); 
		} else if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
			mThreadPool = Executors.newCachedThreadPool();
		}
		return mThreadPool;
	}
	
	
	/**
	 * 线程池是否可用
	 * @return boolean
	 */
	public static boolean isThreadOk() {
		// Each getmThreadPool call first replaces a dead pool, so this reports on the pool after
		// that replacement.
		return !getmThreadPool().isShutdown() && !getmThreadPool().isTerminated();
	}
	
		 
	/** 
	 * 关闭线程池
	 */
	public static void shutdown(){
		// Nulling the field makes the next getmThreadPool call build a fresh pool instead of
		// returning the stopped one.
		if (mThreadPool != null) {
			try {
				mThreadPool.shutdownNow();
				mThreadPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	 
	/**
	 * Handed to User.queryData; run re-reads the cached user and calls back only when the userId
	 * is now non-empty, so an empty result produces no callback.
	 */
	private class GetUserInfo implements Runnable{

		private IUserInfo callback;
		
		public GetUserInfo(IUserInfo callback) {
			this.callback = callback;
		}
		
		@Override
		public void run() {
			User user = NewsApplication.getUser_2();
			NewsApplication.getInstance();
			NewsApplication.setUser(user);
			if (user.getReturnUserDTO().getUserId()!=null && !user.getReturnUserDTO().getUserId().equals("")) {
				ReturnUserDTO userDto = user.getReturnUserDTO();
				if (callback!=null) {
					callback.userInfo(userDto.getUserId(),userDto.getUserName(),userDto.getPhoto());
				}
			}
			
		}
	}
 
	public List<String> getWords() {
		return words;
	}
	public void setWords(List<String> words) {
		this.words = words;
	}

	public IPartArrive getPartArrive() {
		return partArrive;
	}
	public void setPartArrive(IPartArrive partArrive) {
		this.partArrive = partArrive;
	}

	public INewsArrive getCallback() {
		return callback;
	}
	public void setCallback(INewsArrive callback) {
		this.callback = callback;
	}
	 
	/**
	 * 初始化消息中心
	 */
	private void initMessageCenter() {
		try {
			AppSystem.getInstance().setContext(getApplicationContext());
			ContactDetailActivity.marketMainActivity = MarketMainActivity.class;
			NotificationUtilAdviews.marketMainActivity = MarketMainActivity.class;
			MarketMainActivity.userAppClass = HomePaperActivity.class;
			PushMessageHandler.getInstance().registerPushMessage(this);
			ContactDetailHelper.getInstance(this).updateAllState();
			NotificationUtilAdviews.getInstance().setNotificationIcon(R.drawable.icon);
			MessageHandlerUtil.getInstance().registerHandler(this);
			// Looked up once and captured by the handler, which inserts into it for every message.
			final NewsMessageDBHelper newsMessageDBHelper = NewsMessageDBHelper.getInstance(getInstance().getApplicationContext());
			// 消息处理
			 messageHandler = new DefaultMessageHandler() {
					@Override
					public void handleMessage(MessagePacket messagePacket) {
						// A null packet or message list is dropped before even the gold handler
						// sees it.
						if (messagePacket == null || messagePacket.getMessages() == null){
							return;
						}
						
						// The gold handler receives the whole packet before any per-message
						// parsing.
						GoldMessageHandler goHandler = new GoldMessageHandler();
						goHandler.handleMessage(messagePacket);
						
						for (JHMessage msg : messagePacket.getMessages()) {
							
							try {
								// Content is JSON mapped to AppMessage; a JHException skips
								// dispatch, but the catch sits inside the loop, so the message is
								// still saved below.
								AppMessage newNotify = GsonUtil.parseMessage(msg.getContent(), AppMessage.class);
								// Notification
								if (newNotify.getAppType() == 1) {
									if (isRunningForeground(getApplicationContext())) {
										
									}
									if (callback != null) {
										callback.hasNews(newNotify.getFirstPartId(), newNotify.getPartId());
									}
									NewsPreferences.getInstance().setNew();
									
									boolean isShow = newNotify.isIsShow();
		
									// 通知是否接受，是否显示
									if (MesReceiveControlPre.getInstance(getApplicationContext()).isPushMessageEnable() 
											&& MesReceiveControlPre.getInstance(getApplicationContext()).isInNotificationTime()
											&& isShow) {
										Intent intent;
										// newsType 1 opens the atlas screen; any other value opens
										// the article screen with "fromNote" as its source, and
										// the two branches pass 17 and 18 respectively.
										if (newNotify.getNewsType() == 1) {
											intent = AtlasContentActivity.getIntent(NewsApplication.this , newNotify.getBizId(),
													newNotify.getTitle(), newNotify.getPartId());
											
											String strMsg = getApplicationContext().getString(R.string.have_a_newst_news);
											NotifyManager.getManager().notifyMessageToActivity(strMsg,
													R.drawable.icon, newNotify.getTitle(), strMsg, intent,
													17, 11232,null);
											
										}else {
											intent = NewsContentActivity.getIntent(NewsApplication.this , newNotify.getBizId(),
													newNotify.getPartName(), "fromNote", newNotify.getTitle(), newNotify.getPartId());
											
											String strMsg = getApplicationContext().getString(R.string.have_a_newst_news);
											NotifyManager.getManager().notifyMessageToActivity(strMsg,
													R.drawable.icon, newNotify.getTitle(), strMsg, intent,
													18, 11232,null);
											
										}
									}
								}else if (newNotify.getAppType() == 2) {
									
									if(partArrive != null){
										partArrive.hasPart(msg.getContent());
									}
									
								} else if(newNotify.getAppType() == 3) { //爆料消息处理
									
									ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

									// 获得当前运行的activity；没有任务时最上面没有activity
									List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
									String activityName = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
									if (!activityName.contains("NewsDisclosedActivity")) {
										
										//拉取消息
										RevelationDBHelper.getInstance().getLastDisclose(ContextDTO.getCurrentUserId(),new QueryCallBack<DisclosedInfoDTO>(){
											@Override
											public void finish(Object result) {
												DisclosedInfoDTO discloseDto = this.getData();
												if(discloseDto == null){//请求最近20条
													
													ConcurrenceExcutor.getInstance().appendTask(new GetDiscloseInfoTask(null, 20,0,new IGetDisclosedInfoResult(){
														@Override
														public void success(final List<DisclosedInfoDTO> disclosedInfoList) {
															// Records success for the background fetch; fail
															// records false, so the flag reflects the latest
															// attempt.
															UserSettingHelper.setBgGetDiscloseSuccess(mInstance, true);	
															for (final DisclosedInfoDTO info : disclosedInfoList) {
																//缓存到数据库
																RevelationDBHelper.getInstance().contain(info, new QueryCallBack<Boolean>(){
																	@Override
																	public void finish(Object result) {
																		boolean contain = this.getData();
																			if(contain){
																				RevelationDBHelper.getInstance().update(info);
																			}else{
																				RevelationDBHelper.getInstance().insert(info);
																			}
																	}
																});
															}
														}
														@Override
														public void fail() {//请求失败，设置状态
															UserSettingHelper.setBgGetDiscloseSuccess(mInstance, false);		
														}
													}));
												}else{
													
													// Same upsert as above, but the request starts from
													// the stored disclosure's createDate.
													ConcurrenceExcutor.getInstance().appendTask(new GetDiscloseInfoTask(discloseDto.getCreateDate(), 20,0,new IGetDisclosedInfoResult(){
														@Override
														public void success(final List<DisclosedInfoDTO> disclosedInfoList) {
															UserSettingHelper.setBgGetDiscloseSuccess(mInstance, true);	
															for (final DisclosedInfoDTO info : disclosedInfoList) {
																//缓存到数据库
																RevelationDBHelper.getInstance().contain(info, new QueryCallBack<Boolean>(){
																	@Override
																	public void finish(Object result) {
																		boolean contain = this.getData();
																			if(contain){
																				RevelationDBHelper.getInstance().update(info);
																			}else{
																				RevelationDBHelper.getInstance().insert(info);
																			}
																	}
																});
															}
														}
														@Override
														public void fail() {//请求失败，设置状态
															UserSettingHelper.setBgGetDiscloseSuccess(mInstance, false);		
														}
													}));
												}
											}
										});
										
									}
									// Notifies only when disclosure messages are enabled, the time
									// is inside the notification window and the app is not in the
									// foreground; title and text are the same string built around
									// baoliao.
									if (UserSettingHelper.isDiscloseMessageEnable(getApplicationContext()) 
											&& MesReceiveControlPre.getInstance(getApplicationContext()).isInNotificationTime() 
											&& !isRunningForeground(getApplicationContext())) {//后台发出通知
										String contentText = getApplicationContext().getResources().getString(R.string.have) + 
																baoliao +
																getApplicationContext().getResources().getString(R.string.reply_message);
										String title = getApplicationContext().getResources().getString(R.string.have) + 
												baoliao +
												getApplicationContext().getResources().getString(R.string.reply_message);

										Intent intent = new Intent(getApplicationContext(), NewsDisclosedActivity.class);
										int id = 11233;
										NotifyManager.getManager().notifyMessageToActivity(contentText,R.drawable.icon,title,contentText,intent, 275,id,null);
									} 
									//第三级目录是否有新的回复 显示 New 标记

									UserSettingHelper.setHasNewDiscloseMessage(getApplicationContext(), true);
									// The foreground callback complements the background
									// notification above, so the user is told one way or the other
									// when a callback is set.
									if (isRunningForeground(getApplicationContext()) && disclosedCallback!=null) {//前台
										disclosedCallback.hasNewDisclosed(newNotify.getTitle());
									}
								}
							} catch (JHException e) {
								e.printStackTrace();
							}
							// Save to DB
							NewsMessage newMsg = new NewsMessage(msg);
							newsMessageDBHelper.insert(newMsg);
							NewsMessageDBHelper.setUserPreferences(NewsApplication.getInstance(), 1);
						}

					}
				};
				MessageClient.getInstance().regeditHandler(this, messageHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean isExceptionLoad() {
		return exceptionLoad;
	}
	public void setExceptionLoad(boolean exceptionLoad) {
		this.exceptionLoad = exceptionLoad;
	}
	
	/**
	 * Only WIFI_STATE_ENABLED counts; an enabled radio does not mean a network is connected.
	 */
	public boolean hasWifi(){
		boolean res = false;
		WifiManager mWifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        switch (mWifiMng.getWifiState()) {
        case WifiManager.WIFI_STATE_ENABLED:
            res = true;
            break;
        case WifiManager.WIFI_STATE_DISABLING:
        case WifiManager.WIFI_STATE_DISABLED:
        case WifiManager.WIFI_STATE_ENABLING:
        case WifiManager.WIFI_STATE_UNKNOWN:
        default:
        	res = false;
            break;
        }
        return res;
	}
	
	
	/**
	 * Caches the assets value once non-empty; an empty or missing value is not cached, so each
	 * call reads appId.xml again and returns null.
	 */
	public static String getDefaultNewsId(){
		if(TextUtils.isEmpty(defaultNewsId)){
			//从assets 获取
			String Id = AppSystem.getInstance().readXMLFromAssets("appId.xml", "appId");
			if(TextUtils.isEmpty(Id)){
				return null;
			}else{
				defaultNewsId = Id;
				return defaultNewsId;
			}
		}
		return defaultNewsId;
	}
	/**
	 * Same caching rule as getDefaultNewsId, using the app name from AppSystem.
	 */
	public static String getDefaultNewspaperName(){
		if(TextUtils.isEmpty(defaultNewsName)){
			String name = AppSystem.getInstance().getAPPName();
			if(TextUtils.isEmpty(name)){
				return null;
			}else{
				defaultNewsName = name;
				return defaultNewsName;
			}
		}
		return defaultNewsName;
	}
	
	public static boolean existDefaultNewsId(){
		if(getDefaultNewsId()==null){
			return false;
		}else{
			return true;
		}
	}
	
	
	private static String defaultNewsId;
	
	private static String defaultNewsName;
		
	public IDisclosedArrive getDisclosedCallback() {
		return disclosedCallback;
	}
	public void setDisclosedCallback(IDisclosedArrive disclosedCallback) {
		this.disclosedCallback = disclosedCallback;
	}
	
	public boolean isRunningForeground(Context context)
	{
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the package of the top task is compared, so the app counts as foreground only while
	    // one of its own activities is on top; with no task at all it is not in the foreground.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (tasks.isEmpty()) {
	     return false;
	    }
	    ComponentName cn = tasks.get(0).topActivity;
	    String currentPackageName = cn.getPackageName();
	    if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName()))
	    {
	     return true;
	    }
	    return false;
	}
	
	//为true时不再启动首页
	private boolean showHomePaper = false;
	  public void showHome(){
		  showHomePaper = true;
	   }
	  
	  public void cancelHome(){
		  showHomePaper = false;
	   }
	
	@Override
	public void notifyActivityCancel() {
		if(!showHomePaper){
			Intent action = new Intent();
			 // CLEAR_TOP brings an existing HomePaperActivity forward by closing activities above
			 // it; NEW_TASK is needed when starting from the application context.
			 action.setClass(this, HomePaperActivity.class);        
		        action.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP     
		                | Intent.FLAG_ACTIVITY_NEW_TASK);    
		        startActivity(action);
		}
	}
	
	/**
	* @Title: initImageLoader 
	* @Description:初始化异步加载
	* @param context
	 */
	public static void initImageLoader(Context context) {
		// Thread priority is NORM_PRIORITY - 2, i.e. 3; memory keeps one size per image, disk
		// cache files are named by MD5, and LIFO loads the most recent requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	public IAddResult getNewsAddResult() {
		return newsAddResult;
	}
	public void setNewsAddResult(IAddResult newsAddResult) {
		this.newsAddResult = newsAddResult;
	}
	/**
	 * Reads and writes the same newsAddResult field as getNewsAddResult, so setting either
	 * replaces the listener for both.
	 */
	public IAddResult getFristPartNewsAddResult() {
		return newsAddResult;
	}
	public void setFristPartNewsAddResult(IAddResult newsAddResult) {
		this.newsAddResult = newsAddResult;
	}
	
	/**
	 * Inserted between the two string resources in the disclosure notification text; this class
	 * never assigns it.
	 */
	public static String baoliao;
}
