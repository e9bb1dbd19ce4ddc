/*
 * Shows one paper's parts as a row of tabs above a view pager. Each page holds a multi-column list
 * of picture news, and a bottom menu is built from configured tables. Once the application's
 * startup load is done, the part list is read from the database, or fetched by GetFirstPage when
 * the database has none. initMainAdapter then wires the tabs and the pager. Each page asks for its
 * data through loadPart. The tasks queued on concurrenceExcutor report back through doTaskSuccess
 * into orgData, which binds the list or shows the no-data view. currentIndex, partListDTO,
 * hasNewMessage and a few one-shot flags are shared by the handler, the task callbacks and the
 * click listeners, so they must stay consistent with the pager's selected page.
 */
package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.AtlastView.MultiColumnListView;
import com.jh.news.AtlastView.PLA_AbsListView;
import com.jh.news.AtlastView.PullToRefreshView_PLA;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.adapter.AtlastContentAdapter;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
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
import com.jh.news.v4.ads.ADsArrangementManager;
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.TableManager;
import com.jh.news.v4.table.TableManager.IUpdateTableLayout;
import com.jh.news.v4.table.TableParser;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager.IGetNoUserEarnCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pager adapter's page loader, the page-change callback target and the pull-to-refresh
 * listener for every page, so one instance serves all parts of the paper.
 */
