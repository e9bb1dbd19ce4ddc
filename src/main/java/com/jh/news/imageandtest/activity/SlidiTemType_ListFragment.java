package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.upload.UpLoadService;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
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
import com.jh.news.v4.HomeDataAdapter;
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
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.TableManager;
import com.jh.news.v4.table.TableParser;
import com.pelmedor.gold.GoldMainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 列表类栏目（OrderStatus 0）：上方版块标签，每个版块一页，页内是可下拉刷新、上拉加载的新闻列表（HomeDataAdapter，有热点时首行为轮播）
 */
public class SlidiTemType_ListFragment extends BaseFragment implements
		ViewPagerAdapter.ILoadProNextPartInfo,
		MainViewPagerLisener.IDoTaskOnPageSelected,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/** 未登录时的"嘿"提示框本进程内是否已弹过（新闻正文页读写） */
	public static boolean hasShowHeyDialog = false;

	/**
	 * onActivityResult handles only results returned with this code.
	 */
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;
	/** 列表栏目的类型码 */
	private static final int TYPE = 0;

	private Activity activity;
	private String defaultPaperId;
	private String strTitle;
	private PartCurrentIndexDto currentIndexDto;
	private int currentIndex;
	private PartListDTO partListDTO;
	/** The load callback this fragment gave the application, let go at destroy. */
	private IAddResult addResult;
	private ConcurrenceExcutor concurrenceExcutor;
	private HomeViewPagerAdapter mainViewPagerAdapter;
	/**
	 * Ids of parts marked as having new content. They are kept here so setTabs can re-mark the
	 * tabs after a rebuild.
	 */
	private final Set<String> newParts = new HashSet<String>();
	private boolean firstIn = true;
	/**
	 * Runs on the main looper and is handed to each list adapter. Pending posts are removed in
	 * onDestroy.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private TextView defaultpapertitle;
	private ImageView hasMessage;
	private PluginScrollViewNew mPluginScrollView;
	private LinearLayout linearLayout;
	private LinearLayout netnotdate;
	private ChildViewPager mainViewPager;
	private View menuView;
	private LinearLayout loading;

	public SlidiTemType_ListFragment() {
		super();
	}

	public SlidiTemType_ListFragment(String parentId,
			PartCurrentIndexDto currentIndexDto, String title) {
		super();
		setParentId(parentId);
		// The parent id is also the paper id used for every database and server lookup.
		defaultPaperId = parentId;
		this.currentIndexDto = currentIndexDto;
		strTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		super.onCreate(savedInstanceState);
		concurrenceExcutor = new ConcurrenceExcutor(3);
		((NewsApplication) activity.getApplication()).showHome();
		// 启动时预取的栏目内容到了（或失败）就从数据库重新显示
		NewsApplication.getInstance().setNewsAddResult(addResult = new IAddResult() {
			@Override
			public void success(Object object) {
				onPreloadFinished();
			}

			@Override
			public void fail(Object object) {
				onPreloadFinished();
			}
		});
	}

	private void onPreloadFinished() {
		// The preload callback can arrive before onCreateView has run. A non-null title view means
		// the views exist, so initData is safe to call.
		if (activity != null && defaultpapertitle != null) {
			initData();
			((HomePaperActivity) activity).loadFinish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_news_type_list, null);
		initViews(view);
		// 启动预取还没结束时先转圈，等预取回调再显示
		if (NewsApplication.finish_firstParts
				&& (!NewsApplication.isFirstPartsSuccess || NewsApplication.finish_secondParts)) {
			initData();
		} else {
			loading_ing(loading);
		}
		return view;
	}

	private void initViews(View view) {
		hasMessage = (ImageView) view.findViewById(R.id.has_message);
		defaultpapertitle = (TextView) view.findViewById(R.id.defaultpapertitle);
		mPluginScrollView = (PluginScrollViewNew) view
				.findViewById(R.id.horizontalScrollView);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		netnotdate = (LinearLayout) view.findViewById(R.id.netnotdate);
		mainViewPager = (ChildViewPager) view.findViewById(R.id.mainViewPager);
		menuView = view.findViewById(R.id.home_show_menu_new);
		loading = (LinearLayout) view.findViewById(R.id.InLoading_ll);
		view.findViewById(R.id.slidmenubut).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							((HomePaperActivity) getActivity()).toggle();
						}
					}
				});
		netnotdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide the no-data view while the retry is running. The load shows it again if the
				// result is still empty.
				netnotdate.setVisibility(View.GONE);
				getFirstPage();
			}
		});
		TableManager.getTableManager().setUpdateTableLayout(
				new TableManager.IUpdateTableLayout() {
					@Override
					public void initMenuHasNotCustomTable(List<CusTomTable> list,
							View menu) {
						initMenuView(list, menu, false);
					}

					@Override
					public void initMenuHasCustomTable(List<CusTomTable> list,
							View menu) {
						initMenuView(list, menu, true);
					}
				});
		TableManager.getTableManager().setTableOrder(
				TableParser.getParser().getCusTomTableFromXML(), menuView);
	}

	private void initData() {
		if (!TextUtils.isEmpty(strTitle)) {
			defaultpapertitle.setText(strTitle);
		} else {
			defaultpapertitle.setText(NewsApplication.getDefaultNewspaperName());
		}
		partListDTO = PartListDBHelper.getInstance().getPartListDTO(defaultPaperId);
		if (partListDTO == null || partListDTO.getPartList() == null
				|| partListDTO.getPartList().isEmpty()) {
			// The database has no parts for this paper, so fetch them from the server.
			getFirstPage();
		} else {
			initMainAdapter();
		}
	}

	private void getFirstPage() {
		concurrenceExcutor.appendTask(new GetFirstPage());
	}

	/**
	 * 建立版块标签和分页；没有版块时显示"暂无数据"
	 */
	private void initMainAdapter() {
		List<PartDTO> parts = partListDTO.getPartList();
		if (parts == null || parts.isEmpty()) {
			mPluginScrollView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
			netnotdate.setVisibility(View.VISIBLE);
			return;
		}
		netnotdate.setVisibility(View.GONE);
		if (mainViewPagerAdapter == null) {
			mainViewPagerAdapter = new HomeViewPagerAdapter(parts, activity);
		}
		mainViewPagerAdapter.setParts(parts);
		mainViewPagerAdapter.setViewId(R.layout.home_main_card_pager);
		mainViewPagerAdapter.setLoadInfo(this);
		mainViewPager.setAdapter(mainViewPagerAdapter);
		// 只有保存的位置仍指向同一版块时才恢复
		currentIndex = 0;
		// The saved index is used only if it is in range and the part at that index still has the
		// same id. Otherwise start at 0.
		if (currentIndexDto != null && currentIndexDto.getPartDTO() != null
				&& currentIndexDto.getCurrenIndex() < parts.size()
				&& parts.get(currentIndexDto.getCurrenIndex()).getPartId()
						.equals(currentIndexDto.getPartDTO().getPartId())) {
			currentIndex = currentIndexDto.getCurrenIndex();
		}
		setTabs(parts);
		MainViewPagerLisener listener = new MainViewPagerLisener();
		listener.setDoTask(this);
		mainViewPager.setOnPageChangeListener(listener);
		mainViewPager.setCurrentItem(currentIndex);
		// Starting on a page other than the first turns off full-screen touch mode, matching
		// doTaskOnPageSelected.
		if (currentIndex > 0) {
			((HomePaperActivity) activity).setTouchModeFullscreen(false);
		}
	}

	private void setTabs(List<PartDTO> parts) {
		List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
		for (PartDTO part : parts) {
			ReturnPartDTO dto = new ReturnPartDTO();
			dto.setPartName(part.getPartName());
			dto.setPartId(part.getPartId());
			dtos.add(dto);
		}
		mPluginScrollView.setTestList(dtos);
		mPluginScrollView.setViewPager(mainViewPager);
		for (String partId : newParts) {
			mPluginScrollView.hasNew(partId);
		}
		// 只有一个没有名字的版块时不显示标签栏
		boolean noTabs = parts.size() == 1
				&& TextUtils.isEmpty(parts.get(0).getPartName());
		mPluginScrollView.setVisibility(noTabs ? View.GONE : View.VISIBLE);
		linearLayout.setVisibility(noTabs ? View.GONE : View.VISIBLE);
		// Clamp the index when a rebuilt part list is shorter. Callers pass only non-empty lists.
		if (currentIndex >= parts.size()) {
			currentIndex = parts.size() - 1;
		}
		mPluginScrollView.buttonSelected(currentIndex);
	}

	/**
	 * 分页生成一页时调用：先用内存里的版块新闻，其次数据库，都没有才请求服务器
	 */
	@Override
	public void loadPart(int position, View view) {
		view.setTag(currentIndex);
		view.setTag(R.id.InLoading_ll, loading);
		// The full-screen spinner is shown only for the first load of page 0.
		if (position == 0 && firstIn) {
			firstIn = false;
			loading_ing(loading);
		}
		concurrenceExcutor.appendTask(new RefreshPartTask(activity, position,
				partListDTO.getPartList(), view, null, defaultPaperId, TYPE) {
			@Override
			protected boolean getNetData() {
				// Returning false means no server request. Use the in-memory news if the part has
				// any. Otherwise take the database copy and put it into the list at the same
				// index. Request from the server only when neither has news.
				if (LoadMoreNewsTask.partHasNews(part)) {
					return false;
				}
				PartDTO saved = PartListDBHelper.getInstance().getPartDTO(
						part.getPartId());
				if (!LoadMoreNewsTask.partHasNews(saved)) {
					return true;
				}
				int index = LoadMoreNewsTask.getPartIndex(part.getPartId(),
						parts);
				parts.remove(index);
				parts.add(index, saved);
				return false;
			}

			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				showPart(parts, this.position, hasChangePart);
			}
		});
	}

	/**
	 * 把第position个版块的新闻放进它那一页的列表
	 */
	private void showPart(List<PartDTO> parts, final int position,
			boolean hasChangePart) {
		loading_finish(loading);
		if (parts == null || parts.isEmpty() || mainViewPagerAdapter == null) {
			netnotdate.setVisibility(View.VISIBLE);
			return;
		}
		// The server changed the part set, so the pages and tabs are rebuilt before the page is
		// filled.
		if (hasChangePart) {
			mainViewPagerAdapter.setParts(parts);
			mainViewPagerAdapter.notifyDataSetChanged();
			setTabs(parts);
		}
		// After a rebuild the list may be shorter than the requested position.
		if (position >= parts.size()) {
			return;
		}
		// Null when the pager has not created this page yet.
		final View page = mainViewPagerAdapter.getView(position);
		if (page == null) {
			return;
		}
		final PartDTO part = parts.get(position);
		final ListView listView = (ListView) page
				.findViewById(R.id.home_main_pager_newslistview);
		PullToRefreshView pullView = (PullToRefreshView) page
				.findViewById(R.id.home_main_pull_refresh_view);
		View noData = page.findViewById(R.id.rl_partnodata);
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);
		// Both pull states are completed on every fill, so whichever gesture started the load
		// stops spinning.
		pullView.onHeaderRefreshComplete();
		pullView.onFooterRefreshComplete();
		boolean empty = (part.getDefaultNews() == null || part.getDefaultNews()
				.isEmpty())
				&& (part.getHotSpot() == null || part.getHotSpot().isEmpty());
		if (empty) {
			noData.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.GONE);
			page.findViewById(R.id.ll_partnodata).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the empty page retries the load for the same page.
							loadPart(position, page);
						}
					});
			updateRedDot();
			return;
		}
		noData.setVisibility(View.GONE);
		pullView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		HomeDataAdapter adapter = (HomeDataAdapter) listView.getAdapter();
		if (adapter == null) {
			adapter = new HomeDataAdapter(activity, handler);
			adapter.setDataList(part);
			listView.setAdapter(adapter);
			initListView(listView,
					(ImageView) page.findViewById(R.id.huitop));
		} else {
			adapter.setDataList(part);
		}
		// 切回栏目时恢复列表位置，只恢复一次
		if (currentIndexDto != null && position == currentIndexDto.getCurrenIndex()
				&& currentIndexDto.getPartDTO() != null
				&& part.getPartId().equals(currentIndexDto.getPartDTO().getPartId())
				&& currentIndexDto.getCurrenPostion() < adapter.getCount()) {
			listView.setSelection(currentIndexDto.getCurrenPostion());
		}
		// This is cleared after the first page is shown, whichever page it is. The saved list
		// position is restored only if that first page is the saved part.
		currentIndexDto = null;
		updateRedDot();
	}

	private void initListView(final ListView listView, final ImageView turnTop) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeDataAdapter adapter = (HomeDataAdapter) listView.getAdapter();
				// 有热点时第0行是轮播，它自己处理点击，新闻行要减一
				int index = adapter.hasHotsNews() ? position - 1 : position;
				// Ignore taps on rows outside the news list, such as the carousel or footer rows.
				if (index < 0 || index >= adapter.getList().size()) {
					return;
				}
				NewsContentActivity.startNewsContentActivity(
						SlidiTemType_ListFragment.this, adapter.getList(), index,
						adapter.getDataList().getPartName(), "from_home_list",
						REQUEST_CODE_GO_TO_NEWS_CONTENT);
				adapter.notifyDataSetChanged();
			}
		});
		turnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once the first row has scrolled out of view.
				turnTop.setVisibility(firstVisibleItem > 0 ? View.VISIBLE
						: View.GONE);
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The refresh always targets the currently selected page, whichever PullToRefreshView
		// fired.
		View page = mainViewPagerAdapter.getView(currentIndex);
		concurrenceExcutor.appendTask(new RefreshPartTask(activity,
				currentIndex, partListDTO.getPartList(), page, view,
				defaultPaperId, TYPE) {
			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				// With no new data, only stop the spinner and leave the current list as it is.
				if (isEmptyData) {
					loading_finish(loading);
				} else {
					showPart(parts, position, hasChangePart);
				}
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				showLoadError(errorMessage);
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		View page = mainViewPagerAdapter.getView(currentIndex);
		concurrenceExcutor.appendTask(new LoadMoreNewsTask(activity,
				currentIndex, partListDTO.getPartList(), page, view,
				defaultPaperId, TYPE) {
			// Left empty so the full-screen spinner stays hidden while the footer shows its own
			// progress.
			@Override
			protected void showLoading() {
			}

			@Override
			protected void hideLoading() {
			}

			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				showPart(parts, position, hasChangePart);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				showLoadError(errorMessage);
			}
		});
	}

	private void showLoadError(String errorMessage) {
		if (activity == null) {
			return;
		}
		// The task reports a missing network as "no_net", compared ignoring case. Any other error
		// gets the generic message.
		String msg = "no_net".equalsIgnoreCase(errorMessage) ? "网络连接失败，请检查网络"
				: "获取数据失败";
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void doTaskOnPageSelected(int position) {
		currentIndex = position;
		mPluginScrollView.buttonSelected(position);
		if (getActivity() != null) {
			// 只有第一个版块时允许手势拉出菜单
			((HomePaperActivity) getActivity()).setTouchModeFullscreen(position == 0);
		}
		List<PartDTO> parts = partListDTO.getPartList();
		if (parts != null && position < parts.size()) {
			clearNew(parts.get(position).getPartId());
		}
	}

	@Override
	public void doTaskonPageScrollStateChanged(int state) {
	}

	private void clearNew(String partId) {
		// remove() returns true only when the part was marked, so tab and menu markers are cleared
		// once per mark. The red dot is re-evaluated every time.
		if (newParts.remove(partId)) {
			mPluginScrollView.resetNew(partId);
			if (getActivity() != null) {
				((HomePaperActivity) getActivity()).RemovehasNew(defaultPaperId,
						partId, false);
			}
		}
		updateRedDot();
	}

	/**
	 * 本栏目没有带标记的版块时清掉它在菜单里的标记；标题旁红点表示还有栏目带新内容
	 */
	private void updateRedDot() {
		if (!(getActivity() instanceof HomePaperActivity) || hasMessage == null) {
			return;
		}
		HomePaperActivity home = (HomePaperActivity) getActivity();
		if (newParts.isEmpty()) {
			// Called with an empty part id and true once no part of this column is still marked.
			home.RemovehasNew(defaultPaperId, "", true);
		}
		hasMessage.setVisibility(home.getRedDot() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void hasNews(String partId) {
		// The id is added before the view calls. If they throw because the views do not exist yet,
		// setTabs still re-applies the marker later.
		try {
			newParts.add(partId);
			mPluginScrollView.hasNew(partId);
			hasMessage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removehasNews(final String partId) {
		if (activity == null) {
			return;
		}
		// This can be called off the main thread, so the view work is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPluginScrollView != null && newParts.contains(partId)) {
					clearNew(partId);
				}
			}
		});
	}

	@Override
	public PartCurrentIndexDto getCurrentPart() {
		if (partListDTO == null || partListDTO.getPartList() == null
				|| currentIndex < 0
				|| currentIndex >= partListDTO.getPartList().size()) {
			return null;
		}
		PartCurrentIndexDto dto = new PartCurrentIndexDto();
		dto.setCurrenIndex(currentIndex);
		dto.setPartDTO(partListDTO.getPartList().get(currentIndex));
		View page = mainViewPagerAdapter == null ? null : mainViewPagerAdapter
				.getView(currentIndex);
		if (page != null) {
			ListView listView = (ListView) page
					.findViewById(R.id.home_main_pager_newslistview);
			// This is a ListView row that counts the carousel row. showPart passes it straight
			// back to setSelection, so the two stay consistent.
			dto.setCurrenPostion(listView.getFirstVisiblePosition());
		}
		return dto;
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		// 菜单键显示或隐藏底部按钮栏
		if (keyCode == KeyEvent.KEYCODE_MENU && menuView != null) {
			menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	}

	@Override
	public void fragmentExit() {
		super.fragmentExit();
		currentIndexDto = null;
		// 还有文件在上传时提示，确定则取消全部上传
		if (activity != null && UpLoadService.getInstance().getTaskSize() > 0) {
			final NewsDialog dialog = new NewsDialog(activity,
					getString(R.string.close_should_interupt_), true);
			dialog.setLeftMsg(getString(R.string.sure));
			dialog.setRightMsg(getString(R.string.cancel));
			dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					UpLoadService.getInstance().cancelAll();
				}
			});
			dialog.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 正文页告知文章已删除：id仍对得上时从列表里去掉
		if (requestCode != REQUEST_CODE_GO_TO_NEWS_CONTENT
				|| resultCode != Activity.RESULT_OK || data == null
				|| mainViewPagerAdapter == null) {
			return;
		}
		String newsId = data.getStringExtra("newsID");
		int newsPosition = data.getIntExtra("newsPosition", -1);
		View page = mainViewPagerAdapter.getView(currentIndex);
		if (newsId == null || page == null) {
			return;
		}
		ListView listView = (ListView) page
				.findViewById(R.id.home_main_pager_newslistview);
		HomeDataAdapter adapter = (HomeDataAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		List<ReturnNewsDTO> list = adapter.getList();
		if (newsPosition >= 0 && newsPosition < list.size()
				&& newsId.equalsIgnoreCase(list.get(newsPosition).getNewsId())) {
			list.remove(newsPosition);
		}
		adapter.notifyDataSetChanged();
		// The count includes the carousel row, so a page with hot spots never switches to the
		// no-data view here.
		if (adapter.getCount() == 0) {
			page.findViewById(R.id.rl_partnodata).setVisibility(View.VISIBLE);
			page.findViewById(R.id.home_main_pull_refresh_view).setVisibility(
					View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Only unregister if the application still holds this fragment's callback. A fragment
		// created later may have replaced it.
		if (NewsApplication.getInstance().getNewsAddResult() == addResult) {
			NewsApplication.getInstance().setNewsAddResult(null);
		}
		if (activity != null) {
			((NewsApplication) activity.getApplication()).cancelHome();
		}
		// Drops anything the list adapters posted to this handler after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void loading_ing(View v) {
		if (activity != null && v != null) {
			v.findViewById(R.id.custom_content_loading_image).startAnimation(
					AnimationUtils.loadAnimation(activity, R.anim.loading_anim));
			v.setVisibility(View.VISIBLE);
		}
	}

	private void loading_finish(View v) {
		if (v != null) {
			v.findViewById(R.id.custom_content_loading_image).clearAnimation();
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 底部按钮栏：按配置顺序放首页、爆料、金币、更多、自定义按钮
	 */
	private void initMenuView(List<CusTomTable> tables, View menu,
			boolean hasCustomTable) {
		int[] slots = { R.id.home_option_menu_1, R.id.home_option_menu_2,
				R.id.home_option_menu_3, R.id.home_option_menu_4,
				R.id.home_option_menu_5 };
		menu.findViewById(R.id.home_option_menu_5).setVisibility(
				hasCustomTable ? View.VISIBLE : View.GONE);
		// At most five buttons. Extra tables are ignored, and the fifth slot is hidden unless a
		// custom table exists.
		for (int i = 0; i < tables.size() && i < slots.length; i++) {
			addMenuButton((LinearLayout) menu.findViewById(slots[i]),
					tables.get(i));
		}
	}

	private void addMenuButton(LinearLayout slot, final CusTomTable table) {
		int layout;
		int buttonId;
		View.OnClickListener listener;
		switch (table.getCusTomIconType()) {
		case 0:
			layout = R.layout.home_option_menu_new_home;
			buttonId = R.id.home_iv;
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 首页按钮：刷新当前版块
					View page = mainViewPagerAdapter == null ? null
							: mainViewPagerAdapter.getView(currentIndex);
					if (page != null) {
						loadPart(currentIndex, page);
					}
				}
			};
			break;
		case 1:
			layout = R.layout.home_option_menu_new_revelations;
			buttonId = R.id.revelations_iv;
			listener = startOnClick(MarketMainActivity.class);
			break;
		case 2:
			layout = R.layout.home_option_menu_new_gold;
			buttonId = R.id.gold_iv;
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoldMainActivity.startGoldApp(activity);
				}
			};
			break;
		case 3:
			layout = R.layout.home_option_menu_new_more;
			buttonId = R.id.more_iv;
			listener = startOnClick(SettingActivity.class);
			break;
		case 4:
			// bgOrder 2 or 3 picks a matching layout. Any other value uses the default custom
			// layout.
			layout = table.getBgOrder() == 2 ? R.layout.home_option_menu_new_custom_2
					: table.getBgOrder() == 3 ? R.layout.home_option_menu_new_custom_3
							: R.layout.home_option_menu_new_custom;
			buttonId = R.id.custom_iv;
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomHtmlUrlActivity.startHtmlActivity(activity, table);
				}
			};
			break;
		default:
			// An unknown icon type leaves its slot empty.
			return;
		}
		View item = View.inflate(activity, layout, null);
		slot.addView(item);
		HomeButtonView button = (HomeButtonView) item.findViewById(buttonId);
		String name = table.getName();
		if (table.getCusTomIconType() == 1) {
			// 爆料按钮的名字也记在NewsApplication.baoliao里，空时用默认名
			if (TextUtils.isEmpty(name == null ? null : name.trim())) {
				name = getString(R.string.report_name_default);
			}
			NewsApplication.baoliao = name;
		}
		button.setText(name);
		button.setOnClickListener(listener);
	}

	private View.OnClickListener startOnClick(final Class<?> target) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, target));
			}
		};
	}

	/**
	 * 数据库里没有本栏目的版块时向服务器取第一页，存下版块和第一个版块的新闻
	 */
	private class GetFirstPage extends BaseTask {
		private PartListDTO result;

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			loading_ing(loading);
		}

		@Override
		public void doTask() throws JHException {
			try {
				result = HttpRequestUtil.getPartListDTO(defaultPaperId);
			} catch (Exception e) {
				// Wrapping the exception in JHException sends any request failure to fail()
				// instead of success().
				throw new JHException(e);
			}
			if (result == null) {
				return;
			}
			String paperId = result.getPaperId();
			// Unless the response carries its own usable id, the list is stored under
			// defaultPaperId, the key initData reads it back by.
			if (paperId == null || paperId.equals("")
					|| paperId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
				result.setPaperId(defaultPaperId);
			}
			PartListDBHelper.getInstance().insertPartList(result);
			if (result.getPartList() != null && !result.getPartList().isEmpty()) {
				PartDTO part = result.getPartList().get(0);
				// Only the first part's news is stored here. The other parts are fetched when
				// their pages are built. Hot spots are stored only when hasTurnNews accepts them,
				// and are cleared otherwise so no carousel row appears.
				if (LoadMoreNewsTask.hasTurnNews(part.getHotSpot())) {
					PartListDBHelper.getInstance().insertHotNewsIntoPart(
							part.getHotSpot(), part.getPartId());
				} else {
					part.setHotSpot(new ArrayList<HotSpotNewsDTO>());
				}
				PartListDBHelper.getInstance().insertNewsIntoPart(
						part.getDefaultNews(), part.getPartId());
			}
			// The modify time is saved per paper id.
			if (result.getModifyTime() != null) {
				HomeSharedPrefreshUtil.getInstance().setLastModifyTime(
						defaultPaperId, result.getModifyTime().getTime());
			}
		}

		@Override
		public void success() {
			super.success();
			loading_finish(loading);
			// A null result becomes an empty list, so initMainAdapter shows the no-data view.
			partListDTO = result != null ? result : new PartListDTO();
			initMainAdapter();
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			loading_finish(loading);
			// A failure keeps any list already loaded. initMainAdapter shows the no-data view only
			// if that list has no parts.
			if (partListDTO == null) {
				partListDTO = new PartListDTO();
			}
			initMainAdapter();
		}
	}
}
