package com.jh.news.imageandtest.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.IPartArrive;
import com.jh.news.praise.controller.GetFirstLevelPartTask;
import com.jh.news.v4.HomePaperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页左侧的一级栏目菜单：列出本地保存的栏目，点一项按栏目类型打开对应的栏目页；
 * 记录推送来的各栏目新内容标记（红点）
 */
public class SlideMenuFragment extends Fragment {

	/** 栏目类型（OrderStatus）：列表、卡片、图集 */
	private static final int TYPE_LIST = 0;
	/**
	 * Must match the server's OrderStatus. Any other value makes createFragment return null, and
	 * that column cannot be opened.
	 */
	private static final int TYPE_CARD = 2;
	private static final int TYPE_ATLAS = 3;

	private final List<SideiItemDto> columns = new ArrayList<SideiItemDto>();
	/** 有新内容的版块：一级栏目PartId → 版块PartId */
	private final Map<String, Set<String>> newMarks = new HashMap<String, Set<String>>();
	/** 切走的栏目当时的位置，切回来时恢复 */
	private final Map<String, PartCurrentIndexDto> savedParts = new HashMap<String, PartCurrentIndexDto>();
	private String currentPartId;
	private ColumnAdapter adapter;
	private ConcurrenceExcutor excutor;
	private boolean loading;
	/**
	 * Uses the main looper. Push callbacks are reposted here, so newMarks and columns are changed
	 * only on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final INewsArrive newsArrive = new INewsArrive() {
		@Override
		public void hasNews(final String firstPartId, final String partId) {
			// 推送可能来自其他线程，标记统一在主线程改
			handler.post(new Runnable() {
				@Override
				public void run() {
					markNews(firstPartId, partId);
				}
			});
		}
	};

	private final IPartArrive partArrive = new IPartArrive() {
		@Override
		public void hasPart(String json) {
			// 栏目有变化，在主线程重取栏目
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			});
		}
	};

	public SlideMenuFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		excutor = new ConcurrenceExcutor(1);
		// removeArrivals clears these listeners only while they are still these instances, so
		// listeners set later by others are kept.
		NewsApplication.getInstance().setCallback(newsArrive);
		NewsApplication.getInstance().setPartArrive(partArrive);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.rgb(0x2b, 0x2b, 0x2b));
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new ColumnAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openColumn(position, true);
			}
		});
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu first lists the locally stored columns. Nothing is fetched here.
		List<SideiItemDto> list = OneLevelColumnHelper.getInstance().select();
		columns.clear();
		if (list != null) {
			columns.addAll(list);
		}
		// An existing content page, for example after recreation, tells which column is current.
		Fragment content = getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		if (content instanceof BaseFragment) {
			currentPartId = ((BaseFragment) content).getParentId();
		}
		adapter.notifyDataSetChanged();
		// 首次挂上菜单且还没有栏目页时，打开第一个能显示的栏目
		if (content == null) {
			// Opens the first column whose type is known. If none is known, the empty or retry
			// state is shown.
			if (!openFirstColumn()) {
				showNoColumn();
			}
		}
	}

	/**
	 * 没有栏目可显示：取过且成功（服务器没有栏目）显示"暂无数据"，否则显示点击重试
	 */
	private void showNoColumn() {
		HomePaperActivity home = getHome();
		if (home == null) {
			return;
		}
		if (NewsApplication.finish_firstParts
				&& NewsApplication.isFirstPartsSuccess) {
			home.Loading();
			home.loadFinish(true);
		} else {
			home.displayLoadFailLayout();
		}
	}