public class SlidiTemType_AtlasFragment extends BaseFragment implements ViewPagerAdapter.ILoadProNextPartInfo,
                                                                MainViewPagerLisener.IDoTaskOnPageSelected,PullToRefreshView.OnHeaderRefreshListener,
                                                                PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Filled from getActivity() in onCreate. The constructor runs before the fragment is attached,
	 * so getActivity() still returns null there.
	 */
	private Activity activity ;
	private PluginScrollViewNew mPluginScrollView;
	private LinearLayout linearLayout;
	private View netnotdate ;
	private HomeButtonView revelations,gold,custom,more,home;
	private ChildViewPager contentViewPager ;
	private ViewPagerAdapter mainViewPagerAdapter;
	private View menuView;
	private MainViewPagerLisener mainViewPagerListener;
	/**
	 * Holds the id of the paper whose parts are shown. It is passed to every refresh task and used
	 * as the key for database and shared-preference lookups.
	 */
	private String defaultPaperId;
	/**
	 * The current part list. Tabs, pages and tasks all index into its getPartList() with
	 * currentIndex and positions.
	 */
	private PartListDTO partListDTO ;
	/** The load callback this fragment gave the application, let go at destroy. */
	private IAddResult addResult;
	private LinearLayout loading;
	private Animation loadAnimation;
	private Button quanzi;
	private ImageView slidmenubut;
	private ImageView hasMessage;
	/**
	 * Index of the selected page and tab. Page selection, orgData (after a part reorder) and
	 * initMainAdapterOrListener (which clamps it into range) all rewrite it.
	 */
	private int currentIndex = 0;
	private String strTitle ;
	/**
	 * A saved position passed in by the creator. It restores the selected part and the list scroll
	 * once, then is cleared by the ListMake handler, by changeScrollStateChanged on page 0 and by
	 * fragmentExit.
	 */
	private PartCurrentIndexDto currentIndexDto = null ;
	/**
	 * Sent to every part-list and refresh request as the type argument.
	 */
	private final int TYPE = 3;
	/**
	 * Set when a footer (load-more) refresh starts; orgData clears it once data is bound.
	 */
	private boolean partUpRefresh = false;
	/**
	 * Set by getData when this is not the first entry. The first locally loaded page then starts
	 * one header refresh in loadPartInfo and clears it.
	 */
	private boolean needRefresh = false;
	/**
	 * Part ids currently flagged as having new content. They are re-applied to the tabs whenever
	 * the tab list is rebuilt, and removed when the part is viewed or refreshed.
	 */
	private HashMap<String,Boolean> hasNewMessage = new HashMap<String, Boolean>();
	private Map<String, Boolean> advertiseMap;
	private boolean firstLoadAD =true;
	/**
	 * Blocks repeated home-button taps until a refresh finishes; RefreshNewTask.doTaskSuccess and
	 * orgData reset it.
	 */
	private boolean homeClick=false;
	/**
	 * Makes loadPartInfo show the loading view only for the first load of page 0.
	 */
	private boolean firstIn = true;
	private ConcurrenceExcutor concurrenceExcutor;
	
	private TextView defaultpapertitle;
	private static final int CountView = 0;
	
	
	/**
	 * Lets RefreshNewTask take its first-refresh branch once. That branch and the other branch
	 * bind data the same way.
	 */
	private boolean isFristRrfresh;
	/**
	 * Message codes for handler. CHECKHAS runs checkPoint, HIDELOAD shows the load-fail view,
	 * CHECKPOINT updates the red dot, and ListMake restores a list scroll.
	 */
	private static final int CHECKHAS=1886;
 private int ListMake = 1680;
	private int RefreshMake = 786;
	private final String SETDATAMAKE = "values";
	private final int SETDATA = 1868;
	private static final int HIDELOAD=1876;
	private static final int CHECKPOINT=1668;

	public static final int COLUMNGONE = 10;
	public static final int EXITAPPLICATION = 1000 ;
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 6000;
	/**
	 * Runs on the main thread and carries work posted from background tasks back to the views.
	 * Each message code is checked on its own, so one message triggers exactly one branch.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Posted by orgData with the list in obj and the saved scroll offset in arg1. The
			// saved position is dropped afterwards so the scroll is restored only once.
			if (msg.what == ListMake) {
				MultiColumnListView listView = (MultiColumnListView)msg.obj ;
				listView.scrollTo(0, msg.arg1);
				currentIndexDto =null;
			} else if (RefreshMake == msg.what) {
			}
			if (HIDELOAD == msg.what) {
				showContentLoadFail();
			}

			// Posted 600 ms after the view is created with this fragment in obj, so the first
			// check of the new-content flags runs after the layout exists.
			if (msg.what == CHECKHAS) {
				SlidiTemType_AtlasFragment fragment = (SlidiTemType_AtlasFragment) msg.obj;
				{
					if (fragment != null) {
						fragment.checkPoint();
					}
				}
			}

			// Posted by checkPoint when no tab is flagged new. It clears the paper-level flag in
			// the activity, then shows the unread dot only if the activity still reports one.
			if (CHECKPOINT == msg.what) {
				if (getActivity() != null) {
					((HomePaperActivity) getActivity()).RemovehasNew(
							defaultPaperId, "", true);
					if (((HomePaperActivity) activity).getRedDot()){

						hasMessage.setVisibility(View.VISIBLE);
					}
					else {
						hasMessage.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};
	
	
	public SlidiTemType_AtlasFragment(){
		super();
		
	}
	
	/**
	 * Stores the paper id both as parent id and as defaultPaperId. indexDto, when given, is the
	 * snapshot from getCurrentPart used to reopen the same part and scroll position.
	 */
	public SlidiTemType_AtlasFragment(String parentId, PartCurrentIndexDto indexDto,String strTitle) {
		super();
		setParentId(parentId);
		currentIndexDto = indexDto;
		this.strTitle = strTitle ;
		defaultPaperId = parentId ;
		activity =getActivity();
		

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fills activity before super.onCreate and before any preference or callback code below
		// uses it.
		if(activity==null) activity =getActivity() ;
		super.onCreate(savedInstanceState);
		// All data work of this fragment (part fetches, refreshes, load-more, flag checks) is
		// queued on this one executor.
		concurrenceExcutor= new ConcurrenceExcutor(3);
		
		// When neither of the two other image-loading modes is set (both read as 0), the
		// always-load mode is switched on, so some mode is always active.
		int  type_noAlways= UserSettingHelper.getLoadImageType_noAlways(activity);
		int type_onlywifi= UserSettingHelper.getLoadImageType_onlywifi(activity);
		if(type_noAlways==0&&type_onlywifi==0)
			UserSettingHelper.setLoadPicWhenReadNews_always(activity, 1);
		// The application calls this back when its startup part loading finishes. Both outcomes
		// run initData, so data is shown either way; onCreateView shows the loading view until
		// then. The reference is kept so onDestroy can unregister only its own callback.
		NewsApplication.getInstance().setNewsAddResult(addResult = new IAddResult() {
			@Override
			public void success(Object object) {
				if (activity!=null) {
					initData();
					((HomePaperActivity)activity).loadFinish();
				}
			}
			@Override
			public void fail(Object object) {
				if (activity!=null) {
					initData();
					((HomePaperActivity)activity).loadFinish();
				}
			}
		});
		initGoldNewItem();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views must exist before the handler message and the load-state checks below, which both
		// touch them.
		View view = inflater.inflate(R.layout.activity_news_type_list, null);
		
		initView(view);
		Message message  = handler.obtainMessage();
		message.obj =this;
		message.what = CHECKHAS;
		handler.sendMessageDelayed(message,600);

		// Looked up after initView; the loading view is a separate overlay from netnotdate.
		loading = (LinearLayout) view.findViewById(R.id.InLoading_ll);
	
		
			// Uses the application's two-step startup state. If step one is still running, or
			// finished with success while step two is still running, the loading view stays and
			// the addResult callback calls initData later. In every other case data is loaded now.
			if (NewsApplication.finish_firstParts) {
				if (NewsApplication.isFirstPartsSuccess) {
					if (NewsApplication.finish_secondParts) {
						if (NewsApplication.isSecondPartsSuccess) {//有一个成功
							initData();
						} else {
							initData();
						}
					} else {
						loading_ing(loading);// 第2步还没做完,继续用户等待
					}
				} else {//第一步失败
					initData();
				}
	
			} else {//第一步还没做完
				loading_ing(loading);// 第一步还没做完
			}
		
		return view;
	}

	/**
	 * Clears full-screen mode, moves the loading preference from 4 to 5 when it is 4, then binds
	 * views and the menu.
	 */
	private void initView(View view){
		quitFullScreen();
		
		if(LoadingHelper.getUserPreferences(activity)==4)
			LoadingHelper.setUserPreferences(activity, 5);
		
		initViewById(view);

	}

	/**
	 * Records the part as new, marks its tab and shows the unread dot. Errors are only printed, so
	 * a call made before the views exist does nothing visible.
	 */
	public void hasNews(String partId) {
		try {
			if(activity==null) activity =getActivity() ;
			hasNewMessage.put(partId, true);
			mPluginScrollView.hasNew(partId);
			hasMessage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the UI thread. It acts only if the part was flagged, then clears the tab mark and
	 * tells the activity to drop the flag for this paper and part.
	 */
	public void removehasNews(final String partId) {
		try {
			 activity.runOnUiThread(new Runnable() {
					public void run() {
						if (hasNewMessage.containsKey(partId)) {
							hasNewMessage.remove(partId);
							mPluginScrollView.resetNew(partId);
							if (getActivity() != null) {
								((HomePaperActivity) getActivity()).RemovehasNew(
										defaultPaperId, partId, false);
							}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The title is set first, then the part list is loaded from the database or the network
	 * through getData.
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
	 * Creates the pager adapter only once, then feeds it the current parts. It reuses
	 * currentIndexDto only when the part at the saved index still has the same id, so a changed
	 * list falls back to page 0.
	 */
	private void initMainAdapter(){
		List<PartDTO> parts = partListDTO.getPartList();   
		if(mainViewPagerAdapter==null){
			mainViewPagerAdapter = new HomeViewPagerAdapter(parts,activity);
		}
		
		if (parts != null && parts.size() != 0) {
			mPluginScrollView.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.VISIBLE);
			mainViewPagerAdapter.setParts(parts);
			mainViewPagerAdapter.setViewId(R.layout.home_main_atlas_pager_new);
			mainViewPagerAdapter.setLoadInfo(this);
			contentViewPager.setAdapter(mainViewPagerAdapter);
			if(currentIndexDto!=null){
				// Example: saved index 2 with 4 parts whose index 2 has the same part id sets
				// currentIndex to 2; with only 2 parts the saved index is ignored.
				if(partListDTO.getPartList().size()> currentIndexDto.getCurrenIndex()){
					PartDTO partDTO = partListDTO.getPartList().get(currentIndexDto.getCurrenIndex());
					if(currentIndexDto.getPartDTO()!=null&&partDTO.getPartId().equals(currentIndexDto.getPartDTO().getPartId()))
						currentIndex= currentIndexDto.getCurrenIndex() ;
				}
			}
			List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
			for (int i = 0; i < parts.size(); i++) {
				PartDTO partDTO = parts.get(i);
				ReturnPartDTO dto = new ReturnPartDTO();
				dto.setPartName(partDTO.getPartName());
				dto.setPartId(partDTO.getPartId());
				dtos.add(dto);

				// Parts that already carry default news are marked as not needing a server load.
				if(partDTO.getDefaultNews().size() > 0){
						HomeSharedPrefreshUtil.getInstance().setLoadFromServer(partDTO.getPartId(), false);
				}
			}
			mPluginScrollView.setTestList(dtos);
			mPluginScrollView.setViewPager(contentViewPager);
			// A single part with an empty name has no tab worth showing, so the tab bar and its
			// container are hidden.
			if (partListDTO.getPartList().size() == 1) {
				PartDTO dto = partListDTO.getPartList().get(0);
				if (dto.getPartName().equals("")) {
					mPluginScrollView.setVisibility(View.GONE);
					linearLayout.setVisibility(View.GONE);
				} else {
					linearLayout.setVisibility(View.VISIBLE);
					mPluginScrollView.setVisibility(View.VISIBLE);
				}
			}else{
				linearLayout.setVisibility(View.VISIBLE);
				mPluginScrollView.setVisibility(View.VISIBLE);
			}
			
			// The tab is selected by hand only for a non-zero index, and the activity's
			// full-screen touch mode is turned off away from page 0, matching
			// changeScrollStateChanged.
			if (currentIndex > 0) {
				mPluginScrollView.buttonSelected(currentIndex);
				if (getActivity() != null) {
					((HomePaperActivity) getActivity())
							.setTouchModeFullscreen(false);
				}
			}
			
			// One listener is reused and pointed back at this fragment, so page changes arrive in
			// doTaskOnPageSelected.
			if(mainViewPagerListener==null){
				mainViewPagerListener = new MainViewPagerLisener();
			}
			mainViewPagerListener.setDoTask(this);
			contentViewPager.setOnPageChangeListener(mainViewPagerListener);
			// Setting the current item last makes the page and tab selection agree with the
			// restored index.
			contentViewPager.setCurrentItem(currentIndex);

		} else {
			// An empty or missing part list hides the tabs and shows the load-fail view instead of
			// an empty pager.
			mPluginScrollView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
			
			showContentLoadFail();
		}
	}
	
	/**
	 * 判断指定的PartDTO是否有焦点图
	 * */
	public boolean hasHotsNews(PartDTO part) {
		// True when the part's hot-spot list exists and has at least one entry.
		return !((part.getHotSpot()==null || part.getHotSpot().size()==0));
	}
	/**
	 * 判断指定的PartDTO中是否有焦点图的广告新闻
	 * */
	public boolean hasADs(PartDTO part) {
		// Stops at the first hot-spot whose ad id is non-null and differs, ignoring case, from the
		// fixed id compared against. An empty hot-spot list gives false.
		boolean hasAD = false;
		List<HotSpotNewsDTO> hots = part.getHotSpot();
		for (HotSpotNewsDTO hotSpotNewsDTO : hots) {
			String adId = hotSpotNewsDTO.getADId();
			boolean isAD = adId != null && !"00000000-0000-0000-0000-000000000000".equalsIgnoreCase(adId);
			if (isAD) {
				hasAD = true;
				break;
			}
		}
		return hasAD;
	}
	
	/**
	 * Prefers the current page's own no-data view. The fragment-wide netnotdate view is used when
	 * there is no adapter or the page view does not exist yet.
	 */
	private void showContentLoadFail() {

		if (mainViewPagerAdapter != null) {
			View mView = mainViewPagerAdapter.getView(currentIndex);
			if (mView != null) {
				mView.findViewById(R.id.rl_partnodata).setVisibility(View.VISIBLE);
			} else {
				if (netnotdate != null)
					netnotdate.setVisibility(View.VISIBLE);
			}
		} else {
			if (netnotdate != null)
				netnotdate.setVisibility(View.VISIBLE);
		}
		// Tapping the fragment-wide fail view hides it and fetches the whole part list again.
		if (netnotdate != null)
			netnotdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showContentLoadSuccess();
					getFirstPage();
				}
			});
	}

	/**
	 * Hides the same fail view that showContentLoadFail would have chosen, using the same
	 * page-or-fragment fallback.
	 */
	private void showContentLoadSuccess() {
		if (mainViewPagerAdapter != null) {
			View mView = mainViewPagerAdapter.getView(currentIndex);
			if (mView != null) {
				mView.findViewById(R.id.rl_partnodata).setVisibility(View.GONE);
			} else {
				if (netnotdate != null)
					netnotdate.setVisibility(View.GONE);
			}
		} else {
			if (netnotdate != null)
				netnotdate.setVisibility(View.GONE);
			}

	}
	/**
	 * Retry path for a single page, used by RefreshData taps. It tags the page view with the
	 * current index and the loading view for the task, shows loading for page 0, and queues a
	 * refresh with no pull view.
	 */
	private void getPartInfo(int position, View view) {
		view.setTag(currentIndex);
		view.setTag(R.id.InLoading_ll, loading);
		showContentLoadSuccess();
		if (position == 0) {
			loading_ing(loading);
		}
		// The override uses the task's own position field rather than the callback argument when
		// binding.
		concurrenceExcutor.appendTask(new RefreshPartTask(activity, position,partListDTO.getPartList(),view,null,defaultPaperId,TYPE) {
				 @Override
				protected void doTaskSuccess(List<PartDTO> preParts,List<PartDTO> parts,int position,boolean b, boolean hasChangePart) {
					orgData(preParts,parts,this.position,b,hasChangePart) ;
				}
				@Override
				protected void rearrangeHotsNews(PartDTO part,List<HotSpotNewsDTO> newHots) {
				}
			 });
	}
	
	
	/**
	 * Rebuilds the tab list from parts, puts back every new-content flag kept in hasNewMessage,
	 * and clamps currentIndex into range before selecting its tab. Example: currentIndex 5 with 3
	 * parts becomes 2. orgData calls this only with a non-empty list.
	 */
	public  void initMainAdapterOrListener(List<PartDTO> parts ) {
		List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
		for (int i = 0; i < parts.size(); i++) {
			PartDTO mPart = parts.get(i);
				ReturnPartDTO dto = new ReturnPartDTO();
				dto.setPartName(mPart.getPartName());
				dto.setPartId(mPart.getPartId());
				dtos.add(dto);
		}
		mPluginScrollView.setTestList(dtos);
		for(ReturnPartDTO returnPartDTO : dtos){
			if(hasNewMessage.containsKey(returnPartDTO.getPartId())){
				mPluginScrollView.hasNew(returnPartDTO.getPartId());
			}
		}
		if(currentIndex<0)currentIndex=0;
		if(currentIndex>=dtos.size()) currentIndex = (dtos.size() - 1) ;
		mPluginScrollView.buttonSelected(currentIndex);
	}
	
	/**
	 * Restarts the spin animation each time and shows the overlay. It does nothing when the
	 * fragment has no activity yet.
	 */
	public void loading_ing(View view) {
		if(activity!=null){
		loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
		View image = view.findViewById(R.id.custom_content_loading_image);
		image.startAnimation(loadAnimation);
		view.setVisibility(View.VISIBLE);
		}
	}

	public void loading_finish(View view) {
		view.setVisibility(View.GONE);
	}
	
	
	/**
	 * Routes header and footer pulls of a page to onHeaderRefresh and onFooterRefresh here.
	 */
	private void initPullToRefreshTask(PullToRefreshView mPullToRefreshView){
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}
	
	
	private String getDefaultPaperId(){
		
		return defaultPaperId ;
	}
	
	/**
	 * A cached list with at least one part is shown directly. The first-entry tag is set on the
	 * very first visit; on later visits needRefresh asks for one header refresh. With no cached
	 * parts the list is fetched from the network.
	 */
	private void getData(String defaultPaperId){

		partListDTO = PartListDBHelper.getInstance().getPartListDTO(defaultPaperId);
		if (partListDTO != null && partListDTO.getPartList() != null
				&& partListDTO.getPartList().size() != 0) {
			if (HomeSharedPrefreshUtil.getInstance()
					.getFirstEnterTag("SlidiTemType_AtlasFragment")) {
				HomeSharedPrefreshUtil.getInstance().setFirstEnterTag(
						"SlidiTemType_AtlasFragment");
			} else {
				needRefresh = true;// 不是第一次进入，要显示刷新图标
			}

			initMainAdapter();
		} else {
			getFirstPage();
		}
	}
	
	/**
	 * elapsedDays counts whole days. For example, a diff of 172800000 ms gives
	 * 172800000 / 24 / 60 / 60 / 1000 = 2. The result is true only when strictly more than the
	 * given number of days have passed, so exactly 2 days against days = 2 is false.
	 */
	private boolean moreThanADay(long last_into_app, int days) {
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - last_into_app;
		long elapsedDays = (diff / 24) / 60 / 60 / 1000;
		return elapsedDays > days;
	}

	/**
	 * Uses the title passed to the constructor, or the application's default paper name when that
	 * title is null or empty.
	 */
	private void setTitle(){
		if (!TextUtils.isEmpty(strTitle)) {
			defaultpapertitle.setText(strTitle);
		} else {
			defaultpapertitle.setText(NewsApplication
					.getDefaultNewspaperName());
		}
	}
	private void initViewById(View view) {
		hasMessage=(ImageView) view.findViewById(R.id.has_message);
		defaultpapertitle = (TextView) view.findViewById(R.id.defaultpapertitle);
		mPluginScrollView = (PluginScrollViewNew) view.findViewById(R.id.horizontalScrollView);
		linearLayout= (LinearLayout) view.findViewById(R.id.linearlayout);
		netnotdate = view.findViewById(R.id.netnotdate);
		contentViewPager = (ChildViewPager) view.findViewById(R.id.mainViewPager);
		menuView = view.findViewById(R.id.home_show_menu_new);

		slidmenubut=(ImageView) view.findViewById(R.id.slidmenubut);
		// The slide-menu button asks the activity to toggle its menu.
		slidmenubut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((HomePaperActivity) getActivity()).toggle();
				}
			}
		});
		//根据有无多功能动态创建菜单选项
		TableManager.getTableManager().setUpdateTableLayout(new IUpdateTableLayout() {			
			
			@Override
			public void initMenuHasNotCustomTable(List<CusTomTable> order,
					View menuView) {
				initMenuViewNew(order, menuView, false);				
			}
			
			@Override
			public void initMenuHasCustomTable(List<CusTomTable> order, View menuView) {
				initMenuViewNew(order, menuView, true);				
			}
		});
		
		// Parses the table order from XML and hands it to the table manager. The manager calls
		// back one of the two methods above, deciding whether a fifth, custom slot is shown.
		TableManager.getTableManager().setTableOrder(TableParser.getParser().getCusTomTableFromXML(), menuView);
	}
	
	/***
	 * 根据有无多功能动态创建菜单选项
	 */
	private void initMenuViewNew(List<CusTomTable> order, View menuView, boolean hasCustomTable) {

		// The five menu slots are filled by position in order. The fifth slot is shown only when a
		// custom table exists, and entries past the fifth are ignored.
		LinearLayout view1 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_1);
		LinearLayout view2 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_2);
		LinearLayout view3 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_3);
		LinearLayout view4 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_4);
		LinearLayout view5 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_5);
		if (hasCustomTable) {
			view5.setVisibility(View.VISIBLE);
		}else {
			view5.setVisibility(View.GONE);
		}	
		
		for (int i = 0; i < order.size(); i++) {
			CusTomTable cusTomTable  = order.get(i);
			switch (i) {
			case 0:
				addView(view1, cusTomTable);
				break;
			case 1:
				addView(view2, cusTomTable);
				break;
			case 2:
				addView(view3, cusTomTable);
				break;	
			case 3:
				addView(view4, cusTomTable);
				break;
			case 4:
				addView(view5, cusTomTable);
				break;
			default:
				break;
			}
		}			
	}
	
	/**
	 * Chooses a button layout by the table's icon type: 0 home, 1 disclosure market, 2 gold, 3
	 * settings, 4 custom page. Each button is kept in a field so onResume and other code can
	 * update its dot.
	 */
	private void addView(LinearLayout view, final CusTomTable cusTomTable) {
		View view0 = null;		
		switch (cusTomTable.getCusTomIconType()) {
		case 0:
			view0 = View.inflate(activity, R.layout.home_option_menu_new_home,null);
			view.addView(view0);
			home = (HomeButtonView) view0.findViewById(R.id.home_iv);
			home.setText(cusTomTable.getName());
			home.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores taps while an earlier home refresh has not finished.
					if (homeClick) 
						return;
					if (partListDTO!=null&&partListDTO.getPartList()!=null&&partListDTO.getPartList().size()>0) {
						int viewPagerCount = mainViewPagerAdapter.getCount();
						if (viewPagerCount> 0) {
							// Read before switching pages, so it reflects whether tab 0 was
							// flagged new.
							boolean sRefresh = mPluginScrollView.hasNew(0);
							homeClick = true;
							if (currentIndex == 0) {
								showContentLoadSuccess();
								loading_ing(loading);
								// The pull view's header refresh is used when page 0 is built;
								// otherwise a refresh task is queued directly with no pull view.
								View mView = mainViewPagerAdapter.getView(0);
								if(mView!=null){
									PullToRefreshView refreshView = (PullToRefreshView)mView.findViewById(R.id.home_main_pull_refresh_view);
									refreshView.headerRefreshing();
								}else{
									concurrenceExcutor.appendTask(new RefreshNewTask(activity, 0,partListDTO.getPartList(),mView,null));
								}
							} else {
								contentViewPager.setCurrentItem(0);
								mPluginScrollView.scrollToFirst();
								showContentLoadSuccess();
								loading_ing(loading);
								// When tab 0 is flagged new, the page-selection handler started by
								// setCurrentItem already begins a header refresh, so a second one
								// is only started when it is not flagged.
								if (!sRefresh) {
									View mView = mainViewPagerAdapter.getView(0);
									if(mView!=null){
										PullToRefreshView refreshView = (PullToRefreshView)mView.findViewById(R.id.home_main_pull_refresh_view);
										refreshView.headerRefreshing();
									}else{
										concurrenceExcutor.appendTask(new RefreshNewTask(activity, 0,partListDTO.getPartList(),mView,null));
									}
								}
							}
						}
					} else {
						// Without any parts the home button fetches the part list from scratch.
						showContentLoadSuccess();
						getFirstPage();
					}
				}
			});			
			break;
		case 1:
			view0 = View.inflate(activity, R.layout.home_option_menu_new_revelations, null);
			view.addView(view0);
			revelations = (HomeButtonView) view0.findViewById(R.id.revelations_iv);
			// The name is also stored application-wide; a null or blank name is replaced by the
			// default string resource.
			NewsApplication.baoliao = cusTomTable.getName();
			if(NewsApplication.baoliao == null ||  TextUtils.isEmpty(NewsApplication.baoliao.trim())) {
				NewsApplication.baoliao =getString(R.string.report_name_default) ;
			}
			revelations.setText(NewsApplication.baoliao);
			revelations.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startRevelation();
				}
			});			
			break;
			
		case 2:
			view0 = View.inflate(activity, R.layout.home_option_menu_new_gold,null);
			view.addView(view0);
			gold = (HomeButtonView) view0.findViewById(R.id.gold_iv);
			gold.setText(cusTomTable.getName());
			gold.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startGold();
				}
			});	
			break;
		case 3:
			view0 = View.inflate(activity, R.layout.home_option_menu_new_more,null);
			view.addView(view0);
			more = (HomeButtonView) view0.findViewById(R.id.more_iv);
			more.setText(cusTomTable.getName());
			more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startSetting();
				}
			});	
			break;
		case 4:
			// The background order picks one of three custom layouts; any value other than 2 or 3
			// uses the first layout.
			int type = cusTomTable.getBgOrder();
				if (type == 1) {
					view0 = View.inflate(activity, R.layout.home_option_menu_new_custom,null);
				}else if (type == 2) {
					view0 = View.inflate(activity, R.layout.home_option_menu_new_custom_2,null);
				}else if (type == 3) {
					view0 = View.inflate(activity, R.layout.home_option_menu_new_custom_3,null);
				}else {
					view0 = View.inflate(activity, R.layout.home_option_menu_new_custom,null);
				}		
				view.addView(view0);
				custom = (HomeButtonView) view0.findViewById(R.id.custom_iv);
				custom.setText(cusTomTable.getName());
				
				custom.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startCustomUrl(cusTomTable);
					}
				});	
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * GetFirstPage shows loading itself in prepareTask.
	 */
	private void getFirstPage() {
		concurrenceExcutor.appendTask(new GetFirstPage());

	}
	
	@Override
	public void onResume() {
		super.onResume();
		setRelelation();
		// The gold dot is shown only for a logged-in user when the manager reports a new way to
		// earn; in every other case it is hidden if the button exists.
		if (ILoginService.getIntance().isUserLogin()&& gold!=null&&NewEarnGoldMethodMessageManager.getManager(this.getActivity()).showNewEarnSpot()) {
			gold.setVisiblePoint(View.VISIBLE);
		}else if (gold != null) {
			gold.setVisiblePoint(View.GONE);
		}
	}
	
	/**
	 * Updates the disclosure dot from the stored setting, then registers a callback again on each
	 * resume. A disclosure pushed later turns the dot on from the UI thread.
	 */
	private void setRelelation() {
		boolean hasRelelation = UserSettingHelper.hasNewDiscloseMessage(activity);
		if(revelations != null) {
			if (hasRelelation) {
				revelations.setVisiblePoint(View.VISIBLE);//有新爆料
			}else{
				revelations.setVisiblePoint(View.GONE);//无新爆料
			}
		}
		//接收到推送的爆料回复
		NewsApplication.getInstance().setDisclosedCallback(new IDisclosedArrive() {
			@Override
			public void hasNewDisclosed(String content) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (revelations != null) {
							revelations.setVisiblePoint(View.VISIBLE);//有新爆料
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful return from a news page, and only while the pager has an
		// adapter.
		if (requestCode == REQUEST_CODE_GO_TO_NEWS_CONTENT&&Activity.RESULT_OK== resultCode&&contentViewPager!=null&&contentViewPager.getAdapter()!=null) {
			View currentView = ((ViewPagerAdapter)contentViewPager.getAdapter()).getView(currentIndex);
			if(currentView!=null){
				MultiColumnListView columnListView = (MultiColumnListView)currentView.findViewById(R.id.atlast_multi_listview);
				String newsId=null;
				int newsPosition =0;
				if(data!=null&&data.getExtras()!=null){
					 newsId = data.getStringExtra("newsID");
					 // newsPosition defaults to 0 when the extra is absent.
					 newsPosition =data.getExtras().getInt("newsPosition");
					if(newsId!=null){
						List<ReturnNewsDTO>dtos = ((AtlastContentAdapter)columnListView.getAdapter()).getDataList();
					 if(dtos!=null){
						 ReturnNewsDTO dto = dtos.get(newsPosition);
						 // The item is removed only when the id at that position still matches,
						 // ignoring case. Example: returning newsID X at position 3, where item 3
						 // has id X, removes it and refreshes the grid. If that leaves the list
						 // empty, the no-data view is shown.
						 if(dto.getNewsId().equalsIgnoreCase(newsId)){
							 dtos.remove(newsPosition);
							 ((AtlastContentAdapter)columnListView.getAdapter()).notifyDataSetChanged();
						 }
						int count = dtos.size();
						if (count==0) {
							refreshListNullNews(currentView,columnListView);
						}
					 }
			}
		}
	}
		}
	}
	
	/**
	 * Swaps the page's list and pull view for the no-data view. Tapping it reloads this page
	 * through RefreshData with the current index.
	 */
	protected void refreshListNullNews(View currentView,MultiColumnListView listview){
		RelativeLayout rl_partnodata = (RelativeLayout) currentView
				.findViewById(R.id.rl_partnodata);
		LinearLayout ll_partnodata = (LinearLayout) currentView
				.findViewById(R.id.ll_partnodata);

		rl_partnodata.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);

		PullToRefreshView mPullToRefreshView = (PullToRefreshView) currentView
				.findViewById(R.id.home_main_pull_refresh_view);
		if (mPullToRefreshView != null)
			mPullToRefreshView.setVisibility(View.GONE);
		ll_partnodata.setOnClickListener(new RefreshData(currentIndex, currentView));

	}

	protected void setFullScreen() {
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Clears the full-screen flag through the window attributes and also clears no-limits layout.
	 */
	protected void quitFullScreen() {
		final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Called by the pager adapter when a page needs its data. Any running pull animation on that
	 * page is finished before the load task is queued. Errors are only printed.
	 */
	@Override
	public void loadPart(int position, View view) {
		try {
			PullToRefreshView view1 = (PullToRefreshView)view.findViewById(R.id.home_main_pull_refresh_view);
			if(view1!=null){
				view1.onFooterRefreshComplete();
				view1.onHeaderRefreshComplete();
			}
			loadPartInfo(position,view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click handler that retries loading one page, keeping the position and view it was built
	 * with.
	 */
	private class RefreshData implements OnClickListener {
		private int position;
		private View view;

		public RefreshData(int position,View view) {
			this.position=position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			getPartInfo(position, view);
		}
	}

	/**
	 * Tags the view as getPartInfo does. Unlike getPartInfo, this task first tries the database
	 * before the network.
	 */
	private void loadPartInfo(int position,View view) {
		view.setTag(currentIndex);
		view.setTag(R.id.InLoading_ll, loading);
		if (position==0&&firstIn) {
			firstIn=false;
			loading_ing(loading);// 第2步还没做完,继续用户等待
		}
		RefreshPartTask task = new RefreshPartTask(activity, position,partListDTO.getPartList(),view,null,defaultPaperId,TYPE) {
					// Records whether the network was needed, so doTaskSuccess can tell a local
					// load from a network one.
					boolean getNetData = false;
					@Override
					protected boolean getNetData() {
						String partId = part.getPartId();
						getNetData = !LoadMoreNewsTask.partHasNews(part);
						// A part with no news in memory is replaced, at the same index in the
						// task's list, by the database copy if that copy has news. The network is
						// used only when both are empty.
						if (!LoadMoreNewsTask.partHasNews(part)) {
							PartDTO tempPart = PartListDBHelper.getInstance().getPartDTO(partId);
							if (!LoadMoreNewsTask.partHasNews(tempPart)) {
								getNetData = true;
							}else {
								getNetData = false;
								int index = getPartIndex(partId, parts);
								parts.remove(index);
								parts.add(index, tempPart); 
								
							}
						}
						return getNetData;
					}

					@Override
					protected void showLoading() {
						super.showLoading();
					}

					@Override
					protected void hideLoading() {
						super.hideLoading();
					}

					@Override
					protected void doTaskSuccess(List<PartDTO> preParts,List<PartDTO> parts,int position,boolean b,boolean hasChangePart) {
						orgData(preParts,parts,this.position,false,hasChangePart); 
						// Only a page filled from local data starts the one-time header refresh
						// asked for by needRefresh. It uses the saved index, or page 0, to pick
						// the view.
						if (!getNetData) { //找到数据显示页面
							if (mainViewPagerAdapter != null) {
								int  postion=0;
								if(currentIndexDto!=null)
									postion =currentIndexDto.getCurrenIndex();
								View mView = mainViewPagerAdapter.getView(postion);
								if (mView != null) {
									if(needRefresh){
										PullToRefreshView refreshView = (PullToRefreshView)mView.findViewById(R.id.home_main_pull_refresh_view);
										initPullToRefreshTask(refreshView);
										refreshView.headerRefreshing();
										needRefresh=false;
									}
								}
							}
						}
					}
				};
		concurrenceExcutor.appendTask(task);
	}
	

	@Override
	public void doTaskOnPageSelected(int position) {
		mPluginScrollView.buttonSelected(position);
		currentIndex=position;
		View view = ((ViewPagerAdapter)contentViewPager.getAdapter()).getView(currentIndex);
		
		if(mPluginScrollView.hasNew(currentIndex)){
			PullToRefreshView refreshView = (PullToRefreshView)view.findViewById(R.id.home_main_pull_refresh_view);
			initPullToRefreshTask(refreshView);
			refreshView.headerRefreshing();
		}
		
		if(getActivity()!=null){
			changeScrollStateChanged();
		}
		
		// Viewing a part clears its new-content flag here and in the activity. The tab mark itself
		// is cleared through the refresh path.
		if (partListDTO.getPartList()!=null) {
			String prePartId = null;
			if (currentIndex<partListDTO.getPartList().size()) {
				prePartId =partListDTO.getPartList().get(currentIndex).getPartId();
				if (hasNewMessage.containsKey(prePartId)) {
					hasNewMessage.remove(prePartId);
					((HomePaperActivity) getActivity()).RemovehasNew(
							defaultPaperId, prePartId, false);
				}
			}
		}
		
	}
	/**
	 * Drops the saved position so a later restore is not applied, then may ask about pending
	 * uploads.
	 */
	@Override
	public void fragmentExit() {
		super.fragmentExit();
		currentIndexDto =null;
		exit();
	}

	/**
	 * 退出程序
	 */
	private void exit() {
		// Shows a dialog only while uploads are pending. Confirming cancels all of them and
		// cancelling just closes the dialog.
		if(UpLoadService.getInstance().getTaskSize()>0){
		final NewsDialog uploadDialog = new NewsDialog(activity,getString(R.string.close_should_interupt_), true);
		uploadDialog.setLeftMsg(getString(R.string.sure));
		uploadDialog.setRightMsg(getString(R.string.cancel));
		uploadDialog.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadDialog.dismiss();
				UpLoadService.getInstance().cancelAll();
			}
		});
		uploadDialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadDialog.dismiss();
			}
		});
		uploadDialog.show();
		
	}
	}
	
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The page view is looked up before the date work, so the refresh task gets the page even
		// if the date update fails.
		View mView = mainViewPagerAdapter.getView(currentIndex);
		try {
			String partid = partListDTO.getPartList().get(currentIndex).getPartId();// 获取partid
			// The label shows the previous refresh time of this part, and only then is the stored
			// time set to now.
			String refreshDate = DateUtils.setCommentReplyTime(HomeSharedPrefreshUtil.getInstance().getColumnRefreshTime(partid));
			HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(new Date(), partid);
			view.setLastUpdated(refreshDate);
		}catch(Exception e) {
			e.printStackTrace();
		}
		concurrenceExcutor.appendTask(new RefreshNewTask(activity, currentIndex,partListDTO.getPartList(),mView,view));
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Marks a load-more in progress; orgData clears the mark after binding.
		partUpRefresh = true;
		View mView = mainViewPagerAdapter.getView(currentIndex);
		try{
			concurrenceExcutor.appendTask(new LoadMoreTask(activity, currentIndex,partListDTO.getPartList(),mView,view));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Full refresh of one part. Used for header pulls and for the home button, where the pull view
	 * may be null.
	 */
	private class RefreshNewTask extends RefreshPartTask{

		public RefreshNewTask(Context context, int position,List<PartDTO> parts, View view,
				PullToRefreshView pullToRefreshView) {
			super(context, position,parts,view, pullToRefreshView,defaultPaperId,TYPE);
		}
		@Override
		protected void rearrangeHotsNews(PartDTO part,List<HotSpotNewsDTO> newHots) {
		}
		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,List<PartDTO> parts,int position,boolean hasMessage, boolean hasChangePart) {
			// Any finished refresh releases the home-button guard.
			homeClick = false;
				if (position == 0 || isFristRrfresh) {
					// isEmptyData comes from the base task. New data is bound through orgData. For
					// empty data the loading view is hidden, and the fail view is shown 50 ms
					// later when the part's default news is empty or no parts came back.
					if (!isEmptyData) {
						orgData(preParts,parts,position,hasMessage,hasChangePart);
					} else {
						loading_finish(loading);
						if(parts != null){
							PartDTO part = parts.get(position);
							if (part.getDefaultNews()!=null&&part.getDefaultNews().isEmpty()) {
								handler.sendEmptyMessageDelayed(HIDELOAD,50);
							}
						}else{
							handler.sendEmptyMessageDelayed(HIDELOAD,50);
						}
					}
					isFristRrfresh = false;
				} else {
					if (!isEmptyData) {
						orgData(preParts,parts,position,hasMessage,hasChangePart);
					} else {
						loading_finish(loading);
						if(parts != null){
							PartDTO part = parts.get(position);
							if (part.getDefaultNews()!=null&&part.getDefaultNews().isEmpty()) {
								handler.sendEmptyMessageDelayed(HIDELOAD,50);
							}
						}else{
							handler.sendEmptyMessageDelayed(HIDELOAD,50);
						}
					}
				}
				// The unread dot follows the activity's paper-level state after every refresh.
				if (((HomePaperActivity) activity).getRedDot()) {
					SlidiTemType_AtlasFragment.this.hasMessage.setVisibility(View.VISIBLE);
				} else {
					SlidiTemType_AtlasFragment.this.hasMessage.setVisibility(View.INVISIBLE);
				}
			}

		
		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			String failMsg = "获取数据失败";
			// An error message equal to no_net, ignoring case, gets the network-failure text; any
			// other error gets the general failure text.
			if("no_net".equalsIgnoreCase(errorMessage)){
				failMsg = "网络连接失败，请检查网络";
			}
			Toast.makeText(activity, failMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Appends older news to a page. It shows no loading overlay because the pull view's footer
	 * shows progress.
	 */
	private class LoadMoreTask extends LoadMoreNewsTask{

		public LoadMoreTask(Context context, int position,List<PartDTO> parts, View view,PullToRefreshView pullToRefreshView) {
			super(context, position,parts,view, pullToRefreshView,defaultPaperId,TYPE);
		}

		@Override
		protected void rearrangeHotsNews(PartDTO part,List<HotSpotNewsDTO> newHots) {
		}

		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,List<PartDTO> parts,int position,boolean hasMessage, boolean hasChangePart) {
			orgData(preParts,parts,position,hasMessage,hasChangePart);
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
			String failMsg = "获取数据失败";
			if("no_net".equalsIgnoreCase(errorMessage)){
				failMsg = "网络连接失败，请检查网络";
			}
			Toast.makeText(activity, failMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches the whole part list from the network, stores it in the database and shows it. Any
	 * error while fetching or storing is rethrown as JHException, which leads to fail.
	 */
	private class GetFirstPage extends BaseTask {
		private PartListDTO mPartListDTO;
		@Override
		public void  prepareTask(Void... params){
			super.prepareTask(params);
			loading_ing(loading);
		}
		@Override
		public void doTask() throws JHException {
			try{
				mPartListDTO = HttpRequestUtil.getPartListDTO(defaultPaperId,TYPE);
				// A returned list with a null, empty or fixed paper id is given this fragment's
				// paper id before storing.
				if ((mPartListDTO!=null)
						&&((mPartListDTO.getPaperId()==null)
								||(mPartListDTO.getPaperId().equalsIgnoreCase(""))
								||(mPartListDTO.getPaperId().equalsIgnoreCase("00000000-0000-0000-0000-000000000000")))) {
					mPartListDTO.setPaperId(defaultPaperId);
				}
				if (mPartListDTO != null) {
					
					PartListDBHelper.getInstance().insertPartList(mPartListDTO);
					// Only the first part's news is stored. Its hot spots are kept only when
					// hasTurnNews accepts them; otherwise they are replaced by an empty list.
					if (mPartListDTO.getPartList() != null
							&& mPartListDTO.getPartList().size() > 0) {
							PartDTO part = mPartListDTO.getPartList().get(0);
							boolean result = LoadMoreNewsTask.hasTurnNews(part
									.getHotSpot());
							if (result) {
								PartListDBHelper.getInstance()
										.insertHotNewsIntoPart(part.getHotSpot(),
												part.getPartId());
							} else {
								part.setHotSpot(new ArrayList<HotSpotNewsDTO>());
							}
							PartListDBHelper.getInstance().insertNewsIntoPart(
								part.getDefaultNews(), part.getPartId());
					}
					// The server's modify time is saved per paper when present.
					if (mPartListDTO.getModifyTime()!=null) {
						HomeSharedPrefreshUtil.getInstance().setLastModifyTime(defaultPaperId, mPartListDTO.getModifyTime().getTime());
					}
				}
			}catch(Exception e){
				throw new JHException();
			}
		
		}
		protected void finish(){
			loading_finish(loading);
		}
		@Override
		public void fail(String errorMessage) {
			// On failure, initMainAdapter still runs with whatever partListDTO holds; when it holds
			// nothing yet, an empty list is used and the load-fail view shows.
			finish();
			if (partListDTO == null) {
				partListDTO = new PartListDTO();
			}
			initMainAdapter();
			super.fail(errorMessage);
			
		}
		@Override
		public void success() {
			finish();
			// A null result becomes an empty list, so initMainAdapter takes its load-fail path.
			if (mPartListDTO == null) {
				mPartListDTO = new PartListDTO();
			}
			partListDTO = mPartListDTO;
			initMainAdapter();
			super.success();
		}
	}
	
	/**
	 * Binds a finished task's parts to the page at position. It first clears that part's new flag
	 * when no new messages came for the current page, then follows a part reorder by part id,
	 * rebuilds the tabs, and fills the page or shows its no-data view. prePosition starts as the
	 * task's position and is moved to that part's new index when the order changed.
	 */
	private void orgData(List<PartDTO> preParts, List<PartDTO> parts,int position, boolean hasMessage, boolean hasChangePart) {
		int prePosition = position;
		String prePartId ="00000000-0000-0000-0000-000000000000";
		// The flag is cleared only for the current page and only when hasMessage is false, so a
		// refresh that brought news keeps its mark.
		if(preParts!=null && prePosition<preParts.size()){
			prePartId = preParts.get(position).getPartId();
			if (hasNewMessage.containsKey(prePartId)&&!hasMessage&&prePosition==currentIndex) {
				hasNewMessage.remove(prePartId);
				if(getActivity()!=null)
					((HomePaperActivity) getActivity()).RemovehasNew(defaultPaperId, prePartId,false);
			}
		}
		
		
		// Re-checks the unread dot in the background after any bind.
		checkPoint();

		// When the part list changed, the current page follows its part by id. Example: old order
		// [A,B,C] with C current and new order [C,A] gives currentIndex 0. A part that is no
		// longer present falls back to index 0.
		if ((hasChangePart)&&(currentIndex<preParts.size())&&mainViewPagerAdapter!=null) {
			String currentPartId = preParts.get(currentIndex).getPartId();
			int currentPosition = LoadMoreNewsTask.getPartIndex(currentPartId,parts);
			if(currentPosition<0) currentPosition =0 ;
			mainViewPagerAdapter.setParts(parts);
			currentIndex = currentPosition;
			prePosition = LoadMoreNewsTask.getPartIndex(prePartId,parts);
			if(prePosition==-1&&parts.size()>0)prePosition =0 ;
			mainViewPagerAdapter.resetData(contentViewPager, currentPosition);
			mainViewPagerAdapter.notifyDataSetChanged();
			contentViewPager.setCurrentItem(currentIndex);
		}
		if (parts != null && parts.size() != 0) {
			if (parts.size() == 1&&parts.get(0).getPartName().equals("")) {
				linearLayout.setVisibility(View.GONE);
				mPluginScrollView.setVisibility(View.GONE);
			}else {
				linearLayout.setVisibility(View.VISIBLE);
				mPluginScrollView.setVisibility(View.VISIBLE);
			}
			initMainAdapterOrListener(parts);
			
			// prePosition now indexes the new list, so the page that loaded is the one rebound.
			PartDTO part = parts.get(prePosition);
			
			if (mainViewPagerAdapter != null) {
				View view1 = mainViewPagerAdapter.getView(prePosition);
				if (view1 != null) {
					MultiColumnListView columnListView = (MultiColumnListView)view1.findViewById(R.id.atlast_multi_listview);
					PullToRefreshView_PLA mPullToRefreshView = (PullToRefreshView_PLA)view1.findViewById(R.id.home_main_pull_refresh_view);
					RelativeLayout rl_partnodata = (RelativeLayout)view1.findViewById(R.id.rl_partnodata);

					LinearLayout ll_partnodata = (LinearLayout) view1.
							findViewById(R.id.ll_partnodata);
					ImageView turnTop = (ImageView) view1.findViewById(R.id.huitop);	
					newsListViewSetScrollListener(columnListView,turnTop);
					// A part with no default news shows the no-data view, which reloads on tap,
					// and the method returns early, leaving the ad flag below unchanged.
					if (part == null
							|| part.getDefaultNews() == null
							|| part.getDefaultNews().size() == 0) {
						rl_partnodata.setVisibility(View.VISIBLE);
						columnListView.setVisibility(View.GONE);
						ll_partnodata.setOnClickListener(new RefreshData(prePosition, view1));
						mPullToRefreshView.setVisibility(View.GONE);
						return;
					} else {
						

						// An existing adapter is only notified, so the list's scroll position
						// stays. A new adapter is created only on first bind.
						if (columnListView.getAdapter() != null) {
							((BaseAdapter) columnListView.getAdapter())
									.notifyDataSetChanged();
						
						} else {
							columnListView.setAdapter(new AtlastContentAdapter(getActivity(),part.getDefaultNews()));
					}
						initPullToRefreshTask(mPullToRefreshView);
						mPullToRefreshView.setVisibility(View.VISIBLE);

						rl_partnodata.setVisibility(View.GONE);
						columnListView.setVisibility(View.VISIBLE);

						if (partUpRefresh) {
							partUpRefresh = !partUpRefresh;
						}
						if (homeClick) {
							homeClick = false;
						}
						
						
						// The saved scroll is restored only when the part at this position matches
						// the saved part. It is posted to the handler so the list lays out first.
						if(currentIndexDto!=null){
							if(partListDTO != null && partListDTO.getPartList() != null && !partListDTO.getPartList().isEmpty()){
								if(partListDTO.getPartList().size()>currentIndexDto.getCurrenIndex()){
									PartDTO partDTO = partListDTO.getPartList().get(prePosition);
									if(currentIndexDto.getPartDTO()!=null&&partDTO.getPartId().equals(currentIndexDto.getPartDTO().getPartId())){
										Message msg = new Message();
										msg.what = ListMake;
										msg.obj = columnListView;
										msg.arg1 = currentIndexDto.getCurrenPostion();
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				} 
				if (firstLoadAD) {
					firstLoadAD = !firstLoadAD;
				}
			}
		} else {
			((HomePaperActivity)activity).initTouchModeFullscreen();
			mPluginScrollView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);

			showContentLoadFail();
		}
	}
	
	@Override
	public void onDestroy() {
		if (mainViewPagerAdapter != null) {
			mainViewPagerAdapter = null;
		}
		System.gc();
		if (NewsApplication.getInstance().getNewsAddResult() == addResult) {
			NewsApplication.getInstance().setNewsAddResult(null);
		}
		((NewsApplication)activity.getApplication()).cancelHome();
		HomeSharedPrefreshUtil.getInstance().resetTurnAD();
		ADsArrangementManager.getInstance().setAdOrderIndex(0);
		super.onDestroy();
	}
	/**
	 * The back-to-top button jumps the list to its first item and is visible only while the first
	 * visible item is past index 0.
	 */
	private void newsListViewSetScrollListener(final MultiColumnListView newsListView, final ImageView turnTop) {
		turnTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newsListView.setSelectionFromTop(0, 0);
			}
		});
		newsListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if (firstVisibleItem > 0) {
					turnTop.setVisibility(View.VISIBLE);
				} else {
					turnTop.setVisibility(View.GONE);
				}
			}
		});
	
	}
		
	
	
	
	/**
	 * Page 0 turns the activity's full-screen touch mode on and drops the saved position; any
	 * other page turns it off.
	 */
	private void changeScrollStateChanged() {
		if(currentIndex==0){
			((HomePaperActivity)getActivity()).setTouchModeFullscreen(true);
			currentIndexDto = null ;
			System.gc();
		}else{
			((HomePaperActivity)getActivity()).setTouchModeFullscreen(false);
		}
	}

	@Override
	public void doTaskonPageScrollStateChanged(int position) {
	}
	 /**
	  * Snapshot used to reopen this part later: the current index, its part and the list's
	  * vertical scroll. It returns null when there are no parts, and the scroll stays unset when
	  * the page view does not exist.
	  */
	 public PartCurrentIndexDto getCurrentPart() {
		PartCurrentIndexDto partCurrentIndexDto = null ;
		if (currentIndex>=0&&partListDTO != null && partListDTO.getPartList() != null && !partListDTO.getPartList().isEmpty()) {
			partCurrentIndexDto = new PartCurrentIndexDto() ;
			partCurrentIndexDto.setCurrenIndex(currentIndex);
			partCurrentIndexDto.setPartDTO(partListDTO.getPartList().get(currentIndex));
			View view1 = mainViewPagerAdapter.getView(currentIndex);
			if(view1!=null){
				MultiColumnListView columnListView = (MultiColumnListView)view1.findViewById(R.id.atlast_multi_listview);
				partCurrentIndexDto.setCurrenPostion(columnListView.getScrollY());
			}
			
		}
		return partCurrentIndexDto;
	}
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom menu between shown and hidden.
		if (keyCode == KeyEvent.KEYCODE_MENU && menuView != null) {
			if (menuView.getVisibility() == View.VISIBLE) {
				menuView.setVisibility(View.GONE);
			} else {
				menuView.setVisibility(View.VISIBLE);
			}
		}
		}
	/**
	 * Scans every tab on the executor for a new-content mark. Only when none is marked does it
	 * post CHECKPOINT after 100 ms, which clears the paper-level flag and updates the dot on the
	 * main thread.
	 */
	private void checkPoint() {
		BaseTask baseTask = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				boolean hasNewPart = false;
				if (partListDTO != null && partListDTO.getPartList() != null
						&& !partListDTO.getPartList().isEmpty()) {
					for (int i = 0; i < partListDTO.getPartList().size(); i++) {
						if (mPluginScrollView.hasNew(i)) {
							hasNewPart = true;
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
		
/**
 * 查询是否有新的赚金币方式，有则在金币按钮上显示提示点
 */
	void initGoldNewItem() {
		// Runs only for a logged-in user. A non-empty list of new earning methods shows the gold
		// dot; an empty or null list hides it.
		if (ILoginService.getIntance().isUserLogin()
				) {
			concurrenceExcutor.addTask(NewEarnGoldMethodMessageManager
					.getManager(activity).new GetNoUserEarnTask(
							new IGetNoUserEarnCallBack() {

								@Override
								public void doTaskWithData(List<String> data) {
									if (gold != null
											&& data != null
											&& data.size() > 0) {
										gold.setVisiblePoint(View.VISIBLE);
									}else if (gold != null) {
										gold.setVisiblePoint(View.GONE);
									}
								}
							}));
		}
	}
}
