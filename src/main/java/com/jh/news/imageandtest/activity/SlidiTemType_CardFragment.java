/*
 * Shows one news paper's channels as a tabbed pager of parts, where each page is a pull-to-refresh
 * card list with a hot-spot header, and builds a bottom menu from custom tables. The part list
 * comes from the PartListDBHelper cache, or from a network GetFirstPage task when the cache is
 * empty. Page loads, header refreshes and footer loads run as RefreshPartTask or LoadMoreNewsTask
 * subclasses on concurrenceExcutor, and all of them end in doTaskSuccess, which rebinds the tab
 * strip and the page list. Fields such as partListDTO, currentIndex, hasNewMessage and the refresh
 * flags hold the state these paths share. The handler brings delayed work back to its looper
 * thread, and a Timer runs ScrollTask while the fragment is resumed.
 */
package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsSubmitResultCallBackManager;
import com.jh.advertisement.manager.IAdsSubmitCallBack;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomeCardDataAdapter;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.news.v4.HomeViewPagerAdapter;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.LoadMoreNewsTask;
import com.jh.news.v4.MainViewPagerLisener;
import com.jh.news.v4.PartDTO;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.PartListDTO;
import com.jh.news.v4.PluginScrollViewNew;
import com.jh.news.v4.RefreshPartTask;
import com.jh.news.v4.TurnViewPagerAdapter;
import com.jh.news.v4.ads.ADsArrangementManager;
import com.jh.news.v4.ads.ITurnADsLoad;
import com.jh.news.v4.ads.LoadADsTask;
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.TableManager;
import com.jh.news.v4.table.TableParser;
import com.jh.util.LogUtil;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 支持下拉刷新，上拉更多的版本
 */

