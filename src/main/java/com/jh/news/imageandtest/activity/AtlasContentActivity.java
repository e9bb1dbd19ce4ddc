package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.controller.GetWebviewContentTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图集浏览：取图集文章的正文，把其中的图片（语音、视频图标除外）逐张左右翻看；正文里没有图片时显示图集封面
 */
public class AtlasContentActivity extends BaseActivity {

	/** 图集类型 */
	public enum AtlasType {
		Image
	}

	private static final String EXTRA_NEWS_LIST = "newsList";
	private static final String EXTRA_INDEX = "index";
	private static final String EXTRA_PICTURE_INDEX = "pictureIndex";
	private static final String EXTRA_PART_ID = "partId";
	private static final String EXTRA_TYPE = "atlasType";
	private static final String FROM_HOME_LIST = "from_home_list";
	private static final String FROM_NOTE = "fromNote";

	private ReturnNewsDTO news;
	private String fromWhere;
	private int pictureIndex;
	private final List<String> pictures = new ArrayList<String>();

	private TextView titleView;
	private TextView countView;
	private TextView stateView;
	private ViewPager pager;
	private PicturePagerAdapter pagerAdapter;

	/**
	 * 打开图集列表里第index个图集
	 * 
	 * @param fromPush
	 *            是否来自推送（列表里打开为false）
	 * @param pictureIndex
	 *            先显示第几张图
	 * @param type
	 *            图集类型
	 * @param position
	 *            未用，保留调用处的参数
	 * @param partId
	 *            所属版块，可为null
	 * @param requestCode
	 *            小于0时直接打开，否则以此请求码等待结果
	 */
	public static void ShowAtlasContentActivity(Context context, int index,
			List<ReturnNewsDTO> newsList, boolean fromPush, int pictureIndex,
			AtlasType type, int position, String partId, int requestCode) {
		// Invalid arguments return without opening anything.
		if (context == null || newsList == null || index < 0
				|| index >= newsList.size()) {
			return;
		}
		Intent intent = new Intent(context, AtlasContentActivity.class);
		// Copied into an ArrayList so the extra is Serializable. The whole list travels, but only
		// item index is shown.
		intent.putExtra(EXTRA_NEWS_LIST, new ArrayList<ReturnNewsDTO>(newsList));
		intent.putExtra(EXTRA_INDEX, index);
		intent.putExtra(EXTRA_PICTURE_INDEX, pictureIndex);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_PART_ID, partId);
		intent.putExtra("fromWhere", fromPush ? FROM_NOTE : FROM_HOME_LIST);
		// A result is requested only when requestCode is 0 or more and the context is an Activity.
		// Otherwise the activity is started plainly.
		if (requestCode >= 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			if (!(context instanceof Activity)) {
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * 推送通知用：按新闻id打开一个图集
	 */
	public static Intent getIntent(Context context, String bizId, String title,
			String partId) {
		// Only id and title are set, and photos stay unset. So if the body has no pictures, there
		// is no cover to fall back to.
		ReturnNewsDTO dto = new ReturnNewsDTO();
		dto.setNewsId(bizId);
		dto.setTitle(title);
		ArrayList<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
		list.add(dto);
		Intent intent = new Intent(context, AtlasContentActivity.class);
		intent.putExtra(EXTRA_NEWS_LIST, list);
		intent.putExtra(EXTRA_INDEX, 0);
		intent.putExtra(EXTRA_PICTURE_INDEX, 0);
		intent.putExtra(EXTRA_TYPE, AtlasType.Image);
		intent.putExtra(EXTRA_PART_ID, partId);
		intent.putExtra("fromWhere", FROM_NOTE);
		// Always NEW_TASK, since the returned intent may be started outside any activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Views are built before the extras are read, so titleView and stateView exist when
		// loadPictures runs.
		setContentView(buildContentView());
		Serializable extra = getIntent().getSerializableExtra(EXTRA_NEWS_LIST);
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		pictureIndex = getIntent().getIntExtra(EXTRA_PICTURE_INDEX, 0);
		fromWhere = getIntent().getStringExtra("fromWhere");
		// The extra is checked for type and range. Anything else leaves news null, and the
		// activity closes.
		if (extra instanceof List && index >= 0 && index < ((List<?>) extra).size()
				&& ((List<?>) extra).get(index) instanceof ReturnNewsDTO) {
			news = (ReturnNewsDTO) ((List<?>) extra).get(index);
		}
		// Without a news id the body cannot be fetched, so there is nothing to show.
		if (news == null || TextUtils.isEmpty(news.getNewsId())) {
			finish();
			return;
		}
		titleView.setText(news.getTitle());
		loadPictures();
	}

	private View buildContentView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dip(12);
		bar.setPadding(padding, padding, padding, padding);
		TextView back = newText("返回", 16);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back);
		titleView = newText("", 17);
		titleView.setSingleLine(true);
		titleView.setPadding(padding, 0, padding, 0);
		bar.addView(titleView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		countView = newText("", 15);
		bar.addView(countView);
		root.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout body = new FrameLayout(this);
		pager = new ViewPager(this);
		pagerAdapter = new PicturePagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCount(position);
			}
		});
		body.addView(pager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		stateView = newText("", 16);
		stateView.setGravity(Gravity.CENTER);
		stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap reloads only while no picture is shown.
				if (pictures.isEmpty()) {
					loadPictures();
				}
			}
		});
		body.addView(stateView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(body, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private TextView newText(String text, int sp) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return view;
	}

	private int dip(int value) {
		// Converts dp to px, rounded. For example, 12 dp at density 1.5 gives 18 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 取图集正文（content.md §5 的文章HTML），从中取出图片地址
	 */
	private void loadPictures() {
		stateView.setText("正在加载...");
		stateView.setVisibility(View.VISIBLE);
		excuteTask(new GetWebviewContentTask(this, news, fromWhere,
				new IAddResult() {
					@Override
					public void success(Object object) {
						// The success object is cast to the article HTML string.
						showPictures(parsePictures((String) object));
					}

					@Override
					public void fail(Object object) {
						// A failed fetch takes the same path as a body with no pictures, so either
						// the cover or the retry text appears.
						showPictures(new ArrayList<String>());
					}
				}));
	}

	private List<String> parsePictures(String html) {
		List<String> urls = new ArrayList<String>();
		if (TextUtils.isEmpty(html)) {
			return urls;
		}
		// Parsing against URL_BASE lets absUrl resolve relative src paths.
		Document doc = Jsoup.parse(html, HttpUtil.URL_BASE);
		for (Element img : doc.getElementsByTag("img")) {
			// class takes precedence, and alt is checked only when class is empty. Images marked
			// Video, Audio or jh are skipped.
			String mark = !TextUtils.isEmpty(img.className()) ? img.className()
					: img.attr("alt");
			if ("Video".equals(mark) || "Audio".equals(mark) || "jh".equals(mark)) {
				continue;
			}
			String src = img.absUrl("src");
			// absUrl gives an empty string when src cannot be resolved, so the raw attribute is
			// used instead.
			if (TextUtils.isEmpty(src)) {
				src = img.attr("src");
			}
			if (!TextUtils.isEmpty(src)) {
				urls.add(src);
			}
		}
		return urls;
	}

	private void showPictures(List<String> urls) {
		// The callback may arrive after the activity started closing. In that case nothing is
		// done.
		if (isFinishing()) {
			return;
		}
		// 正文里没有图片时至少显示图集封面
		if (urls.isEmpty() && news.getPhotos() != null
				&& !TextUtils.isEmpty(news.getPhotos().getPhotoAdress())) {
			urls.add(news.getPhotos().getPhotoAdress());
		}
		pictures.clear();
		pictures.addAll(urls);
		// Notify before setCurrentItem so the pager knows the new count.
		pagerAdapter.notifyDataSetChanged();
		if (pictures.isEmpty()) {
			stateView.setText("加载失败，点击重试");
			stateView.setVisibility(View.VISIBLE);
			countView.setText("");
			return;
		}
		stateView.setVisibility(View.GONE);
		// An out-of-range pictureIndex falls back to the first picture. For example, index 5 with
		// 3 pictures shows 1/3.
		int start = pictureIndex >= 0 && pictureIndex < pictures.size() ? pictureIndex
				: 0;
		// onPageSelected does not fire when the item is already current (for example 0), so the
		// count is set by the next line.
		pager.setCurrentItem(start, false);
		showCount(start);
	}

	private void showCount(int position) {
		// position is 0-based, so position 0 of 4 pictures shows 1/4.
		countView.setText((position + 1) + "/" + pictures.size());
	}

	/**
	 * 每页一张图
	 */
	private class PicturePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// One ImageView per page, removed again in destroyItem.
			ImageView image = new ImageView(AtlasContentActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The screen size is passed as the target size for loading.
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			ImageLoader.load(AtlasContentActivity.this, image,
					pictures.get(position), R.drawable.placeholder_u7_normal,
					width, height);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a reload replaces
			// the old pictures.
			return POSITION_NONE;
		}
	}
}
