/*
 * Runs the app's splash screen: it shows a cached start-page image or a default background, plays
 * an ad in the ad view, and counts down one tick per second before opening HomePaperActivity and
 * finishing itself. At creation it also prefetches the first-level column list and the first
 * column's page content, storing them and setting NewsApplication flags and callbacks as each
 * request ends. A background request fetches the theme style and the start-image URL. A changed
 * URL is downloaded and recorded in shared preferences, so the new image is read on a later
 * launch. hasFinish, set in onDestroy, stops the countdown and ad callbacks, while a click on the
 * ad sets interuptClick, which holds the countdown at zero until onResume clears it.
 */
package com.jh.news.start.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.advertisement.animation.AdvertisetiseAnimationFactory;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.application.PublicApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.appmanager.BaseRootActivity;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.model.AppPackFaceStartImgDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.praise.controller.GetFirstInPageContentTask;
import com.jh.news.praise.controller.GetFirstLevelPartTask;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.PartListDTO;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.util.GsonUtil;

import java.io.File;
import java.util.List;

public class InitAcitivity extends BaseRootActivity  {
	public static final int REFRESH_AD_TIME = 0x111;
	/**
	 * Level shown by the countdown image; it goes from 3 down to 0, one step per tick, once
	 * delayTime has fallen to it.
	 */
	private int time = 3;
	private boolean hasFinish = false;
	private Animation animation;
	/**
	 * Duration passed to the ad view's slide-in animation factory.
	 */
	private int duration = 100;
	private boolean LocalTimeOut = false;
	/**
	 * Set when the ad is clicked so a zero count does not open the home page while the ad page is
	 * showing; onResume clears it.
	 */
	private boolean interuptClick = false;
	private ConcurrenceExcutor concurrenceExcutor;
	/**
	 * Ticks left before the home page opens; with time at 3 the count image stays hidden for the
	 * first three ticks.
	 */
	private int delayTime = 6;
	private ImageView imgAdCount;
	/**
	 * Ad delivered by the first-page callback registered in onResume; the click handler opens this
	 * bean.
	 */
	private AdvertiseResponseDTO advertisebean;
	private AppStateEnum appStateEnum;
	private FileCache fileCache;
	private AdsViewForIndieApp advertiseView;
	private SharedPreferences sp;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each REFRESH_AD_TIME message schedules the next one a second later, so only one
			// chain should run; onResume removes a pending tick before it starts the chain again,
			// so a pause and resume still leaves one chain.
			switch (msg.what) {
			// Trace from onResume with delayTime 6 and time 3: ticks at 1, 2 and 3 seconds bring
			// delayTime to 3 with the image hidden, ticks 4 to 6 show levels 3, 2 and 1 and bring
			// delayTime to 0, and tick 7 shows level 0 and calls startMain.
			case REFRESH_AD_TIME:
				// A tick that arrives after onDestroy is dropped without rescheduling, which ends
				// the chain.
				if(hasFinish){
					return;
				}
				switchTurnTime();
				// After an ad click the count stays at zero and ticks keep coming each second
				// until onResume clears the flag; the first tick after that opens the home page.
				if(delayTime == 0 && !interuptClick){
					startMain();
				}else{
					if(delayTime > 0){
						delayTime--;
					}
					handler.sendEmptyMessageDelayed(REFRESH_AD_TIME, 1000);
				}
				break;

			default:
				break;
			}
		};
	};
	

	@Override
	protected void onDestroy() {
		// Read by the handler and the ad callbacks so none of them act after destruction.
		hasFinish = true;
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PublicApplication) getApplication()).setRootActivity(this);
		AppManager.getInstance().setRootActivity(this);
		concurrenceExcutor = new ConcurrenceExcutor(1);
		// The prefetch flags are reset so values from an earlier run of this activity do not
		// linger; finish_* mark that a request ended, is*Success that it succeeded.
		NewsApplication.isFirstPartsSuccess = false;
		NewsApplication.isSecondPartsSuccess = false;
		NewsApplication.finish_firstParts = false;
		NewsApplication.finish_secondParts = false;
		MesReceiveControlPre.getInstance(this).setFeedbackMessageEnable(true);// 意见反馈消息开启
		UserSettingHelper.setDiscloseMessageEnable(this, true);// 爆料评论消息开启
		MesReceiveControlPre.getInstance(this).setPushMessageEnable(true);// 推送消息开启
		// The prefetch runs only with a network; otherwise all four flags stay false.
		if (NetworkUtils.isNetworkAvailable(this)) {
			concurrenceExcutor.addTaskFirst(new GetFirstLevelPartTask(this,
					new IAddResult() {
						List<SideiItemDto> firstPartList = null;
						OneLevelColumnHelper oneColumnHelper = OneLevelColumnHelper.getInstance();

						@Override
						public void success(Object object) {
							firstPartList = (List<SideiItemDto>) object;
							if (firstPartList != null && !firstPartList.isEmpty()) {
								// The list is cached before the application's first-part callback
								// is told, and only the first part's content is prefetched next.
								oneColumnHelper.inserts(firstPartList);
								SideiItemDto sideiItemDto = firstPartList.get(0);
								if(NewsApplication.getInstance().getFristPartNewsAddResult() != null){
									NewsApplication.getInstance().getFristPartNewsAddResult().success(object);
								}
								// orderStatus picks the content request: 0 fetches with status 0
								// and patches the paper id, 2 or 3 pass the status through, and
								// any other value prefetches nothing.
								if(sideiItemDto.getOrderStatus() == 0){
									final String oneLevelId = sideiItemDto.getPartId();
									excuteTask(new GetFirstInPageContentTask(InitAcitivity.this,oneLevelId,0,new IAddResult() {
										@Override
										public void success(Object object) {
											PartListDTO partListDTO = (PartListDTO)object;
											NewsApplication.isSecondPartsSuccess = true;
											NewsApplication.finish_secondParts = true;
                                            if (partListDTO != null) {
                                                // A null, empty or all-zero paper id is replaced
                                                // with the part id before the list is saved.
                                                if (partListDTO.getPaperId() == null || partListDTO.getPaperId().equalsIgnoreCase("") || partListDTO.getPaperId().equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                                                    partListDTO.setPaperId(oneLevelId);
                                                }
                                            }
                                            PartListDBHelper.getInstance().insertPartList(partListDTO);
											// The callback is looked up when the task completes,
											// so a listener set on NewsApplication after this task
											// was queued still gets the result.
											IAddResult iAddResult = getNewsApplicationNewsRresult();
											if(iAddResult != null){
												iAddResult.success(object);
											}
										}

										@Override
										public void fail(Object object) {
											NewsApplication.finish_secondParts = true;
											IAddResult iAddResult = getNewsApplicationNewsRresult();
											if(iAddResult != null){
												iAddResult.fail("second error");
											}
										}
									}));
								}else if(sideiItemDto.getOrderStatus() == 2 ||sideiItemDto.getOrderStatus() == 3){
									excuteTask(new GetFirstInPageContentTask(InitAcitivity.this,sideiItemDto.getPartId(),sideiItemDto.getOrderStatus(),new IAddResult() {
										@Override
										public void success(Object object) {
											PartListDTO partListDTO = (PartListDTO) object;
											NewsApplication.isSecondPartsSuccess = true;
											NewsApplication.finish_secondParts = true;
											IAddResult iAddResult = getNewsApplicationNewsRresult();
											PartListDBHelper.getInstance().insertPartList(partListDTO);
											if(iAddResult != null){
												iAddResult.success(object);
											}
										}

										@Override
										public void fail(Object object) {
											NewsApplication.finish_secondParts = true;
											IAddResult iAddResult = getNewsApplicationNewsRresult();
											if(iAddResult != null){
												iAddResult.fail("second error");
											}
										}
									}));
								}
							}
							// These are set even for an empty list, and before the content task
							// has finished.
							NewsApplication.isFirstPartsSuccess = true;
							NewsApplication.finish_firstParts = true;
						}

						@Override
						public void fail(Object object) {
							// On failure only finish_firstParts becomes true, so
							// isFirstPartsSuccess stays false.
							NewsApplication.finish_firstParts = true;
							if(NewsApplication.getInstance().getFristPartNewsAddResult() != null){
								NewsApplication.getInstance().getFristPartNewsAddResult().fail(object);
							}
						}
			}));
		}
		((NewsApplication)getApplication()).setfaceTheme(new IFaceTheme() {
			
			@Override
			public void faceChange(int theme) {
				CommonUtils.setThemeIndex(theme);
			}
		});
		// setStartPagerImg works on the window background rather than on a view, so it can run
		// before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setStartPagerImg();//设置启动页背景
		RevelationDBHelper.getInstance().stopAndUpdate();
		setContentView(R.layout.activity_init);
		imgAdCount = (ImageView) findViewById(R.id.imgAdCount);
		advertiseView = (AdsViewForIndieApp) findViewById(R.id.advertiseview);
		advertiseView.startLoadAdvertise(0);
		advertiseView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {
						   
            @Override
            public void advertiseShowing(AdvertisementView ad, int style) {
				// 直接在展示的时候动画
            	if(!hasFinish){
    				int windowWidth = AdvertisementUtils.getScreenWidth(InitAcitivity.this);
    	            final RelativeLayout startpager_ll = (RelativeLayout) findViewById(R.id.startpager_ll);
    	            // The start-page layout becomes visible only once an ad is showing, and slides
    	            // in by an animation built from the screen width and the 100 duration.
    	            startpager_ll.setVisibility(View.VISIBLE);
    	            animation = AdvertisetiseAnimationFactory.createTranslateAnimation(
    	            		duration, 0, windowWidth, 0.0F, 0.0F, 0.0F);
    	            
    	            startpager_ll.startAnimation(animation);
    	            animation.setAnimationListener(new Animation.AnimationListener() {
    					
    					@Override
    					public void onAnimationStart(Animation animation) {
    					}
    					
    					@Override
    					public void onAnimationRepeat(Animation animation) {
    					}
    					
    					@Override
    					public void onAnimationEnd(Animation animation) {
    						// 动画完成后，才去上报广告已展示
    						if(!hasFinish){
    							// The hasFinish check keeps an animation that ends late from
    							// reporting a view for a destroyed activity.
    							advertiseView.browseAdvertise(0);
    						}
    					}
    				});
            	}
            }
        }, 0);
		advertiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				advertiseView.clickAdvertise(0);
				// This stops the countdown from leaving while the ad page is open; advertisebean
				// is whatever the onResume callback last stored.
				interuptClick = true;
				gotoBrowser(InitAcitivity.this,advertisebean,0,null);
			}
		});

		fileCache =  FileCache.getInstance(InitAcitivity.this);//fileCache单例
		// setStartPagerImg has already run in this launch, so an image downloaded now is shown
		// only on a later launch.
		getAppPackFaceStartImg();//加载启动页
	}

	public void gotoBrowser(Context context, AdvertiseResponseDTO advertiseBean, int type, String authorId) {
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(context, advertiseBean, type, authorId);
	}

	private void startMain() {
		Intent intent = new Intent();
		intent.setClass(InitAcitivity.this, HomePaperActivity.class);
		InitAcitivity.this.startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the home page does not
		// return here.
		InitAcitivity.this.finish();
	}
	
	/**
	 * 闪屏增加广告
	 */
	protected void onResume() {
		super.onResume();
        // The ad callback is registered again on every resume; loadAdsSuccess keeps the bean for
        // the click handler before filling the view.
        AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {
			@Override
			public void loadAdsSuccess(AdvertiseResponseDTO bean, String plateId) {
				
				advertisebean = bean;
				advertiseView.FillDataByFirstPage(bean, plateId);
				
			}
			@Override
			public void loadAdsFailed(String errMsg) {
			}
		});
		
        switchTurnTime();//闪屏倒计时开始
        handler.removeMessages(REFRESH_AD_TIME);
        handler.sendEmptyMessageDelayed(REFRESH_AD_TIME, 1000);
		// This flag is cleared after rescheduling, so on return from the ad page the next tick,
		// with delayTime at 0, opens the home page.
		interuptClick = false;
	}
	private void switchTurnTime() {//点击安全时间显示
		// The image appears once delayTime has fallen to time; time stops at 0, so any later ticks
		// keep showing level 0.
		if(delayTime <= time){
			imgAdCount.setVisibility(View.VISIBLE);
			imgAdCount.getDrawable().setLevel(time);
			if(time > 0){
				time--;
			}
		}else{
			imgAdCount.setVisibility(View.GONE);
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void finish() {
		super.finish();
	}

	/*
	 * 获取启动页配置（主题样式与背景图地址）
	 */
	private void getAppPackFaceStartImg() {
		// Without a network the stored URL and the saved theme stay as they were.
		if (NetStatus.hasNet(this)) {
			BaseTask loadFaceStartImgTask = new BaseTask() {
				private AppPackFaceStartImgDTO reponse;
				String result;

				@Override
				public void doTask() throws JHException {
					String packId = AppSystem.getInstance().getAppPackageId();
					String request = "{\"packId\":\"" + packId + "\"}";

					try {

						JHHttpClient jhHttpClient = ContextDTO.getWebClient();
						jhHttpClient.setConnectTimeout(30 * 1000);
						jhHttpClient.setReadTimeout(90 * 1000);

						result = jhHttpClient.request(
								HttpUtil.GetAppPackFaceStartImg, request);

						// A null reply or an empty JSON array marks the task unsuccessful; any
						// other text is parsed into the DTO.
						if (result == null) {   
							setSuccessFlag(false);
							return;
						}

						if (result != null) {
							if (result.equals("[]")) {
								setSuccessFlag(false);
							} else {
								reponse = GsonUtil.parseMessage(result,AppPackFaceStartImgDTO.class);

							}
						}
					} catch (ContextDTO.UnInitiateException e) {
						// A web client that was never initialised is reported through fail.
						fail(e.toString());
						e.printStackTrace();
					}			
							
			
				}
					@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
				
				}
                @Override
				public void success(){
                	super.success();
					
					// The theme is pushed to the application first, then stored only if it lies in
					// 1 to 4.
					short faceStyle = reponse.getFaceStyle();
					((NewsApplication) getApplication()).notifyThemeChanged(faceStyle);// 通知主页面
					String startPageUrl = reponse.getStartPageUrl();
					setFaceStyle(faceStyle);//设置faceStyle
					// The literal text "null" is treated like a missing URL.
					if (startPageUrl != null && startPageUrl.length() > 0 && !startPageUrl.equals("null")) {
						// The field must be set here, before any download starts, because the
						// download listener edits it.
						sp = getSharedPreferences("FACEIMGURL", MODE_PRIVATE);
						String oldImageUrl = sp.getString("appPackFaceStartImgUrl", "");
						// Same URL: download again only when the cached file is missing or empty,
						// keeping preferences unchanged. New URL: download it and let the listener
						// record it and delete the old file.
						if (oldImageUrl.equals(startPageUrl)) {
							String saveLocation = fileCache.getLocalFileAbsoluteName(oldImageUrl,FileCache.FileEnum.IMAGE);
							File oldImage = new File(saveLocation);
							if (oldImage == null || oldImage != null && (!oldImage.exists() || oldImage.length() <= 0)) {//不存在在SD卡上，就下载
								loadAppPackFaceStartImg(startPageUrl);
							}
						} else {
							loadAppPackFaceStartImg(startPageUrl, oldImageUrl);
						}
					}
				}
			};

			excuteTask(loadFaceStartImgTask);
		}
	}

	private void loadAppPackFaceStartImg(final String startPageUrl) {
		// Passing the URL as its own old URL makes the listener skip both the preference write and
		// the deletion.
		loadAppPackFaceStartImg(startPageUrl, startPageUrl);
	}

	/**
	 * 下载启动页背景图
	 */
	protected void loadAppPackFaceStartImg(final String startPageUrl, final String oldStringUrl) {

		if (NetStatus.hasNet(this)) {
			String saveLocation = fileCache.getLocalFileAbsoluteName(startPageUrl,FileCache.FileEnum.IMAGE);
			DownloadService.getInstance().executeDownloadTask(startPageUrl,
					saveLocation, new DownloadListener() {

						@Override
						public void success(String srcUrl, String saveLocation) {
							File newImage = new File(saveLocation);
							// Only a non-empty saved file counts; a failed or empty download
							// leaves the old URL and file in place, so a later launch still uses
							// them.
							if (newImage != null && newImage.exists() && newImage.length() > 0) {
								if (!startPageUrl.equals(oldStringUrl)) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("appPackFaceStartImgUrl",startPageUrl);
									editor.commit();
									// An empty old URL means no URL was stored before, so there is
									// no file to delete.
									if(!oldStringUrl.equals("")){
										File oldImage = new File(fileCache.getLocalFileAbsoluteName(oldStringUrl,FileCache.FileEnum.IMAGE));
										if(oldImage != null){
											oldImage.delete();
										}
									}
								}
							}
						}

						@Override
						public void failed(String srcUrl, Exception e) {
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {
						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {
						}

					});

		}

	}

	/**
	 * Asks the server whether the app may run, then calls Verification whether the request
	 * succeeded or failed.
	 */
	class CheckAppIsStop extends BaseTask {

		@Override
		public void doTask() throws JHException {
			try {
				boolean pand = HttpRequestUtil.CheckAppIsStop(AppSystem
						.getInstance().getAppId());
				if (pand) {
					appStateEnum = AppStateEnum.Enable;
				} else {
					appStateEnum = AppStateEnum.Stop;
				}
			} catch (Exception e) {
				// An error counts as Enable before it is rethrown, so the Verification call in
				// fail would open the home page rather than stop the app.
				appStateEnum = AppStateEnum.Enable;
				throw new JHException(e);
			}
		}

		@Override
		public void success() {

			super.success();
			Verification();

		}

		public void fail(JHException e) {
			super.fail(e);
			Verification();
		}
	}

	enum AppStateEnum {
		Stop, // 停止
		Enable, // 可用
		Verification
		// 未读取到用户权限，需要确认

	}

	/**
	 * Acts on appStateEnum: Enable opens the home page, Stop shows the app-stopped message and
	 * closes, and null or Verification does nothing.
	 */
	private void Verification() {

		// Nothing happens until LocalTimeOut is true; nothing sets it, so the check alone
		// never starts the home page.
		if (LocalTimeOut) {

			if (appStateEnum == AppStateEnum.Enable) {
				startMain();
			} else if (appStateEnum == AppStateEnum.Stop) {
				showToast(R.string.appstop);
				this.finish();
			}

		}

	}
	/**
	 * 保存主题样式faceStyle（仅1到4有效）
	 */
	protected void setFaceStyle(short faceStyle) {
		// For example, 0 or 5 is ignored and the theme index saved earlier stays.
		if(faceStyle >= 1 && faceStyle <= 4){
			CommonUtils.saveThemeIndex(this, faceStyle);
		}
	}
	
	/**
	 * 设置启动页背景
	 */
	private void setStartPagerImg(){
		String ImageUrl;
		boolean hasImage = false;
		// This local shadows the field, so this read does not set the field that the download
		// listener uses.
		SharedPreferences sp = getSharedPreferences("FACEIMGURL", MODE_PRIVATE);
		ImageUrl = sp.getString("appPackFaceStartImgUrl", "");
		if(! ImageUrl.equals("")){
			//获取屏幕宽高 
			HardwareInfo hardwareInfo = new HardwareInfo(InitAcitivity.this);
			//获取图片路径
			String saveLocation = FileCache.getInstance(InitAcitivity.this).getLocalFileAbsoluteName(ImageUrl,FileCache.FileEnum.IMAGE);
			File Image = new File(saveLocation);
			if (Image != null && Image.exists() && Image.length() > 0) {
				//防止oom
				Bitmap bitmap = ImageFactory.getFileBitmapNoException(saveLocation, hardwareInfo.getScreenWidth(),
						hardwareInfo.getScreenHeight(), InitAcitivity.this);
				if (bitmap != null) {
					//设置背景
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					getWindow().setBackgroundDrawable(drawable);
					hasImage = true;
				}
			}
		}
		// The default is also used when no URL is stored or the cached file is missing or empty.
		if(!hasImage){
			getWindow().setBackgroundDrawableResource(R.drawable.activity_loading_first);
		}
	}
	
	private IAddResult getNewsApplicationNewsRresult(){
		return NewsApplication.getInstance().getNewsAddResult();
	}
	
}
