/*
 * Builds the home screen: a content frame holding one swappable content fragment, plus a left
 * sliding menu whose fragment is installed only once first-level menu data is ready or the device
 * is offline. Network work runs as tasks on a ConcurrenceExcutor, and each task posts a result
 * code to one Handler. The Handler chains the steps: first-level success queues a second-level
 * fetch and posts an insert message, the insert stores the list and posts a display message, and
 * the display message installs the menu fragment. A bottom option bar is built from a table list,
 * with one button per slot. The menu and content fragments live in static fields that other
 * screens reach through this activity.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.utils.ForegroundService;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.Utils;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.TableManager;
import com.jh.news.v4.table.TableParser;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.lottery.GetLotteryActivityInfoTask;
import com.pelmedor.gold.lottery.IGetLotteryCallback;
import com.pelmedor.gold.lottery.LotteryActivitiesManager;
import com.pelmedor.gold.lottery.LotteryDTO;

import java.util.List;

/**
 * As an IAddResult, this activity can be registered in NewsApplication so that success or fail is
 * called when first-level menu data arrives after onCreate has already run.
 */
public class HomePaperActivity extends SlidingFragmentActivity implements
		IAddResult {
	/*** 页面表现 **/
	public final static int EXITAPPLICATION = 1000;

	/**
	 * Set by the first back press and cleared by the EXITAPPLICATION message two seconds later, so
	 * a second back press while it is true leaves the app.
	 */
	private boolean isExit = false;
	private TextView defaultpapertitle;
	private HomeButtonView home;
	private HomeButtonView revelations;
	private HomeButtonView custom;
	private HomeButtonView gold;
	private HomeButtonView more;
	private SlidingMenu mSlidingMenu;
	/**
	 * Message code that makes the handler stop the loading animation; loadFinish sends it so the
	 * stop runs on the handler's thread.
	 */
	private int LOADDIALOGMAKE = 100;
	private LinearLayout loadFailLayout;

	private LinearLayout netnotdate;
	private View menuView;
	private Activity activity;
	/**
	 * Message code that hides menuView and netnotdate; it is posted 100 ms after the menu or the
	 * content fragment is installed.
	 */
	private static final int VISIBLEKU = 886;
	/**
	 * Non-null only while the loading indicator runs; loadFinish and the handler use it as the
	 * flag that loading is in progress.
	 */
	private Animation loadAnimation;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, which is why this comes
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		((PublicApplication) getApplication()).setRootActivity(this);
		MarketMainActivity.userAppClass = getClass();
		AppManager.getInstance().setRootActivity(this);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// Gestures stay off until a SlideMenuFragment is installed; every path that installs one
		// switches the touch mode to fullscreen.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 禁止手势拉出菜单
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// 设置阴影的宽度
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// The "tag" preference is set true here and false in onDestroy, so it records whether this
		// activity is currently alive.
		sp = getSharedPreferences("startinitactivity", MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("tag", true);
		editor.commit();
		Point pt = getScreen();
		activity = this;
		// The menu takes 70% of the screen width; for example, a 1080 px wide screen gives 756 px.
		// If the reported width is not positive, a fixed 260 is used instead.
		if (pt.x > 0) {
			mSlidingMenu.setBehindWidth((int) (pt.x * 0.7f));
		} else {
			mSlidingMenu.setBehindWidth(260);
		}

		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);

		// Must run after setContentView because it looks up views in the content layout; it also
		// creates concurrenceExcutor, which the handler needs.
		initView();
		// There are three paths. Online with menu data already loaded installs the menu at once.
		// Online without it shows loading and registers this activity to receive success or fail.
		// Offline installs the menu at once with whatever data it can load.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (NewsApplication.finish_firstParts) {// 左菜单数据是否已加载完成
				menuFragment = new SlideMenuFragment();
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.menu_frame, menuFragment)
						.commitAllowingStateLoss();
			} else {// 初始化左菜单
				Loading();
				NewsApplication.getInstance().setFristPartNewsAddResult(this);
			}
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menuFragment = new SlideMenuFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, menuFragment)
					.commitAllowingStateLoss();
		}
		// The callback hides and then shows the gold point. gold stays null until the option bar
		// creates a type-2 button, hence the null check.
		new LotteryActivitiesManager()
				.getLotteryActivityInfo(new GetLotteryActivityInfoTask(
						new IGetLotteryCallback() {

							@Override
							public void notifyLotteryTimer(
									final LotteryDTO lotteryDTO) {
								if (gold != null) {
									gold.setVisiblePoint(View.GONE);
									gold.setVisiblePoint(View.VISIBLE);
								}
							}
						}, HomePaperActivity.this));

	}

	/**
	 * 显示加载对话框，在异步任务开始时启动
	 */
	public void loading_ing(View InLoading_ll) {

		if (netnotdate != null) {
			netnotdate.setVisibility(View.GONE);
		}

		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);

		View loadingImage_ll = InLoading_ll
				.findViewById(R.id.custom_content_loading_image);
		loadingImage_ll.startAnimation(loadAnimation);
		InLoading_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * 结束加载对话动画 加载结束后关闭
	 */
	public void loading_finish(View InLoading_ll) {
		if (loadAnimation != null) {
			loadAnimation.cancel();
		}
		InLoading_ll.setVisibility(View.GONE);
		loadAnimation = null;
	}

	/**
	 * 等待框消失
	 * */
	public void loadFinish() {
		loadFinish(false);

	}

	/**
	 * 等待框消失
	 * 
	 * @param isNetNot
	 *            如果结束加载动画时有网络错误界面的 参数传递为true
	 * */
	public void loadFinish(boolean isNetNot) {
		if (loadAnimation != null) {
			if (isNetNot && netnotdate != null) {
				menuView.setVisibility(View.VISIBLE);
				netnotdate.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessage(LOADDIALOGMAKE);
		}

	}

	public void Loading() {
		loading_ing(inLoading_ll);
	}

	/**
	 * 主页
	 */
	public final static int DISPLAY_DATA = 1092;

	/**
	 * 成功获取左菜单
	 */
	public final static int GET_LEVELONE_OK = 273;

	/**
	 * 成功获取二级菜单
	 */
	public final static int GET_LEVELTWO_OK = 546;

	/**
	 * 菜单创建成功
	 */
	public final static int INSERT_LEVELONE = 819;

	/**
	 * Posted when the first-level request throws; msg.obj holds the list, which is null if the
	 * request failed before returning.
	 */
	public final static int GET_DATA_ERROR = 1365;

	/**
	 * Posted when the second-level request returns null or throws ContextDTO.UnInitiateException.
	 */
	public final static int GET_DATA_ERROR_SECOND = 1638;

	private LinearLayout inLoading_ll;

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the activity.
	 * Every branch below tests msg.what separately, and returning false lets the Handler's own
	 * handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 重置退出标记
			if (msg.what == HomePaperActivity.EXITAPPLICATION) {
				isExit = false;
			}
			if (VISIBLEKU == msg.what && netnotdate != null) {
				menuView.setVisibility(View.GONE);
				netnotdate.setVisibility(View.GONE);
			}
			// 结束加载动画
			if (LOADDIALOGMAKE == msg.what && loadAnimation != null) {
				loading_finish(inLoading_ll);
			}
			// Marks first-level loading as finished. The type of the first menu item chooses the
			// second-level task: status 0 queues it with type 0, and status 2 or 3 passes that
			// status on. Both cases then post INSERT_LEVELONE; any other status queues neither.
			if (msg.what == GET_LEVELONE_OK) {
				List<SideiItemDto> sideList = (List<SideiItemDto>) msg.obj;
				NewsApplication.isFirstPartsSuccess = true;
				NewsApplication.finish_firstParts = true;
				if (sideList != null && sideList.size() > 0) {
					SideiItemDto sideiItemDto = sideList.get(0);
					if (sideiItemDto.getOrderStatus() == 0) {
						concurrenceExcutor.addTask(new baseTaskLevelTwoTypeOne(
								sideiItemDto.getPartId(), 0));// 按左菜单第一项的类型添加获取二级栏目的任务到线程池中
						handler.sendMessage(handler.obtainMessage(
								HomePaperActivity.INSERT_LEVELONE, sideList));
					} else if (sideiItemDto.getOrderStatus() == 2
							|| sideiItemDto.getOrderStatus() == 3) {
						concurrenceExcutor.addTask(new baseTaskLevelTwoTypeOne(
								sideiItemDto.getPartId(),
								sideiItemDto.getOrderStatus()));
						handler.sendMessage(handler.obtainMessage(
								HomePaperActivity.INSERT_LEVELONE, sideList));
					}
				} else {
					loading_finish(inLoading_ll);
					netnotdate.setVisibility(View.VISIBLE);
				}
			}
			if (msg.what == GET_LEVELTWO_OK) {
				// Second-level results are stored through PartListDBHelper, and both second-level
				// flags are set.
				PartListDTO records = (PartListDTO) msg.obj;
				NewsApplication.isSecondPartsSuccess = true;
				NewsApplication.finish_secondParts = true;
				PartListDBHelper.getInstance().insertPartList(records);
			}
			// A null list takes the failure path, which calls fail on any registered listener and
			// shows the retry layout. A non-empty list is inserted and passed to success. An empty
			// but non-null list skips both and still goes on to DISPLAY_DATA.
			if (msg.what == INSERT_LEVELONE) {
				OneLevelColumnHelper oneColumnHelper = OneLevelColumnHelper
						.getInstance();
				List<SideiItemDto> leftMenuDto = (List<SideiItemDto>) msg.obj;
				if (leftMenuDto == null) {
					NewsApplication.finish_firstParts = true;// 获取左菜单失败后标记
					if (NewsApplication.getInstance()
							.getFristPartNewsAddResult() != null) {
						NewsApplication.getInstance()
								.getFristPartNewsAddResult().fail(leftMenuDto);
					}
					loading_finish(inLoading_ll);
					loadFailLayout.setVisibility(View.VISIBLE);
				} else {
					if (leftMenuDto != null && !leftMenuDto.isEmpty()) {
						oneColumnHelper.inserts(leftMenuDto);
						if (NewsApplication.getInstance()
								.getFristPartNewsAddResult() != null) {
							NewsApplication.getInstance()
									.getFristPartNewsAddResult()
									.success(leftMenuDto);// 获取左菜单成功后通知
						}
					}
					loading_finish(inLoading_ll);
					loadFailLayout.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(
							HomePaperActivity.DISPLAY_DATA, leftMenuDto));
				}
			}
			// Replaces whatever is in menu_frame with a new SlideMenuFragment;
			// commitAllowingStateLoss lets the commit happen even after the activity's state was
			// saved.
			if (msg.what == DISPLAY_DATA) {// 显示左侧菜单内容

				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				menuFragment = new SlideMenuFragment();
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.menu_frame, menuFragment)
						.commitAllowingStateLoss();

			}
			if (msg.what == GET_DATA_ERROR) {
				List<SideiItemDto> ls = (List<SideiItemDto>) msg.obj;
				loadFailLayout.setVisibility(View.VISIBLE);
				loading_finish(inLoading_ll);
				// Marking first-level loading finished even on failure means a later onCreate
				// installs the menu directly instead of waiting again.
				NewsApplication.finish_firstParts = true;
				if (NewsApplication.getInstance()
						.getFristPartNewsAddResult() != null) {
					NewsApplication.getInstance()
							.getFristPartNewsAddResult().fail(ls);
				}
			}
			if (msg.what == GET_DATA_ERROR_SECOND) {
				NewsApplication.finish_secondParts = true;
				loading_finish(inLoading_ll);
				loadFailLayout.setVisibility(View.VISIBLE);
			}

			return false;
		}
	});

	private void initView() {
		// Created first because both the retry click and the handler queue tasks on it.
		concurrenceExcutor = new ConcurrenceExcutor(1);
		loadFailLayout = (LinearLayout) this.findViewById(R.id.loadFailLayout);
		inLoading_ll = (LinearLayout) findViewById(R.id.InLoading_ll);
		netnotdate = (LinearLayout) findViewById(R.id.netnotdate);
		defaultpapertitle = (TextView) this
				.findViewById(R.id.defaultpapertitle);
		menuView = findViewById(R.id.home_show_menu_new);
		ImageView slidmenubut = (ImageView) this.findViewById(R.id.slidmenubut);
		// The update callbacks are registered before setTableOrder hands over the XML table list,
		// so the manager already holds them when it gets the order. The two callbacks differ only
		// in whether the fifth slot is shown.
		if (menuView != null) {
			TableManager.getTableManager().setUpdateTableLayout(
					new TableManager.IUpdateTableLayout() {
						@Override
						public void initMenuHasNotCustomTable(
								List<CusTomTable> cusTomTables, View menuView) {
							initMenuViewNew(cusTomTables, menuView, false);
						}

						@Override
						public void initMenuHasCustomTable(
								List<CusTomTable> cusTomTables, View menuView) {
							initMenuViewNew(cusTomTables, menuView, true);
						}
					});

			TableManager.getTableManager().setTableOrder(
					TableParser.getParser().getCusTomTableFromXML(), menuView);
		}
		setTitle();
		slidmenubut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// Retry runs only when the network is connected. It hides the fail layout, shows loading,
		// and puts the first-level task at the front of the queue.
		loadFailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.isNetworkConnected(getApplicationContext())) {
					loadFailLayout.setVisibility(View.GONE);
					loading_ing(inLoading_ll);
					concurrenceExcutor.addTaskFirst(baseTaskLevelOne);
				} else {
					BaseToastV.getInstance(getApplicationContext())
							.showToastShort("网络连接不可用");
				}
			}
		});

		// Tapping the network error view asks the menu fragment, if one exists, to reload its
		// data.
		netnotdate.setOnClickListener(onClickListener);
	}

	private ConcurrenceExcutor concurrenceExcutor;
	/**
	 * Runs on the executor and requests first-level parts for this app id. A returned list, even
	 * null or empty, goes out as GET_LEVELONE_OK for the handler to check. An exception posts
	 * GET_DATA_ERROR and is then rethrown as a JHException.
	 */
	BaseTask baseTaskLevelOne = new BaseTask() {

		@Override
		public void doTask() throws JHException {
			List<SideiItemDto> sideList = null;
			PaperDto header = new PaperDto();
			header.setPaperId(AppSystem.getInstance().getAppId());
			try {
				sideList = HttpRequestUtil.GetOneLevelPartDto(header);
				handler.sendMessage(handler.obtainMessage(
						HomePaperActivity.GET_LEVELONE_OK, sideList));
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(
						HomePaperActivity.GET_DATA_ERROR, sideList));
				throw new JHException("get firstPart error");
			}
		}
	};

	/**
	 * Shared by the network error view and the home button; it does nothing while no menu fragment
	 * exists.
	 */
	private View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (menuFragment != null) {
				menuFragment.loadData();
			}
		}
	};

	private void setTitle() {
		defaultpapertitle
				.setText(NewsApplication.getDefaultNewspaperName());
	}

	/**
	 * Tables are placed by position into slots 1 to 5, and entries past the fifth are ignored.
	 * Views are appended to each slot without removing any children already there.
	 */
	private void initMenuViewNew(List<CusTomTable> cusTomTables,
			View view, boolean hasCusTomTable) {
		LinearLayout optionMenu1 = (LinearLayout) view
				.findViewById(R.id.home_option_menu_1);
		LinearLayout optionMenu2 = (LinearLayout) view
				.findViewById(R.id.home_option_menu_2);
		LinearLayout optionMenu3 = (LinearLayout) view
				.findViewById(R.id.home_option_menu_3);
		LinearLayout optionMenu4 = (LinearLayout) view
				.findViewById(R.id.home_option_menu_4);
		LinearLayout optionMenu5 = (LinearLayout) view
				.findViewById(R.id.home_option_menu_5);
		if (hasCusTomTable) {
			optionMenu5.setVisibility(View.VISIBLE);
		} else {
			optionMenu5.setVisibility(View.GONE);
		}
		for (int i = 0; i < cusTomTables.size(); i++) {
			CusTomTable cusTomTable = cusTomTables.get(i);
			switch (i) {
			case 0:
				addView(optionMenu1, cusTomTable);
				break;
			case 1:
				addView(optionMenu2, cusTomTable);
				break;
			case 2:
				addView(optionMenu3, cusTomTable);
				break;
			case 3:
				addView(optionMenu4, cusTomTable);
				break;
			case 4:
				addView(optionMenu5, cusTomTable);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The icon type picks the button: 0 home, 1 revelations, 2 gold, 3 more, 4 custom. Any other
	 * type adds nothing. If a type appears twice, the later button replaces the earlier one in the
	 * matching field.
	 */
	private void addView(LinearLayout optionMenu, final CusTomTable cusTomTable) {
		switch (cusTomTable.getCusTomIconType()) {
		case 0:
			View home_option_menu_new_home = View.inflate(activity,
					R.layout.home_option_menu_new_home, null);
			optionMenu.addView(home_option_menu_new_home);
			home = (HomeButtonView) home_option_menu_new_home
					.findViewById(R.id.home_iv);
			home.setText(cusTomTable.getName());
			home.setOnClickListener(onClickListener);
			break;
		case 1:
			View home_option_menu_new_revelations = View.inflate(activity,
					R.layout.home_option_menu_new_revelations, null);
			optionMenu.addView(home_option_menu_new_revelations);
			revelations = (HomeButtonView) home_option_menu_new_revelations
					.findViewById(R.id.revelations_iv);
			/**
			 * set the button name
			 */
			NewsApplication.baoliao = cusTomTable.getName();
			// A null or whitespace-only name falls back to the report_name_default string, and the
			// chosen name stays in the static NewsApplication.baoliao.
			if (NewsApplication.baoliao == null
					|| TextUtils.isEmpty(NewsApplication.baoliao.trim())) {
				NewsApplication.baoliao = getString(R.string.report_name_default);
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
			View home_option_menu_new_gold = View.inflate(activity,
					R.layout.home_option_menu_new_gold, null);
			optionMenu.addView(home_option_menu_new_gold);
			gold = (HomeButtonView) home_option_menu_new_gold
					.findViewById(R.id.gold_iv);
			gold.setText(cusTomTable.getName());
			gold.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startGold();
				}
			});
			break;
		case 3:
			View home_option_menu_new_more = View.inflate(activity,
					R.layout.home_option_menu_new_more, null);
			optionMenu.addView(home_option_menu_new_more);
			more = (HomeButtonView) home_option_menu_new_more
					.findViewById(R.id.more_iv);
			more.setText(cusTomTable.getName());
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startSetting();
				}
			});
			break;
		case 4:
			// A bgOrder of 2 or 3 picks an alternate layout; 1 and any other value use the base
			// custom layout.
			int type = cusTomTable.getBgOrder();
			View home_option_menu_new_custom = null;
			if (type == 1) {
				home_option_menu_new_custom = View.inflate(activity,
						R.layout.home_option_menu_new_custom, null);
			} else if (type == 2) {
				home_option_menu_new_custom = View
						.inflate(
								activity,
								R.layout.home_option_menu_new_custom_2,
								null);
			} else if (type == 3) {
				home_option_menu_new_custom = View
						.inflate(
								activity,
								R.layout.home_option_menu_new_custom_3,
								null);
			} else {
				home_option_menu_new_custom = View.inflate(activity,
						R.layout.home_option_menu_new_custom, null);
			}
			optionMenu.addView(home_option_menu_new_custom);
			custom = (HomeButtonView) home_option_menu_new_custom
					.findViewById(R.id.custom_iv);
			/**
			 * set the button name
			 */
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
		// onCreate pointed MarketMainActivity.userAppClass at this class.
		final Intent intent = new Intent(activity, MarketMainActivity.class);
		startActivity(intent);
	}

	/**
	 * Closing uses no animation while opening animates.
	 */
	@Override
	public void toggle() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(false);
		} else {
			mSlidingMenu.showMenu(true);
		}
	}

	/**
	 * These are static, so they outlive this instance. exit() releases and nulls both fragments,
	 * and onDestroy nulls those that belong to this instance.
	 */
	public static SlideMenuFragment menuFragment;
	public static BaseFragment baseFragment;
	public static String notificationPartID = null;

	// 通知左菜单移除栏目的新内容标记
	public void RemovehasNew(String parentId, String partId, boolean isClear) {

		if (menuFragment != null) {
			menuFragment.RemoveHews(parentId, partId, isClear);
		}

	}

	/**
	 * 设置这个可以影响到是否可以拉出菜单
	 */
	public void setTouchModeFullscreen(boolean flag) {
		// True lets a swipe anywhere open the menu; false turns gestures off so only the menu
		// button opens it.
		if (flag) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 手势接触菜单
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 禁止手势拉出菜单
		}
	}

	public void initTouchModeFullscreen() {
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 手势接触菜单

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first. Otherwise, a press with isExit false shows a toast and
		// schedules the reset after 2000 ms. For example, presses at 0 s and 1.5 s exit, while
		// presses at 0 s and 2.5 s each show the toast. On exit, ForegroundService is started,
		// exit runs, and the event falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent(false);
				return true;
			} else {
				if (!isExit) {
					isExit = true;
					Toast.makeText(this,
							getString(R.string.press_again_shut_down),
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000);
					return true;
				} else {
					Intent appService = new Intent(this, ForegroundService.class);
					startService(appService);

					exit();// 离开应用
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The content fragment sees every key release; its handling does not change what this
		// method returns.
		if (baseFragment != null) {
			baseFragment.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Each fragment is told to release itself before its static reference is cleared, then a
	 * garbage collection is requested.
	 */
	private void exit() {
		if (menuFragment != null) {
			menuFragment.exit();
			menuFragment = null;
		}
		if (baseFragment != null) {
			baseFragment.fragmentExit();
			baseFragment = null;
		}

		System.gc();
	}

	/**
	 * Closes the menu without animation, turns gestures on, swaps content_frame, and 100 ms later
	 * hides the option bar and the error view through VISIBLEKU.
	 */
	public void switchRightFragment(BaseFragment fragment) {
		try {
			mSlidingMenu.showContent(false);// 关闭滑动菜单
			// The old fragment gets fragmentExit before it is replaced. The replace commits even
			// after the state was saved, like the menu's. Any exception during the switch is
			// swallowed, and baseFragment then keeps its previous value.
			if (baseFragment != null) {
				baseFragment.fragmentExit();
			}

			initTouchModeFullscreen();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
			baseFragment = fragment;
			handler.sendEmptyMessageDelayed(VISIBLEKU, 100);

		} catch (Exception e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent appService = new Intent(this, ForegroundService.class);
		// Stops the service that the double-back exit starts, so returning to the app ends it.
		stopService(appService);
	}

	/**
	 * Reads the width and height from the Display returned by Utils.getScreenWidthAndHeight.
	 */
	public Point getScreen() {
		Display currentDisplay = Utils.getScreenWidthAndHeight(this);
		return new Point(currentDisplay.getWidth(),
				currentDisplay.getHeight());
	}

	public BaseFragment getBaseFragment() {
		return baseFragment;
	}

	/*
	 * 如果有新内容后，需要给小红点
	 */
	public void hasNews(String partid) {
		if (baseFragment != null) {
			baseFragment.hasNews(partid);
		}
	}

	@Override
	protected void onDestroy() {
		// The preference is reset before the static fragment references are checked.
		editor.putBoolean("tag", false);
		editor.commit();
		AppManager.setRootActivity(null);
		// The static fragments are let go when they belong to this activity.
		if (menuFragment != null && menuFragment.getActivity() == this) {
			menuFragment = null;
		}
		if (baseFragment != null && baseFragment.getActivity() == this) {
			baseFragment = null;
		}
		super.onDestroy();
	}

	@Override
	public void success(Object object) {
		// Called through NewsApplication when first-level data arrives after onCreate registered
		// this activity. It installs the menu, and unregistering stops later results from reaching
		// it.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menuFragment = new SlideMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment)
				.commitAllowingStateLoss();
		handler.sendEmptyMessageDelayed(VISIBLEKU, 100);
		NewsApplication.getInstance().setFristPartNewsAddResult(null);

	}

	// 获取左菜单数据失败后
	@Override
	public void fail(Object object) {
		// Same as success, but it also stops the loading indicator, since the failure path may not
		// have done so.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menuFragment = new SlideMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment)
				.commitAllowingStateLoss();
		loading_finish(inLoading_ll);
		handler.sendEmptyMessageDelayed(VISIBLEKU, 100);
		NewsApplication.getInstance().setFristPartNewsAddResult(null);

	}

	public void setHomePaperTitle(String title) {
		defaultpapertitle.setText(title);
	}

	public boolean getRedDot() {
		// Reports false when no menu fragment exists.
		return menuFragment != null ? menuFragment.getRedDot() : false;
	}

	public void displayLoadFailLayout() {
		// Stops loading and shows the retry layout, whose click requeues the first-level task.
		loading_finish(inLoading_ll);
		loadFailLayout.setVisibility(View.VISIBLE);
	}

	// 请求频道栏目中内容列表所需要的线程任务
	private class baseTaskLevelTwoTypeOne extends BaseTask {
		/**
		 * Type 0 uses the one-argument request, and any other type (2 or 3 from the handler) is
		 * passed along. A null result or ContextDTO.UnInitiateException posts
		 * GET_DATA_ERROR_SECOND and throws a JHException.
		 */
		private String parentId;
		private int type;
		private PartListDTO partListDTO;

		public baseTaskLevelTwoTypeOne(String parentId, int type) {
			this.type = type;
			this.parentId = parentId;
		}

		@Override
		public void doTask() throws JHException {
			try {
				if (type == 0) {
					partListDTO = HttpRequestUtil.getPartListDTO(parentId);
				} else {
					partListDTO = HttpRequestUtil.getPartListDTO(parentId, type);
				}
				if (partListDTO == null) {
					handler.sendEmptyMessage(HomePaperActivity.GET_DATA_ERROR_SECOND);
					throw new JHException("get pageContent error");
				} else {
					handler.sendMessage(handler.obtainMessage(
							HomePaperActivity.GET_LEVELTWO_OK, partListDTO));
				}
			} catch (ContextDTO.UnInitiateException e) {
				handler.sendEmptyMessage(HomePaperActivity.GET_DATA_ERROR_SECOND);
				throw new JHException("get pageContent error");
			}
		}
	}
}