public class SlidiTemType_CardFragment extends BaseFragment implements
		MainViewPagerLisener.IDoTaskOnPageSelected, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ViewPagerAdapter.ILoadProNextPartInfo {

	/**
	 * Current part list for defaultPaperId; getData and GetFirstPage replace it, and the adapters,
	 * refresh tasks and getCurrentPart all read it.
	 */
	private PartListDTO partListDTO;
	/** The load callback this fragment gave the application, let go at destroy. */
	private IAddResult addResult;
	/**
	 * Adapter of the list last bound by doTaskSuccess; its item click handler calls
	 * notifyDataSetChanged on it.
	 */
	HomeCardDataAdapter homeDataAdapter;
	private final int listViewCount = 0;
	/**
	 * Filled by initAdvertise with keys of the form ADId + "_" + userId; for example, ad "a1"
	 * loaded for user "u1" stores "a1_u1" -> true.
	 */
	private Map<String, Boolean> advertiseMap;
	private String userId;
	private Button quanzi;
	
	private HomeButtonView home;
	private HomeButtonView revelations;
	private HomeButtonView gold;
	private HomeButtonView more;
	private HomeButtonView custom;
	
	/**
	 * Set to 2 by both constructors and passed as the type argument to every RefreshPartTask,
	 * LoadMoreNewsTask and HttpRequestUtil call.
	 */
	private final int TYPE;
	private ChildViewPager mainViewPager;
	private ImageView hasMessage;
	private ViewPagerAdapter mainViewPagerAdapter;
	private MainViewPagerLisener mainViewPagerListener;
	/**
	 * Index of the selected pager page and tab; it is clamped, remapped when the part order
	 * changes, and read by nearly every refresh path.
	 */
	private int currentIndex;
	private PluginScrollViewNew mPluginScrollView;
	private LinearLayout linearLayout;
	private TextView defaultpapertitle;
	private Animation loadAnimation;
	private LinearLayout loading;
	private LinearLayout netnotdate;
	/**
	 * Created in onCreate, so any task method that runs before onCreate would find it null.
	 */
	private ConcurrenceExcutor concurrenceExcutor;
	private View menuView;
	/**
	 * partUpRefresh is set by onFooterRefresh and consumed once in doTaskSuccess, so a load-more
	 * only notifies the existing adapter instead of setting a new one; partDownRefresh is only
	 * set.
	 */
	private boolean partDownRefresh=false;
	private boolean partUpRefresh=false;
	public static final int EXITAPPLICATION = 1000;
	private boolean isExit = false;
	private ImageView slidmenubut;
	/**
	 * The Timer first runs ScrollTask startTime ms after scheduling and then every delay ms: 1000
	 * ms, then every 5000 ms.
	 */
	private int delay = 5000;// 默认5秒自动滚动
	private int startTime = 1000;// 开始时间，防止滚动一半
	private static final int SWITCHIAMGE = 1005;
	private Timer timer;
	/**
	 * Guards the item click handler so a second click that arrives while the first is being
	 * handled is ignored.
	 */
	private boolean onItemClick = true;
	private ListView newsListView;
	/**
	 * Set by getData on every entry after the first; getLoadPartInfo then starts one header
	 * refresh and clears it.
	 */
	private boolean needRefresh = false;
	public static final int COLUMNGONE = 10;
	/**
	 * Part ids that have unseen news; hasNews adds an id, and page selection or a refresh without
	 * new messages removes it. initMainAdapterOrListener re-applies the tab markers from this map.
	 */
	private HashMap<String,Boolean> hasNewMessage=new HashMap<String,Boolean>();
	private Activity activity;
	private static final int CHECKPOINT=1668;
	/**
	 * True until the first doTaskSuccess, which skips the turn-ad refresh once and flips this
	 * flag.
	 */
	private boolean firstLoadAD=true;
	private static final int HIDELOAD=1876;
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;
	/**
	 * Set by the home button so repeated taps do nothing until a refresh finishes;
	 * RefreshNewTask.doTaskSuccess and doTaskSuccess reset it.
	 */
	private boolean homeClick = false;
	private int ListMake = 1680;
	/**
	 * Saved channel index, part and list position to restore on creation; it is cleared after the
	 * first refresh or on reaching page 0.
	 */
	private PartCurrentIndexDto currentIndexDto;
	private String strTitle;
	/**
	 * Paper id from the constructor; it keys the cached part list, the network request and every
	 * RemovehasNew call.
	 */
	private String defaultPaperId;
	private static final int CHECKHAS = 1886;
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * fragment; delayed UI steps from timers and background tasks are posted here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SWITCHIAMGE:
				break;
			case EXITAPPLICATION:
				isExit = false;
				break;
			}
			// Posted 50 ms after an empty refresh so the failure view replaces the content.
			if (HIDELOAD==msg.what) {
				showContentLoadFail();
			}
			// Scrolls the list in msg.obj to row msg.arg1; doTaskSuccess uses this to restore the
			// position saved in currentIndexDto.
			if(msg.what == ListMake){
				ListView listView = (ListView) msg.obj;
				listView.setSelection(msg.arg1);
			}
			// Posted 600 ms after onCreateView with the fragment itself as msg.obj, and runs
			// checkPoint on it.
			if(msg.what == CHECKHAS) {
				SlidiTemType_CardFragment card = (SlidiTemType_CardFragment) msg.obj;
				if(card != null){
					card.checkPoint();
				}
			}
			// Sent by checkPoint when no tab shows a new marker; it clears this paper's marker in
			// the activity with an empty part id and then shows hasMessage only if the activity
			// still reports a red dot.
			if(CHECKPOINT==msg.what) {
				if(getActivity() != null){
				((HomePaperActivity) getActivity()).RemovehasNew(defaultPaperId, "", true);
				if (((HomePaperActivity)activity).getRedDot())
				{
					hasMessage.setVisibility(View.VISIBLE);
				}
				else {
					hasMessage.setVisibility(View.INVISIBLE);
				}
				}
				
			}
		};
	};

	public SlidiTemType_CardFragment() {
		super();
		TYPE = 2;
		currentIndex = 0;
	}
	/**
	 * Stores the paper id as both the parent id and defaultPaperId; currentIndexDto and str are
	 * kept for initMainAdapter and setTitle.
	 */
	public SlidiTemType_CardFragment(String parentId,PartCurrentIndexDto currentIndexDto,String str) {
		super();
		TYPE = 2;
		currentIndex = 0;
		setParentId(parentId);
		this.currentIndexDto = currentIndexDto;
		strTitle = str;
		defaultPaperId=parentId;
		activity=getActivity();
	}

	/**
	 * The cached activity field is filled from getActivity() here when it is still null; every
	 * later helper reads that field. The load callback registered with the application calls
	 * initData and loadFinish on both success and failure, so the pages are built either way.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (activity==null)
			activity=this.getActivity();
		((NewsApplication)activity.getApplication()).setfaceTheme(null);
		super.onCreate(savedInstanceState);
		concurrenceExcutor=new ConcurrenceExcutor(3);
		((NewsApplication) activity.getApplication()).showHome();
		// 网络加载信息， 设置 加载图片 和wifi下是否加载 只能设置一个。
		if (UserSettingHelper.getLoadImageType_noAlways(activity) == 0
				&& UserSettingHelper.getLoadImageType_onlywifi(activity) == 0) {
			UserSettingHelper.setLoadPicWhenReadNews_always(
					activity, 1);
		}
		NewsApplication.getInstance().setNewsAddResult(addResult = new IAddResult() {
			
			@Override
			public void success(Object object) {
				if (activity!=null)
				{
					initData();
					((HomePaperActivity)activity).loadFinish();
				}
			}
			
			@Override
			public void fail(Object object) {
				if (activity!=null)
				{
					initData();
					((HomePaperActivity)activity).loadFinish();
				}
					
			}
		});
		initGoldNewItem();
	}
	
	/**
	 * Runs only for a logged-in user; the task's callback shows the gold button's point when it
	 * receives a non-empty list and hides it otherwise, and does nothing while the gold button has
	 * not been built.
	 */
	void initGoldNewItem()
	{
		if (!ILoginService.getIntance().isUserLogin()) {
			return;
		}
		concurrenceExcutor.addTask(NewEarnGoldMethodMessageManager
				.getManager(activity).new GetNoUserEarnTask(
				new NewEarnGoldMethodMessageManager.IGetNoUserEarnCallBack() {

					@Override
					public void doTaskWithData(List<String> data) {
						if (gold!=null&&data != null && data.size() > 0) {
							gold.setVisiblePoint(View.VISIBLE);
						} else if (gold != null) {
							gold.setVisiblePoint(View.GONE);
						}
					}
				}));
	}

	/**
	 * Inflates the page, binds views and schedules the CHECKHAS check. It then builds the content
	 * now unless the application's part loading is still running. When the first parts are
	 * finished and succeeded but the second parts are not finished, or the first parts are not
	 * finished, only the spinner shows and the IAddResult from onCreate later calls initData.
	 * Every other combination calls initData at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_news_type_list, null);
		initView(view);
		Message message = handler.obtainMessage();
		message.obj = this;
		message.what=CHECKHAS;
		handler.sendMessageDelayed(message,600);
		// loading must be bound before initData or loading_ing run, because both the spinner and
		// GetFirstPage use it.
		loading = (LinearLayout) view.findViewById(R.id.InLoading_ll);
		if (NewsApplication.finish_firstParts) {
			if (NewsApplication.isFirstPartsSuccess) {
				if (NewsApplication.finish_secondParts) {
					if (NewsApplication.isSecondPartsSuccess) {
						initData();
					} else {
						initData();
					}
				} else {
					loading_ing(loading);
				}
			} else {
				initData();
			}
		} else {
			loading_ing(loading);
		}
		return view;
	}
	/**
	 * Registers an ads callback that records each successfully loaded ADId with the current user
	 * id in advertiseMap; failures are only logged.
	 */
	void initAdvertise() {
		advertiseMap = new HashMap<String, Boolean>();
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {

			@Override
			public void loadAdsSuccess(String ADId) {
				userId = ContextDTO.getUserId();
				advertiseMap.put(ADId+"_"+userId, true);
			}

			@Override
			public void loadAdsFailed(String errMsg) {
				LogUtil.println("errMsg:" + errMsg);
			}

			@Override
			public void loadAdsSuccessOO(AdsSubmitRequestDTO req) {
				
			}
		});
	}

	/**
	 * Leaves full screen before binding views, and moves the loading preference from 4 to 5 when
	 * it is 4.
	 */
	private void initView(View view) {
		quitFullScreen();
		if (LoadingHelper.getUserPreferences(activity) == 4) {
			LoadingHelper.setUserPreferences(activity, 5);
		}
		// 自己改进过的底部按钮初始化方式
		initViewById(view);
	}

	/**
	 * Marks a part as having news in the map, on its tab and on the has-message icon; it runs on
	 * the caller's thread, and any exception, such as a call before the views are bound, is
	 * printed and ignored.
	 */
	@Override
	public void hasNews(String partId) {
		try {
			hasNewMessage.put(partId, true);
		    mPluginScrollView.hasNew(partId);
		   hasMessage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts to the UI thread because it updates the tab strip. Only ids present in hasNewMessage
	 * are cleared, and the activity is told only while the fragment is attached.
	 */
	@Override
	public void removehasNews(final String partId) {
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (hasNewMessage.containsKey(partId)) {
						hasNewMessage.remove(partId);
					    mPluginScrollView.resetNew(partId);
					    if(getActivity() != null){
					      ((HomePaperActivity)getActivity()).RemovehasNew(defaultPaperId,partId, false);
				     	}
				    }
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setTitle needs defaultpapertitle, so this must run after initViewById.
	 */
	private void initData() {
		setTitle();
		getData(getDefaultPaperId());
	}

	protected void startSetting() {
		Intent intent = new Intent(activity, SettingActivity.class);
		startActivity(intent);
	}
	
	protected void startCustomUrl(CusTomTable cusTomTable) {
		CustomHtmlUrlActivity.startHtmlActivity(activity, cusTomTable);
	}
	
	protected void startGold() {
		GoldMainActivity.startGoldApp(activity);
	}

	protected void startRevelation() {
		Intent intent = new Intent(activity, MarketMainActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds or reuses the pager adapter for partListDTO's parts. With at least one part it shows
	 * the tabs, restores currentIndex from currentIndexDto when the saved index is in range and
	 * the part at that index has the saved part id, fills the tab strip and selects the page; with
	 * none it hides the tabs and shows the failure view. For example, a saved index 2 whose part
	 * id still matches sets currentIndex to 2, while a mismatch leaves it at 0.
	 */
	private void initMainAdapter() {
		List<PartDTO> parts = partListDTO.getPartList();
		if (mainViewPagerAdapter == null) {
			mainViewPagerAdapter = new HomeViewPagerAdapter(
					parts, activity);
		}
		mainViewPagerAdapter.setParts(parts);
		if (parts != null && parts.size() != 0) {
			mPluginScrollView.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.VISIBLE);
			showContentLoadSuccess();
			mainViewPagerAdapter.setViewId(R.layout.home_main_card_pager);
			mainViewPagerAdapter.setLoadInfo(this);
			mainViewPager.setAdapter(mainViewPagerAdapter);
			// The index must be in range before get is called; otherwise currentIndex keeps its
			// value.
			if (currentIndexDto != null && partListDTO.getPartList().size() > currentIndexDto.getCurrenIndex()) {
				PartDTO partDTO = partListDTO.getPartList().get(currentIndexDto.getCurrenIndex());
				if (currentIndexDto.getPartDTO() != null
						&& partDTO.getPartId().equals(currentIndexDto.getPartDTO().getPartId())) {
					currentIndex = currentIndexDto.getCurrenIndex();
				}
			}
			List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
			for (PartDTO partDTO : parts) {
				ReturnPartDTO dto = new ReturnPartDTO();
				dto.setPartName(partDTO.getPartName());
				dto.setPartId(partDTO.getPartId());
				dtos.add(dto);
				// A part that already has default news is marked as not loading from the server.
				if(partDTO.getDefaultNews().size()>0){
					HomeSharedPrefreshUtil.getInstance()
					.setLoadFromServer(partDTO.getPartId(), false);
				}
			}
			mPluginScrollView.setTestList(dtos);
			mPluginScrollView.setViewPager(mainViewPager);
			
			// A single part with an empty name hides the tab strip, since there is only one
			// unnamed channel.
			if (partListDTO.getPartList().size() == 1) {
				PartDTO dto = partListDTO.getPartList().get(0);
				if (dto.getPartName().equals("")) {
					mPluginScrollView.setVisibility(View.GONE);
					linearLayout.setVisibility(View.GONE);
				}else {
					linearLayout.setVisibility(View.VISIBLE);
					mPluginScrollView.setVisibility(View.VISIBLE);
				}
			}else {
				linearLayout.setVisibility(View.VISIBLE);
				mPluginScrollView.setVisibility(View.VISIBLE);
			}
			
			// Only a non-zero page selects its tab here and turns off the activity's full-screen
			// touch mode; page 0 keeps the default state.
			if(currentIndex > 0){
				mPluginScrollView.buttonSelected(currentIndex);
				if(getActivity() != null){
					((HomePaperActivity)getActivity()).setTouchModeFullscreen(false);
				}
			}
			// The listener is created once and reused across rebuilds; setting it before
			// setCurrentItem lets the page selection reach doTaskOnPageSelected.
			if (mainViewPagerListener == null) {
				mainViewPagerListener = new MainViewPagerLisener();
			}
			mainViewPagerListener.setDoTask(this);
			mainViewPager.setOnPageChangeListener(mainViewPagerListener);
			mainViewPager.setCurrentItem(currentIndex);
		} else {
			mPluginScrollView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
			showContentLoadFail();
		}
	}

	/**
	 * Rearranges the turn ads into the hot-spot list of the given part, or of the part at
	 * currentIndex when part is null, and refreshes the current page's header pager and list.
	 * Nothing happens when the part has no hot spots, or when it is already flagged as having turn
	 * ads and one of its hot spots carries an ad id.
	 */
	private void notifyTurnNewsAdapter(PartDTO part) {
		List<AdvertiseResponseDTO> ads = ADsArrangementManager.getInstance()
				.getPartTurnADs();
		if (part == null && partListDTO != null&&partListDTO.getPartList()!=null&&partListDTO.getPartList().size()>currentIndex) {
			part = partListDTO.getPartList().get(currentIndex);
		}
		if (part != null) {
			List<HotSpotNewsDTO> hots = part.getHotSpot();
			if (hasHotsNews(part)
					&& (!HomeSharedPrefreshUtil.getInstance()
							.getPartHasTurnADs(part.getPartId()) || !hasADs(part))) {
				ADsArrangementManager.getInstance().setHotNews(ads, hots, part);
				// The page view and its list adapter may not exist yet; each is checked before it
				// is cast to HomeCardDataAdapter.
				if (mainViewPager != null && mainViewPager.getAdapter()!=null) {
					View currentView = ((ViewPagerAdapter) mainViewPager
							.getAdapter()).getView(currentIndex);
					if (currentView!=null) {
						ListView listview = (ListView) currentView
								.findViewById(R.id.home_main_pager_newslistview);
						if(listview.getAdapter()!=null&&listview.getAdapter().getCount()>0){
							if (((HomeCardDataAdapter)listview.getAdapter()).getPager()!=null) {
								TurnViewPagerAdapter adapter = (TurnViewPagerAdapter) ((HomeCardDataAdapter)listview.getAdapter()).getPager().getAdapter();
								adapter.setParts(hots);
								adapter.notifyDataSetChanged();
							}
							((HomeCardDataAdapter)listview.getAdapter()).setDataList(part);
							((HomeCardDataAdapter)listview.getAdapter()).notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * True only for a non-null, non-empty hot-spot list.
	 */
	public boolean hasHotsNews(PartDTO part) {
		if (part.getHotSpot() == null || part.getHotSpot().size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true at the first hot spot whose ADId is non-null and not the all-zero id. It
	 * expects a non-null hot-spot list; notifyTurnNewsAdapter only calls it after hasHotsNews
	 * returns true.
	 */
	public boolean hasADs(PartDTO part) {
		List<HotSpotNewsDTO> hots = part.getHotSpot();
		for (HotSpotNewsDTO d : hots) {
			String id = d.getADId();
			if (id != null
					&& !"00000000-0000-0000-0000-000000000000"
							.equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops the scroll timer while the fragment is not visible; onResume restarts it through
	 * startTimer.
	 */
	@Override
	public void onPause() {
		cancelTimer();
		super.onPause();
	}

	/**
	 * 取消定时器
	 */

	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * 自动滚动的定时任务
	 */
	private class ScrollTask extends TimerTask {
		int currentItem = 0;

		public int getCurrentItem() {
			return currentItem;
		}

		public void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}

		@Override
		public void run() {
			synchronized (SlidiTemType_CardFragment.this) {
				if (mainViewPager != null) {
					if (mainViewPager.getAdapter() != null) {
						View currentView = ((ViewPagerAdapter) mainViewPager
								.getAdapter()).getView(currentIndex);
						if (currentView != null) {
							ListView listview = (ListView) currentView
									.findViewById(R.id.home_main_pager_newslistview);
							if (listview.getAdapter() != null
									&& listview.getAdapter().getCount() > 0
									&& listview.getFirstVisiblePosition() == 0
									&& ((HomeCardDataAdapter)listview.getAdapter()).getPager()!=null)
							((HomeCardDataAdapter)listview.getAdapter()).setRefreshCurrent(new HomeCardDataAdapter.IRefreshCurrentIndex() {
					
								@Override
								public void refreshCurrent(int currentIndex) {
									setCurrentItem(currentIndex);
								}
							});
						}
					}
				}
				currentItem = getCurrentItem();
				currentItem++;
				android.os.Message message = handler.obtainMessage();
				message.what = SWITCHIAMGE;
				message.arg1 = currentItem;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 重新开始自动滚动
	 */
	private synchronized void resumeTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		timer.schedule(new ScrollTask(), startTime, delay);
	}

	/**
	 * Reloads one part page. The view is tagged with currentIndex and, under the InLoading_ll key,
	 * the shared spinner, so the task can find them. The spinner shows only for position 0.
	 * Success goes through the task's own handling and then into the fragment's doTaskSuccess with
	 * the task's position field.
	 */
	private void getPartInfo(int position, View view) {
		view.setTag(currentIndex);
		view.setTag(R.id.InLoading_ll, loading);
		showContentLoadSuccess();
		if(position==0){
			loading_ing(loading);
		}
		concurrenceExcutor.appendTask(new RefreshPartTask(activity, position, partListDTO.getPartList(),view,null,defaultPaperId,TYPE){
			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean b,
					boolean hasChangePart) {
				super.doTaskSuccess(preParts, parts, position, b, hasChangePart);
				SlidiTemType_CardFragment.this.doTaskSuccess(preParts, parts, this.position, b, hasChangePart);
			}
			@Override
			protected void rearrangeHotsNews(
					PartDTO part, List<HotSpotNewsDTO> newHots) {
				// Hot-spot merging is delegated to rearrangeHotsInfo so old ad entries are kept.
				rearrangeHotsInfo(part, newHots);
			}
		});
	}
	/**
	 * Loads a page as the pager asks for it, showing the spinner only the first time position 0
	 * loads. The overridden getNetData asks for a network fetch only when neither the part in
	 * memory nor its cached copy has news. When only the cached copy has news, it replaces the
	 * part at the same index and no fetch is made.
	 */
	private void getLoadPartInfo(int position, View view) {
		view.setTag(currentIndex);
		view.setTag(R.id.InLoading_ll, loading);
		if(position==0&&firstIn){
			firstIn=false;
		loading_ing(loading);
		}
		RefreshPartTask task=new RefreshPartTask(activity, position, partListDTO.getPartList(),view,null,defaultPaperId,TYPE){
			@Override
			protected boolean getNetData() {
				String partId = part.getPartId();
				boolean result = false;
				boolean hasNews = LoadMoreNewsTask.partHasNews(part);
				if (!hasNews) {
					// 本地缓存中有数据时直接替换，不走网络
					PartDTO tempPart = PartListDBHelper.getInstance().getPartDTO(partId);
					boolean hasTempDate = LoadMoreNewsTask.partHasNews(tempPart);
					if(!hasTempDate){
						result = true;
					}else {
						// Swaps the cached part into the shared list in place, so later readers of
						// partListDTO see the cached news.
						int index = getPartIndex(partId, parts);
						parts.remove(index);
						parts.add(index, tempPart);
						result = false;
					}
				}
				return result;
			}
		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean b, boolean hasChangePart) {
			// The result always goes to doTaskSuccess with hasMessage false. getNetData is
			// evaluated again afterwards, so the cache lookup and swap run once more before the
			// pending refresh is decided.
			SlidiTemType_CardFragment.this.doTaskSuccess(preParts, parts, this.position, false, hasChangePart);
			if (!getNetData()) {
				if (mainViewPagerAdapter != null) {
					int postion = 0;
					if (currentIndexDto != null) {
						postion = currentIndexDto.getCurrenIndex();
					}
					View mView = mainViewPagerAdapter
							.getView(postion);
					if (mView != null) {
						// needRefresh is cleared after one header refresh, so re-entering the
						// fragment refreshes the restored page once and not on every page load.
						if (needRefresh) {
							PullToRefreshView refreshView = (PullToRefreshView) mView
									.findViewById(R.id.home_main_pull_refresh_view);
							initPullToRefreshTask(refreshView);
							refreshView.headerRefreshing();
							needRefresh = false;
						}
					}
				}
			}
			
		}
	};
	concurrenceExcutor.appendTask(task);
}



	
	
	
	/**
	 * Lets getLoadPartInfo show the spinner only on the first load of page 0.
	 */
	private boolean firstIn=true;

	/**
	 * 根据返回的数据重新初始化主的这几个button和listener
	 * 
	 * @param mPartLists
	 */
	public void initMainAdapterOrListener(List<PartDTO> mPartLists) {
		List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
		for (int i = 0; i < mPartLists.size(); i++) {
			PartDTO mPart = mPartLists.get(i);
			ReturnPartDTO dto = new ReturnPartDTO();
			dto.setPartName(mPart.getPartName());
			dto.setPartId(mPart.getPartId());
			dtos.add(dto);
		}
		mPluginScrollView.setTestList(dtos);
		for (ReturnPartDTO returnPartDTO : dtos) {
			if (hasNewMessage.containsKey(returnPartDTO.getPartId())) {
				mPluginScrollView.hasNew(returnPartDTO.getPartId());
			}
		}
		if (currentIndex<0) {
			currentIndex=0;
		}
		if (currentIndex>=dtos.size()) {
			currentIndex=dtos.size()-1;
		}
		mPluginScrollView.buttonSelected(currentIndex);
	}

	/**
	 * HomePaper的 listview设置有关滚动的任务
	 */
	private void newsListViewSetScrollListener(final ListView newsListView,
			final ImageView turnTop) {
		turnTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newsListView.setSelection(0);
			}
		});
		newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While no header refresh is flagged, the first scroll past row 0 posts COLUMNGONE
				// once and clears hotSpotVisible so it is not posted again.
				if (!Configure.isHeaderRefreshBoolean) {
					if (firstVisibleItem > 0) {
						if (Configure.hotSpotVisible) {
							handler.sendEmptyMessage(COLUMNGONE);
							Configure.hotSpotVisible = false;
						}
					}
				}
				if (firstVisibleItem > 0) {
	
					// Configure's isQieHuan flag makes this reset of the shared flags happen once,
					// until isQieHuan is cleared again.
					if (!Configure.isQieHuan) {
						Configure.isHeaderRefreshBoolean = false;
						Configure.hotSpotVisible = true;
						Configure.isQieHuan = true;
					}
					turnTop.setVisibility(View.VISIBLE);
				} else {
					turnTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The fragment itself handles both pull directions; every page view's PullToRefreshView must
	 * pass through here before onHeaderRefresh or onFooterRefresh can fire for it.
	 */
	private void initPullToRefreshTask(PullToRefreshView mPullToRefreshView) {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}
	
	private String getDefaultPaperId() {
		return defaultPaperId;
	}
	
	/**
	 * Uses the cached part list when it has parts, and otherwise fetches from the network. The
	 * first entry for this fragment's tag only records the tag; every later entry also sets
	 * needRefresh so the restored page refreshes once after it loads.
	 */
	private void getData(String defaultPaperId) {
		partListDTO = PartListDBHelper.getInstance().getPartListDTO(
				defaultPaperId);
		HomeSharedPrefreshUtil.getInstance()
				.getLastIntoAppTime();
		if (partListDTO == null || partListDTO.getPartList() == null
				|| partListDTO.getPartList().size() == 0) {
			getFirstPage();
		} else {
			if (HomeSharedPrefreshUtil.getInstance().getFirstEnterTag(
					"SlidiTemType_CardFragment")) {
				HomeSharedPrefreshUtil.getInstance().setFirstEnterTag(
						"SlidiTemType_CardFragment");
			} else {
				needRefresh = true;
			}
			initMainAdapter();
		}
	}

	/**
	 * @Title: moreThanADay
	 * @Description: 距上次进入应用是否已超过指定天数
	 * @param last_into_app
	 * @param calssify_model
	 * @return boolean
	 */
	private boolean moreThanADay(long last_into_app, int calssify_model) {
		long current_time = System.currentTimeMillis();
		return (current_time - last_into_app) / 24 / 60 / 60 / 1000 > calssify_model;

	}
	/**
	 * The constructor's title wins; an empty or null one falls back to the application's default
	 * paper name.
	 */
	private void setTitle() {
		if (!TextUtils.isEmpty(strTitle)) {
			defaultpapertitle.setText(strTitle);
		}else {
			defaultpapertitle.setText(NewsApplication
					.getDefaultNewspaperName());
		}
	}
	
	/**
	 * 所有Button的初始化
	 * 
	 * @param view
	 */
	private void initViewById(View view) {
		hasMessage = (ImageView) view.findViewById(R.id.has_message);
		defaultpapertitle = (TextView) view
				.findViewById(R.id.defaultpapertitle);
		mPluginScrollView = (PluginScrollViewNew) view
				.findViewById(R.id.horizontalScrollView);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		netnotdate = (LinearLayout) view.findViewById(R.id.netnotdate);
		mainViewPager = (ChildViewPager) view.findViewById(R.id.mainViewPager);
		menuView = view.findViewById(R.id.home_show_menu_new);
		slidmenubut = (ImageView) view.findViewById(R.id.slidmenubut);
		slidmenubut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity()!=null) {					
					((HomePaperActivity) getActivity()).toggle();					
				}
			}
		});
		quanzi=(Button) view.findViewById(R.id.quanzi);
		quanzi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity, MarketMainActivity.class);
				startActivity(intent);
			}
		});
		TableManager.getTableManager().setUpdateTableLayout(new TableManager.IUpdateTableLayout() {

			@Override
			public void initMenuHasNotCustomTable(List<CusTomTable> list,View menu) {
				initMenuViewNew(list, menu, false);
			}


			@Override
			public void initMenuHasCustomTable(List<CusTomTable> list, View menu) {
				initMenuViewNew(list, menu, true);
			}
			
		});
		TableManager.getTableManager().setTableOrder(TableParser.getParser().getCusTomTableFromXML(), menuView);
	}
	/**
	 * Does nothing when activity is null; v must contain custom_content_loading_image, or the
	 * lookup returns null before the animation starts.
	 */
	public void loading_ing(View v) {
		if(activity!=null){
			loadAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.loading_anim);
		View image = v.findViewById(R.id.custom_content_loading_image);
		image.startAnimation(loadAnimation);
		v.setVisibility(View.VISIBLE);
		}
	}
	public void loading_finish(View loading) {
		loading.setVisibility(View.GONE);
	}

	/**
	 * Places the table at list index 0 to 4 into menu slots 1 to 5 in order, and ignores tables
	 * past the fifth; slot 5 shows only when a custom table exists.
	 */
	private void initMenuViewNew(List<CusTomTable> cusTomTables, View menuView,boolean hasCustomTable) {
		LinearLayout v1=(LinearLayout) menuView.findViewById(R.id.home_option_menu_1);
		LinearLayout v2=(LinearLayout) menuView.findViewById(R.id.home_option_menu_2);
		LinearLayout v3=(LinearLayout) menuView.findViewById(R.id.home_option_menu_3);
		LinearLayout v4=(LinearLayout) menuView.findViewById(R.id.home_option_menu_4);
		LinearLayout v5=(LinearLayout) menuView.findViewById(R.id.home_option_menu_5);
		if (hasCustomTable) {
			v5.setVisibility(View.VISIBLE);
		}else {
			v5.setVisibility(View.GONE);
		}
		for (int i=0;i<cusTomTables.size();i++) {
			CusTomTable cusTomTable = cusTomTables.get(i);
			switch (i) {
			case 0:
				addView(v1, cusTomTable);
				break;
			case 1:
				addView(v2, cusTomTable);
				break;
			case 2:
				addView(v3, cusTomTable);
				break;
			case 3:
				addView(v4, cusTomTable);
				break;
			case 4:
				addView(v5, cusTomTable);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Adds one menu button chosen by the table's icon type: 0 home, 1 revelations, 2 gold, 3 more
	 * and 4 custom. Any other type adds nothing. The button fields are set here, so gold and
	 * revelations stay null until the menu is built.
	 */
	private void addView(LinearLayout view,final CusTomTable cusTomTable) {
		switch(cusTomTable.getCusTomIconType()){
		case 0:
			View view0 = View.inflate(activity,
					R.layout.home_option_menu_new_home, null);
			view.addView(view0);
			home = (HomeButtonView)view0.findViewById(R.id.home_iv);
			home.setText(cusTomTable.getName());
			home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// homeClick blocks repeated taps until a refresh completes. On page 0 the page
					// refreshes in place, through the pull view's header refresh, or through a
					// RefreshNewTask when the page view is missing.
					if(!homeClick){
					if (partListDTO != null
							&& partListDTO.getPartList() != null
							&& partListDTO.getPartList().size() > 0) {
						int viewPagerCount = mainViewPagerAdapter.getCount();

						if (viewPagerCount > 0) {
							// Read before the page changes. When tab 0 reports hasNew, no refresh
							// starts here, because switching to page 0 reaches
							// doTaskOnPageSelected, which starts the header refresh for a tab with
							// hasNew.
							boolean sRefresh=mPluginScrollView.hasNew(0);
							homeClick=true;//防止重复点击首页
							if (currentIndex == 0) {
								showContentLoadSuccess();
								loading_ing(loading);
								View mView = mainViewPagerAdapter
										.getView(0);
								if (mView != null) {
									PullToRefreshView refreshView = (PullToRefreshView) mView
											.findViewById(R.id.home_main_pull_refresh_view);
									refreshView.headerRefreshing();
								}else {
									concurrenceExcutor.appendTask(new RefreshNewTask(activity, 0, partListDTO.getPartList(),mView,null));
								}
							}else {
								loading_ing(loading);
								mainViewPager.setCurrentItem(0);
								mPluginScrollView.scrollToFirst();
								// showContentLoadSuccess would read currentIndex, which still
								// points to the old page until the page-selected callback runs, so
								// page 0's empty view is hidden directly.
								showContentLoadSuccessZear();
								if (!sRefresh) {
									View mView = mainViewPagerAdapter
											.getView(0);
									if (mView != null) {
										PullToRefreshView refreshView = (PullToRefreshView) mView
												.findViewById(R.id.home_main_pull_refresh_view);
										refreshView.headerRefreshing();
									}else {
										concurrenceExcutor.appendTask(new RefreshNewTask(activity, 0, partListDTO.getPartList(),mView,null));
									}
								}
							}
						}
					} else {
						// With no parts loaded, the home button retries the whole part list fetch.
						showContentLoadSuccess();
						getFirstPage();
					}
				}
				}
			});
			break;
		case 1:
			View view1 = View.inflate(activity,
					R.layout.home_option_menu_new_revelations, null);
			view.addView(view1);
			revelations = (HomeButtonView)view1.findViewById(R.id.revelations_iv);
			// The label is stored in the static NewsApplication.baoliao so other screens read the
			// same name; a null or blank name falls back to the default string.
			NewsApplication.baoliao = cusTomTable.getName();
			if (NewsApplication.baoliao == null
					|| TextUtils.isEmpty(NewsApplication.baoliao.trim())) {
				NewsApplication.baoliao = getString(R.string.report_name_default);
			}
			revelations.setText(NewsApplication.baoliao);
			revelations.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startRevelation();
				}
			});
			break;
		case 2:
			View view2 = View.inflate(activity,
					R.layout.home_option_menu_new_gold, null);
			view.addView(view2);
			gold = (HomeButtonView)view2.findViewById(R.id.gold_iv);
			gold.setText(cusTomTable.getName());
			gold.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startGold();
				}
			});
			break;
		case 3:
			View view3 = View.inflate(activity,
					R.layout.home_option_menu_new_more, null);
			view.addView(view3);
			more = (HomeButtonView) view3.findViewById(R.id.more_iv);
			more.setText(cusTomTable.getName());
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSetting();
				}
			});
			break;
		case 4:
			// Background order 1, 2 and 3 pick the three custom layouts; any other value uses the
			// first one.
			int type = cusTomTable.getBgOrder();
			View view4;
			if (type==1) {
				view4 = View.inflate(activity,
						R.layout.home_option_menu_new_custom, null);
			}else if (type==2) {
				view4 = View.inflate(activity,
						R.layout.home_option_menu_new_custom_2, null);
			}else if (type==3) {
				view4 = View.inflate(activity,
						R.layout.home_option_menu_new_custom_3, null);
			}else {
				view4 = View.inflate(activity,
						R.layout.home_option_menu_new_custom, null);
			}
			view.addView(view4);
			custom = (HomeButtonView) view4.findViewById(R.id.custom_iv);
			custom.setText(cusTomTable.getName());
			custom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startCustomUrl(cusTomTable);
				}
			});
			break;
		}
	}

	private void getFirstPage() {
		concurrenceExcutor.appendTask(new GetFirstPage());
	}

	/**
	 * Fetches the part list from the network on the executor. The paper id is filled in when
	 * missing, and the list is stored in the cache together with the first part's news, and with
	 * its hot spots only when they contain turn news. Any exception becomes a JHException, which
	 * leads to fail.
	 */
	private class GetFirstPage extends BaseTask {
		private PartListDTO mPartListDTO;
		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			loading_ing(loading);
		}
		@Override
		public void doTask() throws JHException {
			try {
				mPartListDTO = HttpRequestUtil.getPartListDTO(defaultPaperId,TYPE);
	
				// A null, empty or all-zero paper id from the server is replaced by
				// defaultPaperId, so the cached list is stored under the id getData looks up.
				if (mPartListDTO != null
						&& (mPartListDTO.getPaperId() == null
								|| mPartListDTO.getPaperId().equalsIgnoreCase("") || mPartListDTO
								.getPaperId().equalsIgnoreCase(
										"00000000-0000-0000-0000-000000000000"))) {
					mPartListDTO.setPaperId(defaultPaperId);
				}
				if (mPartListDTO != null) {
					PartListDBHelper.getInstance().insertPartList(mPartListDTO);
					
					if (mPartListDTO.getPartList() != null
							&& mPartListDTO.getPartList().size() > 0) {
						PartDTO part = mPartListDTO.getPartList().get(0);
						boolean result = LoadMoreNewsTask
								.hasTurnNews(part.getHotSpot());
						if (result) {
							PartListDBHelper.getInstance()
									.insertHotNewsIntoPart(part.getHotSpot(),
											part.getPartId());

						}else {
							// Hot spots without turn news are replaced by an empty list before the
							// default news is cached.
							part.setHotSpot(new ArrayList<HotSpotNewsDTO>());
						}
						PartListDBHelper.getInstance().insertNewsIntoPart(
								part.getDefaultNews(), part.getPartId());
					}
					// The last modify time is recorded only when the response has one.
					if(mPartListDTO.getModifyTime() != null)
					HomeSharedPrefreshUtil
							.getInstance()
							.setLastModifyTime(
									defaultPaperId,
									mPartListDTO.getModifyTime().getTime());
				}
			} catch (Exception e) {
				throw new JHException();
			}
		}
		protected void finish() {
			loading_finish(loading);
		}
		@Override
		public void fail(String errorMessage) {
			finish();
			// On failure the adapter is rebuilt from whatever partListDTO already holds; when it
			// holds nothing yet, an empty list is used and the failure view shows.
			if (partListDTO == null) {
				partListDTO = new PartListDTO();
			}
			initMainAdapter();
			super.fail(errorMessage);
		}
		/**
		 * A null response still gives an empty list, so initMainAdapter hides the tabs and shows
		 * the failure view rather than failing on null.
		 */
		@Override
		public void success() {
			finish();
			if (mPartListDTO == null) {
				mPartListDTO = new PartListDTO();
			}
			partListDTO=mPartListDTO;
			initMainAdapter();
			super.success();
		}
	}

	/**
	 * Restarts the header timer, refreshes the revelations marker and re-registers its callback,
	 * then shows the gold point only for a logged-in user whose manager reports new earn methods.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startTimer();
		setRelelation();	
		if(ILoginService.getIntance().isUserLogin() && gold != null && getActivity() != null
				&& NewEarnGoldMethodMessageManager.getManager(getActivity()).showNewEarnSpot()){
			gold.setVisiblePoint(View.VISIBLE);
		}else if (gold != null) {
			gold.setVisiblePoint(View.GONE);
		}
	}

	/**
	 * The revelations point follows the stored setting, and the callback shows it when a
	 * disclosure arrives, switching to the UI thread because the callback's thread is not
	 * guaranteed. The callback is set again on every resume.
	 */
	private void setRelelation() {
		boolean hasRelelation = UserSettingHelper.hasNewDiscloseMessage(activity);
		
		if (revelations != null) {
			if (hasRelelation) {
				revelations.setVisiblePoint(View.VISIBLE);
			} else {
				revelations.setVisiblePoint(View.GONE);
				
			}
			
		}
		NewsApplication.getInstance().setDisclosedCallback(new IDisclosedArrive() {
			
			@Override
			public void hasNewDisclosed(String content) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (revelations != null) {
							revelations.setVisiblePoint(View.VISIBLE);
						}
					}
				});
				
			}
		});
		
	}

	/**
	 * After a news detail screen returns RESULT_OK, the entry with the returned newsID at
	 * newsPosition is removed from the current list only if the ids match, ignoring case. The page
	 * then switches to the no-data view when the adapter is empty or its only item is a List.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GO_TO_NEWS_CONTENT && resultCode == Activity.RESULT_OK) {

			if (mainViewPager != null) {
				if (mainViewPager.getAdapter() != null) {
					View currentView = ((ViewPagerAdapter) mainViewPager
							.getAdapter()).getView(currentIndex);
					if (currentView != null) {
						ListView listview = (ListView) currentView
								.findViewById(R.id.home_main_pager_newslistview);
						if (data != null) {
								if (data.getExtras() != null) {
									String newsId = data.getStringExtra("newsID");
									int newsPosition = data.getExtras()
											.getInt("newsPosition");
									// Without a news id nothing is removed and the count check
									// below is skipped too.
									if (newsId == null) {
										return;
									}
									List<ReturnNewsDTO> dtos = ((HomeCardDataAdapter)listview.getAdapter()).getList();
									if (dtos != null) {
										ReturnNewsDTO dto = dtos.get(newsPosition);
										if (dto.getNewsId().equalsIgnoreCase(newsId)) {
											dtos.remove(newsPosition);
										} 
									}
								
								}
							
						}
						if (listview.getAdapter() != null) {
							int count = listview.getAdapter().getCount();
							if (count == 0) {
								refreshListNullNews(currentView, listview);
							} else if (count == 1) {
								if (listview.getAdapter().getItem(0) instanceof List) {
									refreshListNullNews(currentView, listview);
								}
							}
							((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	/**
	 * Shows the page's no-data layout in place of the list and pull view; tapping it reloads the
	 * page at currentIndex.
	 */
	protected void refreshListNullNews(View currentView, ListView listview){
		RelativeLayout rl_partnodata = (RelativeLayout) currentView
				.findViewById(R.id.rl_partnodata);
		LinearLayout ll_partnodata = (LinearLayout) currentView
				.findViewById(R.id.ll_partnodata);
		rl_partnodata.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		PullToRefreshView mPullToRefreshView = (PullToRefreshView) currentView
				.findViewById(R.id.home_main_pull_refresh_view);
		if (mPullToRefreshView != null) {
			mPullToRefreshView.setVisibility(View.GONE);
		}
		ll_partnodata.setOnClickListener(new RefreshData(currentIndex,
				currentView));
	}

	/**
	 * Captures the position and view when the listener is created, so a later tap reloads that
	 * page even if currentIndex has changed.
	 */
	private class RefreshData implements View.OnClickListener {

		private int position;
		private View view;

		public RefreshData(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			getPartInfo(position, view);
		}
	}

	private void startTimer() {

		// currentView and hasCurrentView are only logged; the timer restarts either way.
		View currentView = mainViewPager.getChildAt(currentIndex);
		boolean hasCurrentView = false;
		if (currentView != null) {
			hasCurrentView = true;
		}
		Log.i("startTimer", "currentIndex==" + currentIndex + "flag ===="
				+ hasCurrentView);
		resumeTimer();
	}

	/**
	 * Sets full screen on the host window; activity must be non-null.
	 */
	protected void setFullScreen() {
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Clears FLAG_FULLSCREEN through the window attributes and also clears FLAG_LAYOUT_NO_LIMITS;
	 * this runs from initView, so activity must already be set.
	 */
	protected void quitFullScreen() {
		final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	/**
	 * Called by the pager adapter to load a page. Any header or footer refresh left on that view
	 * is ended first, and exceptions are printed.
	 */
	@Override
	public void loadPart(int currentIndex, View view) {
		try {
		PullToRefreshView view1 = (PullToRefreshView) view.findViewById(R.id.home_main_pull_refresh_view);
		if(view1 != null){
			view1.onFooterRefreshComplete();
			view1.onHeaderRefreshComplete();
		}
		loadPartInfo(currentIndex, view);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void loadPartInfo(int currentIndex, View view) {
		getLoadPartInfo(currentIndex, view);
	}
	/**
	 * Syncs the tab strip and currentIndex to the selected page and starts a header refresh when
	 * its tab has a new marker. It then refreshes the page's turn ads, sets the activity's touch
	 * mode and clears the page's unseen-news entry.
	 */
	@Override
	public void doTaskOnPageSelected(int position) {
		mPluginScrollView.buttonSelected(position);
		currentIndex = position;
		mainViewPager.setCurrentItem(currentIndex);
		View view = ((ViewPagerAdapter) mainViewPager.getAdapter())
				.getView(currentIndex);
		boolean selected = mPluginScrollView.hasNew(currentIndex);
		if (selected) {
			PullToRefreshView refreshView = (PullToRefreshView) view
					.findViewById(R.id.home_main_pull_refresh_view);
			initPullToRefreshTask(refreshView);
			refreshView.headerRefreshing();
		}
		notifyTurnNewsAdapter(null);
		if(getActivity() != null){
			changeScrollStateChanged();
		}
		// Only a cleared entry is reported to the activity, so pages without unseen news send
		// nothing.
		if(partListDTO.getPartList() != null && currentIndex <partListDTO.getPartList().size()){
			String prePartId = partListDTO.getPartList().get(currentIndex).getPartId();
			if (hasNewMessage.containsKey(prePartId)) {
				hasNewMessage.remove(prePartId);
				if(getActivity() != null){
					((HomePaperActivity)getActivity()).RemovehasNew(defaultPaperId, prePartId, false);
				}
			}
		}

	}

	@Override
	public void fragmentExit() {
		super.fragmentExit();
		currentIndexDto = null;
		exit();
	}

	/**
	 * Only when uploads are pending is a dialog shown: the left button cancels all uploads and the
	 * right one keeps them and resets isExit.
	 */
	private void exit() {
		if (UpLoadService.getInstance().getTaskSize() > 0) {
			final NewsDialog uploadDialog = new NewsDialog(activity, getString(R.string.close_should_interupt_), true);
			uploadDialog.setLeftMsg(getString(R.string.sure));
			uploadDialog.setRightMsg(getString(R.string.cancel));
			uploadDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadDialog.dismiss();
					UpLoadService.getInstance().cancelAll();
				}
			});
			uploadDialog.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadDialog.dismiss();
					isExit = false;
				}
			});
			uploadDialog.show();
		}
	}

	/**
	 * Shows the previous refresh time on the pull header, stores now as the part's new refresh
	 * time, then reloads the current page with a RefreshNewTask that holds the pull view. Errors
	 * reading the time are printed and the reload still starts.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		partDownRefresh=true;
		View mView = mainViewPagerAdapter.getView(currentIndex);
		try {
			String partid = partListDTO.getPartList().get(currentIndex).getPartId();
			Date date = HomeSharedPrefreshUtil.getInstance().getColumnRefreshTime(partid);
			String dateTime = DateUtils.setCommentReplyTime(date);
			Date currentDate = new Date();
			HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(
					currentDate, partid);
			view.setLastUpdated(dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		concurrenceExcutor.appendTask(new RefreshNewTask(activity, currentIndex, partListDTO.getPartList(),mView,view));
	}

	/**
	 * Starts a load-more for the current page; partUpRefresh makes doTaskSuccess notify the
	 * existing adapter instead of replacing it. Any exception while starting is ignored.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		partUpRefresh=true;
		try {
			View mView = mainViewPagerAdapter.getView(currentIndex);
			concurrenceExcutor.appendTask(new LoadMoreTask(activity,
					currentIndex, partListDTO.getPartList(), mView, view));
		}catch(Exception e) {
		
		}
	}

	/**
	 * Load-more without the spinner, since showLoading and hideLoading do nothing. Results go
	 * through doTaskSuccess, and a failure shows a network message when the error is "no_net" and
	 * a general one otherwise.
	 */
	private class LoadMoreTask extends LoadMoreNewsTask {
		public LoadMoreTask(Context context, int position,
				List<PartDTO> mParts, View mView, PullToRefreshView mPullToRefreshView) {
			super(context, position, mParts, mView, mPullToRefreshView, defaultPaperId, TYPE);
		}

		@Override
		protected void rearrangeHotsNews(
				PartDTO part, List<HotSpotNewsDTO> newHots) {
			rearrangeHotsInfo(part, newHots);
		}

		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean hasMessage,
				boolean hasChangePart) {
			SlidiTemType_CardFragment.this.doTaskSuccess(preParts, parts,
					position, hasMessage, hasChangePart);
		}
		@Override
		protected void showLoading() {
		}
		@Override
		protected void hideLoading() {
		}
		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			String msg = "获取数据失败";
			if ("no_net".equalsIgnoreCase(errorMessage)) {
				msg = "网络连接失败，请检查网络";
			} 
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Header or home-button refresh of one page. homeClick is reset on every success. When the
	 * task reports empty data, the spinner is hidden and the failure view is posted if parts is
	 * null or the part's default news list is empty. currentIndexDto is cleared so the saved
	 * scroll position is restored only once.
	 */
	private class RefreshNewTask extends RefreshPartTask{

		public RefreshNewTask(Context context, int position,
				List<PartDTO> partDtos, View view,
				PullToRefreshView pullToRefreshView) {
			super(context, position, partDtos, view, pullToRefreshView, defaultPaperId, TYPE);
		}
		@Override
		protected void rearrangeHotsNews(
				PartDTO part, List<HotSpotNewsDTO> newHots) {
			rearrangeHotsInfo(part, newHots);
		}
		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean hasMessage,
				boolean hasChangePart) {
			homeClick=false;//恢复首页翻转的点击事件
			if (!isEmptyData) {
				SlidiTemType_CardFragment.this.doTaskSuccess(preParts, parts,
						position, hasMessage, hasChangePart);
			}else{
				loading_finish(SlidiTemType_CardFragment.this.loading);
				if(parts != null){
					PartDTO part = parts.get(position);
					if(part.getDefaultNews()!=null &&  part.getDefaultNews().isEmpty()){
						SlidiTemType_CardFragment.this.handler.sendEmptyMessageDelayed(HIDELOAD, 50);
					}
				} else {
					SlidiTemType_CardFragment.this.handler.sendEmptyMessageDelayed(HIDELOAD, 50);
				}
			}
			SlidiTemType_CardFragment.this.currentIndexDto = null;
			// Casts the activity to HomePaperActivity, so this only works when hosted by it.
			if (((HomePaperActivity)SlidiTemType_CardFragment.this.activity).getRedDot())
			{
				SlidiTemType_CardFragment.this.hasMessage.setVisibility(View.VISIBLE);
			}
			else {
				SlidiTemType_CardFragment.this.hasMessage.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			String msg = "获取数据失败";
			if ("no_net".equalsIgnoreCase(errorMessage)) {
				msg = "网络连接失败，请检查网络";
			} 
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prefers the current page's no-data layout and falls back to the shared netnotdate layout
	 * when there is no adapter or page view. Tapping netnotdate hides it and fetches the part list
	 * again.
	 */
	private void showContentLoadFail() {
		if (mainViewPagerAdapter != null) {
			View mView = mainViewPagerAdapter.getView(currentIndex);
			if (mView != null) {
				mView.findViewById(R.id.rl_partnodata).setVisibility(
						View.VISIBLE);
			} else if (netnotdate != null) {
				netnotdate.setVisibility(View.VISIBLE);
			}
		} else if (netnotdate != null) {
			netnotdate.setVisibility(View.VISIBLE);
		}
		if (netnotdate != null) {
			netnotdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showContentLoadSuccess();
					getFirstPage();
				}
			});
		}

	}

	/**
	 * Same as showContentLoadSuccess but fixed to page 0, for the home button before currentIndex
	 * follows the page change.
	 */
	private void showContentLoadSuccessZear() {
		if (mainViewPagerAdapter != null) {
			View mView = mainViewPagerAdapter.getView(0);
			if (mView != null) {
				mView.findViewById(R.id.rl_partnodata)
						.setVisibility(View.GONE);
			} else if (netnotdate != null) {
				netnotdate.setVisibility(View.GONE);
			}
		} else if (netnotdate != null) {
			netnotdate.setVisibility(View.GONE);
		}
	}
	private void showContentLoadSuccess() {
		if (mainViewPagerAdapter != null) {
			View mView = mainViewPagerAdapter.getView(currentIndex);
			if (mView != null) {
				mView.findViewById(R.id.rl_partnodata)
						.setVisibility(View.GONE);
			} else if (netnotdate != null) {
				netnotdate.setVisibility(View.GONE);
			}
		} else if (netnotdate != null) {
			netnotdate.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared end of every part load. It clears the loaded part's unseen marker when the page is
	 * current and has no new message, then rechecks the red dot. When hasChangePart is set, it
	 * remaps currentIndex and position to the parts' new order by part id. Finally it binds the
	 * loaded page's list and pull view, or hides everything and shows the failure view when parts
	 * is empty.
	 */
	private void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> parts,
			int position, boolean hasMessage, boolean hasChangePart) {
		int prePosition = position;
		String prePartId = "00000000-0000-0000-0000-000000000000";
		if (preParts != null) {
			if (position < preParts.size()) {
				prePartId = preParts.get(position).getPartId();
				if (hasNewMessage.containsKey(prePartId)) {
					if (!hasMessage&&prePosition==currentIndex) {
						hasNewMessage.remove(prePartId);
						if (getActivity() != null) {
							((HomePaperActivity) getActivity()).RemovehasNew(defaultPaperId, prePartId, false);
						}
					}
				}
			}
		}
		checkPoint();
		// Example: preParts A, B, C with currentIndex 1 on B and a new order B, C gives
		// currentIndex 0; an id missing from the new list falls back to index 0.
		if (hasChangePart
				&& currentIndex < preParts.size()
				&& mainViewPagerAdapter != null) {
			String currentPartId = preParts.get(currentIndex).getPartId();
			int currentPosition = LoadMoreNewsTask.getPartIndex(
					currentPartId, parts);
			if (currentPosition < 0) {
				currentPosition = 0;
			}
			mainViewPagerAdapter.setParts(parts);
			currentIndex = currentPosition;
			prePosition = LoadMoreNewsTask.getPartIndex(prePartId, parts);
			if (prePosition == -1 && parts.size() > 0) {
				prePosition = 0;
			}
			mainViewPagerAdapter.resetData(mainViewPager,
					currentPosition);
			mainViewPagerAdapter.notifyDataSetChanged();
			mainViewPager.setCurrentItem(currentIndex);
		}
		if (parts != null && parts.size() != 0) {
			mainViewPager.setVisibility(View.VISIBLE);
			// A single unnamed part hides the tab strip, as in initMainAdapter.
			if(parts.size()==1&&parts.get(0).getPartName().equals("")){
				linearLayout.setVisibility(View.GONE);
				mPluginScrollView.setVisibility(View.GONE);
			}else {
				linearLayout.setVisibility(View.VISIBLE);
				mPluginScrollView.setVisibility(View.VISIBLE);
			}
			initMainAdapterOrListener(parts);
			final PartDTO part = parts.get(prePosition);

			View view1 = mainViewPagerAdapter.getView(prePosition);
			if (view1 != null) {
				newsListView = (ListView) view1
						.findViewById(R.id.home_main_pager_newslistview);
				PullToRefreshView mPullToRefreshView = (PullToRefreshView) view1
						.findViewById(R.id.home_main_pull_refresh_view);
				ImageView turnTop = (ImageView) view1
						.findViewById(R.id.huitop);
				mPullToRefreshView.setTag(newsListView);
				initPullToRefreshTask(mPullToRefreshView);
				homeDataAdapter = (HomeCardDataAdapter) newsListView.getAdapter();
				if (homeDataAdapter == null) {
					homeDataAdapter = new HomeCardDataAdapter(activity,handler);
				}
				homeDataAdapter.setDataList(part);
				// After a footer load the existing adapter is only notified; setting the adapter
				// again would reset the list, and the flag is consumed here.
				if(partUpRefresh){
					homeDataAdapter.notifyDataSetChanged();
					partUpRefresh=!partUpRefresh;
				}else {
					newsListView.setAdapter(homeDataAdapter);
				}
				if(homeClick){
				homeClick = false;
				}
				RelativeLayout rl_partnodata = (RelativeLayout) view1
						.findViewById(R.id.rl_partnodata);
				LinearLayout ll_partnodata = (LinearLayout) view1
						.findViewById(R.id.ll_partnodata);
				// A part with neither default news nor hot spots shows the retry layout and
				// returns early, so the timer restart and the scroll restore below are skipped.
				if (part == null
						|| ((part.getDefaultNews() == null || part
								.getDefaultNews().size() == 0) && (part
								.getHotSpot() == null || part.getHotSpot()
								.size() == 0))) {
					loading_finish(loading);
					rl_partnodata.setVisibility(View.VISIBLE);
					newsListView.setVisibility(View.GONE);
					ll_partnodata.setOnClickListener(new RefreshData(
							prePosition, view1));
					mPullToRefreshView.setVisibility(View.GONE);
					return;
				}
				mPullToRefreshView.setVisibility(View.VISIBLE);

				rl_partnodata.setVisibility(View.GONE);
				newsListView.setVisibility(View.VISIBLE);
				newsListViewSetScrollListener(newsListView, turnTop);
				newsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								// onItemClick is true again after the synchronous call returns, so
								// it only blocks clicks that arrive while this handler is still
								// running.
								if (onItemClick) {
									onItemClick = false;
									try {
										ReturnNewsDTO dto = part
												.getDefaultNews().get(
														position);
										NewsContentActivity
												.startNewsContentActivity(
														SlidiTemType_CardFragment.this,
														(ArrayList<ReturnNewsDTO>) part
																.getDefaultNews(),
														position,
														part.getPartName(),
														"from_home_list",REQUEST_CODE_GO_TO_NEWS_CONTENT);
										homeDataAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
									onItemClick = true;
								}
							}
						});
			}
			// The first success skips the turn-ad refresh; later ones refresh only when the loaded
			// page is the visible one.
			if(firstLoadAD){
				firstLoadAD=!firstLoadAD;
			}else {
				if(currentIndex==prePosition){
					notifyTurnNewsAdapter(part);
				}
			}
			startTimer();
			// Restores the saved list position through the handler only when the loaded part has
			// the saved part id and the adapter has more rows than the saved position.
			if (currentIndexDto != null
					&& partListDTO != null
					&& partListDTO.getPartList() != null
					&& !partListDTO.getPartList().isEmpty()
					&& partListDTO.getPartList().size() > currentIndexDto
							.getCurrenIndex()) {
				PartDTO partDTO = partListDTO.getPartList().get(
						prePosition);
				if (currentIndexDto.getPartDTO() != null
						&& partDTO.getPartId().equals(
								currentIndexDto.getPartDTO().getPartId())
						&& homeDataAdapter.getCount() > currentIndexDto.getCurrenPostion()) {
					Message msg = new Message();
					msg.what = ListMake;
					msg.obj = newsListView;
					msg.arg1 = currentIndexDto.getCurrenPostion();
					handler.sendMessage(msg);
				}
			}
		} else {
			((HomePaperActivity) activity).initTouchModeFullscreen();// 真没数据时要改变Fullscreen状态
			mPluginScrollView.setVisibility(View.GONE);
			mainViewPager.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
			showContentLoadFail();
		}
	}

	/**
	 * 加载轮播广告，成功后刷新当前频道的轮播图
	 * @param mParts
	 *            频道列表数据
	 */
	protected void queryADsTask(List<PartDTO> mParts) {
		LoadADsTask loadAdsTask = new LoadADsTask(mParts.size() * 2);
		loadAdsTask.setTurnADsLoad(new ITurnADsLoad() {

			@Override
			public void LoadADsSuccess() {
				notifyTurnNewsAdapter(null);
			}

			@Override
			public void LoadADsFailed() {

			}
		});
		concurrenceExcutor.appendTask(loadAdsTask);
	}

	/**
	 * Clears the application's load callback only if it is still the one this fragment set, so a
	 * newer registration is kept. Turn-ad state and the ad order index are reset.
	 */
	@Override
	public void onDestroy(){
		if (NewsApplication.getInstance().getNewsAddResult() == addResult) {
			NewsApplication.getInstance().setNewsAddResult(null);
		}
		((NewsApplication) activity.getApplication()).cancelHome();
		HomeSharedPrefreshUtil.getInstance().resetTurnAD();
		ADsArrangementManager.getInstance().setAdOrderIndex(0);
		super.onDestroy();
	}
	
	/**
	 * Keeps ad entries from the old hot-spot list, those at index 1 and at the last index whose
	 * newsId equals the all-zero id, in the new list. The first goes back to index 1 and the
	 * second is appended. For example, old h0, a1, h2, a3 with new n0, n1, n2 gives n0, a1, n1,
	 * n2, a3, and a single new n0 gives n0, a1, a3. With an old list of size 2 only index 1 is
	 * checked. An empty new list only marks the part as having no turn ads.
	 */
	protected void rearrangeHotsInfo(PartDTO part,
			List<HotSpotNewsDTO> newHots) {
		List<HotSpotNewsDTO> oldHots = part.getHotSpot();
		if (newHots == null || newHots.size() == 0) {
			HomeSharedPrefreshUtil.getInstance().setPartHasTurnADs(
					part.getPartId(), false);
			return;
		}
		int size = newHots.size();
		if (oldHots != null && oldHots.size() != 0) {
			List<HotSpotNewsDTO> ads = new ArrayList<HotSpotNewsDTO>();
			HotSpotNewsDTO hot1 = null;
			HotSpotNewsDTO hot2 = null;
			if (oldHots.size() == 2) {
				hot1 = oldHots.get(1);
			} else if (oldHots.size() > 2) {
				hot1 = oldHots.get(1);
				hot2 = oldHots.get(oldHots.size() - 1);
			}
			if (hot1 != null
					&& "00000000-0000-0000-0000-000000000000"
							.equalsIgnoreCase(hot1.getNewsId())) {
				ads.add(hot1);
			}
			if (hot2 != null
					&& "00000000-0000-0000-0000-000000000000"
							.equalsIgnoreCase(hot2.getNewsId())) {
				ads.add(hot2);
			}
			if (size == 1 && ads.size() > 0) {
				newHots.addAll(ads);
			} else if (size > 1) {
				if (ads.size() == 1) {
					newHots.add(1, ads.get(0));
				} else if (ads.size() == 2) {
					newHots.add(1, ads.get(0));
					newHots.add(ads.get(1));
				}
			}
		}
	}

	/**
	 * Page 0 turns on the activity's full-screen touch mode and drops the saved position; any
	 * other page turns it off. It needs an attached activity, which its caller checks.
	 */
	private void changeScrollStateChanged() {
		if (currentIndex == 0) {
			((HomePaperActivity) getActivity()).setTouchModeFullscreen(true);
			currentIndexDto = null;
			System.gc();
		} else {
			((HomePaperActivity) getActivity()).setTouchModeFullscreen(false);
		}
	}

	@Override
	public void doTaskonPageScrollStateChanged(int position) {

	}

	/**
	 * Returns the current index, its part and the list's first visible row, or null when there are
	 * no parts or currentIndex is negative. The row stays unset when the page view does not exist.
	 */
	@Override
	public PartCurrentIndexDto getCurrentPart() {
		PartCurrentIndexDto partCurrentIndexDto = null;
		if (currentIndex >= 0 && partListDTO != null
				&& partListDTO.getPartList() != null
				&& !partListDTO.getPartList().isEmpty()) {
			partCurrentIndexDto = new PartCurrentIndexDto();
			partCurrentIndexDto.setCurrenIndex(currentIndex);
			partCurrentIndexDto.setPartDTO(partListDTO.getPartList().get(
					currentIndex));
			View view = mainViewPagerAdapter.getView(currentIndex);
			if (null != view) {
				ListView listView = (ListView) view
						.findViewById(R.id.home_main_pager_newslistview);
				partCurrentIndexDto.setCurrenPostion(listView
						.getFirstVisiblePosition());
			}
		}
		return partCurrentIndexDto;
	}
	/**
	 * The menu key shows or hides the bottom menu.
	 */
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuView != null) {
				if (menuView.getVisibility() == View.VISIBLE) {
					menuView.setVisibility(View.GONE);
				}else {
					menuView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Scans every tab on the executor for a new marker; when none has one, it posts CHECKPOINT
	 * after 100 ms so the paper's marker is cleared on the handler's thread.
	 */
	private void checkPoint() {
		BaseTask baseTask=new BaseTask() {
			@Override
			public void doTask() throws JHException {
				boolean hasNewPart=false;
				if(partListDTO!=null&&partListDTO.getPartList()!=null&&!partListDTO.getPartList().isEmpty()) {        
					for (int i=0;i<partListDTO.getPartList().size();i++) {
						if(mPluginScrollView.hasNew(i)) {          
							hasNewPart=true;
						}
					}
				}
				if (!hasNewPart) {
					handler.sendEmptyMessageDelayed(CHECKPOINT, 100);
				}
			}
		};
		concurrenceExcutor.addTask(baseTask);
	}

}