	private boolean openFirstColumn() {
		for (int i = 0; i < columns.size(); i++) {
			if (openColumn(i, false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开第index个栏目；点的正是当前栏目时只收起菜单。栏目类型不认识时返回false
	 */
	private boolean openColumn(int index, boolean byUser) {
		HomePaperActivity home = getHome();
		// An out-of-range index, or a fragment not attached to HomePaperActivity, opens nothing.
		if (home == null || index < 0 || index >= columns.size()) {
			return false;
		}
		SideiItemDto item = columns.get(index);
		Fragment content = home.getSupportFragmentManager().findFragmentById(
				R.id.content_frame);
		// Only a user tap on the current column just toggles the menu. openFirstColumn always
		// replaces the page.
		if (byUser && content != null && item.getPartId() != null
				&& item.getPartId().equals(currentPartId)) {
			home.toggle();
			return true;
		}
		// The saved position is taken out of savedParts, so it restores at most once.
		BaseFragment fragment = createFragment(item,
				savedParts.remove(item.getPartId()));
		if (fragment == null) {
			return false;
		}
		BaseFragment old = HomePaperActivity.baseFragment;
		// The old page's position is saved only if that page belongs to this activity.
		if (old != null && currentPartId != null
				&& old.getActivity() == home) {
			// A failing getCurrentPart must not stop the switch.
			try {
				PartCurrentIndexDto dto = old.getCurrentPart();
				if (dto != null) {
					savedParts.put(currentPartId, dto);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set before the switch so the adapter highlights the new row.
		currentPartId = item.getPartId();
		home.switchRightFragment(fragment);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	private BaseFragment createFragment(SideiItemDto item,
			PartCurrentIndexDto indexDto) {
		switch (item.getOrderStatus()) {
		case TYPE_LIST:
			return new SlidiTemType_ListFragment(item.getPartId(), indexDto,
					item.getPartName());
		case TYPE_CARD:
			return new SlidiTemType_CardFragment(item.getPartId(), indexDto,
					item.getPartName());
		case TYPE_ATLAS:
			return new SlidiTemType_AtlasFragment(item.getPartId(), indexDto,
					item.getPartName());
		default:
			return null;
		}
	}

	/**
	 * 重新向服务器取一级栏目，期间首页显示加载中；取到后更新菜单，没有栏目页时打开第一个栏目
	 */
	public void loadData() {
		final HomePaperActivity home = getHome();
		// A load already running is not started again. loading is reset in both callbacks and in
		// exit.
		if (home == null || loading) {
			return;
		}
		loading = true;
		home.Loading();
		excutor.addTask(new GetFirstLevelPartTask(home, new IAddResult() {
			@Override
			public void success(Object object) {
				// The flags are set before the detach check, so they are correct even if the
				// fragment is gone.
				loading = false;
				NewsApplication.finish_firstParts = true;
				NewsApplication.isFirstPartsSuccess = true;
				// 这次不会再预取栏目内容，栏目页要自己取第一页，不能再等预取结果
				NewsApplication.finish_secondParts = true;
				if (getActivity() == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<SideiItemDto> list = (List<SideiItemDto>) object;
				// An empty answer leaves the current columns and the stored table untouched.
				if (list == null || list.isEmpty()) {
					home.loadFinish(true);
					return;
				}
				// Stored first, so the next start lists the same columns.
				OneLevelColumnHelper.getInstance().inserts(list);
				columns.clear();
				columns.addAll(list);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				home.loadFinish(false);
				Fragment content = home.getSupportFragmentManager()
						.findFragmentById(R.id.content_frame);
				// Reopens when no page is shown or the current column is missing from the new
				// list.
				if (content == null || indexOf(currentPartId) < 0) {
					openFirstColumn();
				}
			}

			@Override
			public void fail(Object object) {
				loading = false;
				// isFirstPartsSuccess keeps its old value. showNoColumn then offers retry unless
				// an earlier load succeeded.
				NewsApplication.finish_firstParts = true;
				if (getActivity() == null) {
					return;
				}
				home.displayLoadFailLayout();
			}
		}));
	}

	private int indexOf(String partId) {
		if (partId == null) {
			return -1;
		}
		for (int i = 0; i < columns.size(); i++) {
			if (partId.equals(columns.get(i).getPartId())) {
				return i;
			}
		}
		return -1;
	}

	private void markNews(String firstPartId, String partId) {
		if (firstPartId == null) {
			return;
		}
		Set<String> marks = newMarks.get(firstPartId);
		if (marks == null) {
			marks = new HashSet<String>();
			newMarks.put(firstPartId, marks);
		}
		// A null partId is stored as empty text so the column still shows its dot.
		marks.add(partId == null ? "" : partId);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// 新内容属于正在显示的栏目时，让栏目页给对应版块打标记
		HomePaperActivity home = getHome();
		// Only the column on screen is told. Other columns just get the dot.
		if (home != null && partId != null && firstPartId.equals(currentPartId)) {
			home.hasNews(partId);
		}
	}

	/**
	 * 去掉栏目parentId下版块partId的新内容标记；isClear为true时去掉该栏目的全部标记
	 */
	public void RemoveHews(String parentId, String partId, boolean isClear) {
		// An unknown column has nothing to remove.
		Set<String> marks = newMarks.get(parentId);
		if (marks == null) {
			return;
		}
		if (isClear) {
			newMarks.remove(parentId);
		} else {
			marks.remove(partId);
			// An empty set is removed, otherwise the dot and getRedDot would stay on.
			if (marks.isEmpty()) {
				newMarks.remove(parentId);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 是否还有栏目带新内容标记（栏目页标题旁的红点）
	 */
	public boolean getRedDot() {
		return !newMarks.isEmpty();
	}

	/**
	 * 离开应用：停止取栏目，撤下推送监听，清掉标记和保存的位置
	 */
	public void exit() {
		removeArrivals();
		if (excutor != null) {
			excutor.clearall();
		}
		// Drops push handling that was posted but has not run yet.
		handler.removeCallbacksAndMessages(null);
		newMarks.clear();
		savedParts.clear();
		loading = false;
	}

	/** 撤下本菜单登记的推送监听 */
	private void removeArrivals() {
		// Only clears listeners that are still this fragment's.
		if (NewsApplication.getInstance().getCallback() == newsArrive) {
			NewsApplication.getInstance().setCallback(null);
		}
		if (NewsApplication.getInstance().getPartArrive() == partArrive) {
			NewsApplication.getInstance().setPartArrive(null);
		}
	}

	@Override
	public void onDestroy() {
		removeArrivals();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private HomePaperActivity getHome() {
		if (getActivity() instanceof HomePaperActivity) {
			return (HomePaperActivity) getActivity();
		}
		return null;
	}

	/**
	 * 栏目行：栏目名，右侧红点表示该栏目有新内容，当前栏目底色加亮
	 */
	private class ColumnAdapter extends BaseAdapter {
		private final Context context;

		ColumnAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return columns.size();
		}

		@Override
		public Object getItem(int position) {
			return columns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			TextView name;
			TextView dot;
			// The row is built once. Recycled rows are read back by child order: name at 0, dot at
			// 1.
			if (convertView == null) {
				int padding = dip(16);
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(padding, dip(14), padding, dip(14));
				name = new TextView(context);
				name.setTextColor(Color.WHITE);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				name.setSingleLine(true);
				row.addView(name, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				dot = new TextView(context);
				dot.setText("●");
				dot.setTextColor(Color.RED);
				dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				row.addView(dot, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				row = (LinearLayout) convertView;
				name = (TextView) row.getChildAt(0);
				dot = (TextView) row.getChildAt(1);
			}
			SideiItemDto item = columns.get(position);
			name.setText(item.getPartName());
			// INVISIBLE keeps the dot's space so names do not shift.
			dot.setVisibility(newMarks.containsKey(item.getPartId()) ? View.VISIBLE
					: View.INVISIBLE);
			boolean current = item.getPartId() != null
					&& item.getPartId().equals(currentPartId);
			row.setBackgroundColor(current ? Color.rgb(0x44, 0x44, 0x44)
					: Color.TRANSPARENT);
			return row;
		}

		private int dip(int value) {
			// For example, 16 dp at density 2 gives 32 px.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
