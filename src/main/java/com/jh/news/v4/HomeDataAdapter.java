/*
 * Feeds a home-screen list with an optional hot-spot carousel row at position 0, followed by one
 * row per default news item. Data arrives through setDataList into the adapter's own PartDTO, and
 * getCount, getItem and getView all read that single object. When hot spots exist, getTurnView
 * binds a TurnViewPager to a fresh TurnViewPagerAdapter. That adapter calls back into loadPart to
 * fill each page with its image, title and indicator dots. Page changes come back through doTask
 * and are forwarded to an optional IRefreshCurrentIndex, and taps on a carousel image open either
 * a news detail screen or an advertisement page.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.news.R;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeDataAdapter extends
		BaseAdapter
		implements
		TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected,
		ViewPagerAdapter.ILoadProNextPartInfo {
	/**
	 * Holds everything the list shows; setDataList refills it in place rather than replacing it,
	 * so getDataList and getList keep returning the same object.
	 */
	private PartDTO part = new PartDTO();
	private Context context;
	private IRefreshCurrentIndex refreshCurrent;
	private TurnViewPagerAdapter adapter;
	private int delay = 5000;

	private List<HotSpotNewsDTO> hots;
	private TurnHotNewsViewPagerListener<HotSpotNewsDTO> turnListener;
	private TurnViewPager pager;
	private int hotCounts;
	/**
	 * Request size for row thumbnails, twice the 94x72 dp slot; resetUrl also appends these values
	 * to thumbnail URLs.
	 */
	private int itemImageWidth;
	private int itemImageHeight;
	/**
	 * Carousel images are requested at full screen width by a fixed 191 dp height.
	 */
	private int hotImageWidth;
	private int hotImageHeight;
	private static final int TURN_IMAGE_INTO_AD = 1;
	/**
	 * Number of indicator dot views in the carousel page layout (dot0 to dot6); loadPartTask's dot
	 * arithmetic depends on it.
	 */
	private static final int viewCount = 7;
	private List<View> mDotsView;
	/**
	 * One listener instance serves every carousel image; it finds which hot spot was tapped from
	 * the view's tag, not from its own fields.
	 */
	private TurnImageOnClick turnImageOnClick = new TurnImageOnClick();
	private Handler handler;
	public HomeDataAdapter(Context context,
			Handler handler) {
		this.context = context;
		this.handler= handler;
		itemImageWidth = DensityUtil.dip2px(context, 94.0F) * 2;
		itemImageHeight = DensityUtil.dip2px(context, 72.0F) * 2;
		HardwareInfo hardwareInfo = new HardwareInfo(context);
		hotImageWidth = hardwareInfo.getScreenWidth();
		hotImageHeight = DensityUtil.dip2px(context, 191.0F);
	}

	@Override
	public int getCount() {
		// 判断有无热点
		if (part.getHotSpot() != null && part.getHotSpot().size() != 0) {
			// The extra row at index 0 is the carousel; with three hot spots and ten news items
			// this returns 11.
			return part.getDefaultNews().size() + 1;
		} else {
			return part.getDefaultNews().size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (!hasHotsNews()) {
			return part.getDefaultNews().get(position);
		} else {
			// Position 0 yields the whole hot-spot list, not one item; every later position is
			// shifted down by one to index the default news.
			return position == 0 ? part.getHotSpot()
					: part.getDefaultNews().get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean hasHotsNews() {
		boolean bHasHotsNews = true;
		if (part.getHotSpot() == null || part.getHotSpot().size() == 0) {
			bHasHotsNews = false;

		}
		return bHasHotsNews;
	}

	public TurnViewPager getPager() {
		return pager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


			// 有热点轮播布局返回热点轮播布局
			if (position == 0) {
				if (hasHotsNews()) {
					return getTurnView(convertView);
				} else {
					return getotherView(position, convertView);
				}
			} else {
				return getotherView(position, convertView);
			}

	}

	/**
	 * Inflates or reuses the carousel row, then rebinds its pager on every call; it also stores
	 * the pager in the pager field so getPager can expose it.
	 */
	private View getTurnView(View convertView) {
		Bean changeBean = null;
		if (null == convertView) {

			convertView = View.inflate(context, R.layout.home_pager_data, null);
			changeBean = new Bean();
			changeBean
					.setHome_main_taketurnsviewpager((TurnViewPager) convertView
							.findViewById(R.id.home_main_taketurnsviewpager));
			changeBean
					.setHome_main_columnlayout((RelativeLayout) convertView
							.findViewById(R.id.home_main_columnlayout));
			convertView.setTag(R.id.scrollview, changeBean);
		} else {
			// The carousel holder is stored under the scrollview tag key, separate from the
			// scrollView1 key that news rows use.
			changeBean = (Bean) convertView.getTag(R.id.scrollview);
		}

		// A recycled view that came from a news row carries no tag under this key, so getTag
		// returns null and the carousel layout must be inflated again instead of reusing that
		// view.
		if (changeBean == null) {
			convertView = View.inflate(context, R.layout.home_pager_data, null);
			changeBean = new Bean();
			changeBean
					.setHome_main_taketurnsviewpager((TurnViewPager) convertView
							.findViewById(R.id.home_main_taketurnsviewpager));
			changeBean
					.setHome_main_columnlayout((RelativeLayout) convertView
							.findViewById(R.id.home_main_columnlayout));
			convertView.setTag(R.id.scrollview, changeBean);

		}

		// Set before binding so getPager reflects the pager currently on screen.
		pager = changeBean.getHome_main_taketurnsviewpager();

		// 调用加载热点的方法

		initViewPagerAdapter(changeBean.getHome_main_taketurnsviewpager());

		return convertView;
	}

	/**
	 * 普通新闻条目布局，按排序状态选择左图或右图样式
	 */
	private View getotherView(int position, View convertView) {
		// Converts the list position into an index in the default news list by skipping the
		// carousel row when hot spots exist; for example, position 3 with hot spots reads item 2.
		int index = position;
		if (part.getHotSpot() != null && part.getHotSpot().size() != 0) {
			index = index - 1;
		}
		final ReturnNewsDTO newsDTO = part.getDefaultNews().get(index);
		// An order status of 0 selects the left-image layout; any other value selects the
		// right-image layout. Both branches bind the same holder fields.
		if (part.getOrderStatus() == 0) {
			Bean bean = null;
			if (null == convertView) {
				convertView = View.inflate(context,
						R.layout.news_partitem_leftimage, null);
				bean = new Bean();
				bean.setContent((TextView) convertView
						.findViewById(R.id.content));
				bean.setTitle((TextView) convertView.findViewById(R.id.title));
				bean.setView(convertView);
				bean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				bean.setCreatedate((TextView) convertView
						.findViewById(R.id.createdate));
				bean.setNews_type_iv((ImageView) convertView
						.findViewById(R.id.news_type_iv));
				bean.setNews_type_iv_another((ImageView) convertView
						.findViewById(R.id.news_type_iv_another));
				bean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1, bean);
			} else {
				// A recycled carousel view has no holder under scrollView1, which leaves bean null
				// and triggers the re-inflate below.
				bean = (Bean) convertView.getTag(R.id.scrollView1);
			}

			if (bean == null) {
				convertView = View.inflate(context,
						R.layout.news_partitem_leftimage, null);
				bean = new Bean();
				bean.setContent((TextView) convertView
						.findViewById(R.id.content));
				bean.setTitle((TextView) convertView.findViewById(R.id.title));
				bean.setView(convertView);
				bean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				bean.setCreatedate((TextView) convertView
						.findViewById(R.id.createdate));
				bean.setNews_type_iv((ImageView) convertView
						.findViewById(R.id.news_type_iv));
				bean.setNews_type_iv_another((ImageView) convertView
						.findViewById(R.id.news_type_iv_another));
				bean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1, bean);
			}

			// Empty or null content clears the text, so a recycled row never shows the previous
			// item's summary.
			if (TextUtils.isEmpty(newsDTO.getContent())) {
				bean.getContent().setText("");
			} else {
				bean.getContent().setText(newsDTO.getContent().trim());
			}
			String Url = newsDTO.getNewsPhotoURL();
			// A placeholder drawable is set before the asynchronous load, so a recycled row does
			// not briefly show another item's picture; rows without a photo hide the icon
			// entirely.
			if (!TextUtils.isEmpty(Url)) {
				Url = resetUrl(Url);
				bean.getIcon().setVisibility(View.VISIBLE);
				bean.getIcon().setImageResource(R.drawable.default_news);
				ImageLoader.load(context, bean.getIcon(), Url,
						R.drawable.default_news, itemImageWidth, itemImageHeight);

			} else {
				bean.getIcon().setVisibility(View.GONE);

			}

			// The title is greyed when either the item's own status or the status stored by
			// PartListDBHelper for that news id equals 4; otherwise the darker colour is restored,
			// because recycled rows keep whatever colour they had before.
			if (newsDTO.getStatus() == 4
					|| PartListDBHelper.getInstance().getNewsModifyType(
							newsDTO.getNewsId()) == 4) { // 查看新闻状态、增量接口更新的状态
				bean.getTitle().setTextColor(Color.parseColor("#999999"));
			} else {
				bean.getTitle().setTextColor(Color.parseColor("#333333"));
			}
			// Publish method 1 shows the audio icon, 2 shows the video icon and 4 shows both.
			// Every other value hides both icons, and in this layout they are hidden with
			// INVISIBLE so they keep their space.
			int type = newsDTO.getPublishMethod();
			if (type == 1) {
				bean.getNews_type_iv().setVisibility(View.VISIBLE);
				bean.getNews_type_iv_another().setVisibility(View.GONE);
				bean.getNews_type_iv().setImageResource(R.drawable.audioicon);
			} else if (type == 2) {
				bean.getNews_type_iv_another().setVisibility(View.VISIBLE);
				bean.getNews_type_iv().setVisibility(View.GONE);
				bean.getNews_type_iv_another().setImageResource(
						R.drawable.videoicon);
			} else if (type == 4) {
				bean.getNews_type_iv().setVisibility(View.VISIBLE);
				bean.getNews_type_iv_another().setVisibility(View.VISIBLE);
				bean.getNews_type_iv().setImageResource(R.drawable.audioicon);
				bean.getNews_type_iv_another().setImageResource(
						R.drawable.videoicon);
			} else {
				bean.getNews_type_iv().setVisibility(View.INVISIBLE);
				bean.getNews_type_iv_another().setVisibility(View.INVISIBLE);
			}
			if (newsDTO.getOnTop() == 1) {
				bean.getOntop().setVisibility(View.VISIBLE);
			} else {
				bean.getOntop().setVisibility(View.GONE);
			}
			// The title is trimmed before display, so a null title would throw here; the content
			// field above is guarded, but the title is not.
			bean.getTitle().setText(newsDTO.getTitle().trim());
			bean.getCreatedate().setText(
					DateUtils.setCommentReplyTime(newsDTO.getCreatedDate()));
		} else {
			Bean bean = null;
			if (null == convertView) {
				convertView = View.inflate(context,
						R.layout.news_partitem_rightimage, null);
				bean = new Bean();
				bean.setContent((TextView) convertView
						.findViewById(R.id.content));
				bean.setTitle((TextView) convertView.findViewById(R.id.title));
				bean.setView(convertView);
				bean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				bean.setCreatedate((TextView) convertView
						.findViewById(R.id.createdate));
				bean.setNews_type_iv((ImageView) convertView
						.findViewById(R.id.news_type_iv));
				bean.setNews_type_iv_another((ImageView) convertView
						.findViewById(R.id.news_type_iv_another));
				bean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1, bean);
			} else {
				bean = (Bean) convertView.getTag(R.id.scrollView1);
			}

			// Same re-inflate rule as the left-image branch, applied to the right-image layout.
			if (bean == null) {
				convertView = View.inflate(context,
						R.layout.news_partitem_rightimage, null);
				bean = new Bean();
				bean.setContent((TextView) convertView
						.findViewById(R.id.content));
				bean.setTitle((TextView) convertView.findViewById(R.id.title));
				bean.setView(convertView);
				bean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				bean.setCreatedate((TextView) convertView
						.findViewById(R.id.createdate));
				bean.setNews_type_iv((ImageView) convertView
						.findViewById(R.id.news_type_iv));
				bean.setNews_type_iv_another((ImageView) convertView
						.findViewById(R.id.news_type_iv_another));
				bean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1, bean);
			}

			if (TextUtils.isEmpty(newsDTO.getContent())) {
				bean.getContent().setText("");
			} else {
				bean.getContent().setText(newsDTO.getContent().trim());
			}
			String Url = newsDTO.getNewsPhotoURL();
			if (!TextUtils.isEmpty(Url)) {
				Url = resetUrl(Url);
				bean.getIcon().setVisibility(View.VISIBLE);
				bean.getIcon().setImageResource(R.drawable.default_news);
				ImageLoader.load(context, bean.getIcon(), Url,
						R.drawable.default_news, itemImageWidth, itemImageHeight);

			} else {
				bean.getIcon().setVisibility(View.GONE);

			}

			if (newsDTO.getStatus() == 4
					|| PartListDBHelper.getInstance().getNewsModifyType(
							newsDTO.getNewsId()) == 4) { // 查看新闻状态、增量接口更新的状态
				bean.getTitle().setTextColor(Color.parseColor("#999999"));
			} else {
				bean.getTitle().setTextColor(Color.parseColor("#333333"));
			}
			int type = newsDTO.getPublishMethod();
			if (type == 1) {
				bean.getNews_type_iv().setVisibility(View.VISIBLE);
				bean.getNews_type_iv_another().setVisibility(View.GONE);
				bean.getNews_type_iv().setImageResource(R.drawable.audioicon);
			} else if (type == 2) {
				bean.getNews_type_iv().setVisibility(View.GONE);
				bean.getNews_type_iv_another().setVisibility(View.VISIBLE);
				bean.getNews_type_iv_another().setImageResource(
						R.drawable.videoicon);
			} else if (type == 4) {
				bean.getNews_type_iv().setVisibility(View.VISIBLE);
				bean.getNews_type_iv_another().setVisibility(View.VISIBLE);
				bean.getNews_type_iv().setImageResource(R.drawable.audioicon);
				bean.getNews_type_iv_another().setImageResource(
						R.drawable.videoicon);
			} else {
				// Unlike the left-image branch, this layout hides both type icons with GONE, so
				// the space they would take collapses.
				bean.getNews_type_iv().setVisibility(View.GONE);
				bean.getNews_type_iv_another().setVisibility(View.GONE);
			}

			if (newsDTO.getOnTop() == 1) {
				bean.getOntop().setVisibility(View.VISIBLE);
			} else {
				bean.getOntop().setVisibility(View.GONE);
			}
			bean.getTitle().setText(newsDTO.getTitle().trim());
			bean.getCreatedate().setText(
					DateUtils.setCommentReplyTime(newsDTO.getCreatedDate()));
		}

		return convertView;

	}

	/**
	 * 文件服务器上的图片地址转换为缩略图地址
	 *
	 * @param url
	 * @return String
	 */
	private String resetUrl(String url) {
		// Only URLs that start with the configured file-server address are rewritten; any other
		// URL is returned unchanged.
		if (url.startsWith(AddressConfig.getInstance().getAddress(
				"FileServerAddress"))) {
			try {
				// Keeps the text that starts eight characters after the first '?'. If there is no
				// '?', indexOf returns -1 and the cut starts at index 8 instead; a URL that is too
				// short throws, the exception is printed, and the last assigned value is returned.
				url = url.substring(url.indexOf("?") + 9);
				// The kept part is appended to the thumbnail prefix along with the row image size,
				// for example "&width=376&height=288" when the two sizes are 376 and 288 pixels.
				url = HttpRequestUtil.THUM_IMAGE + url + "&width="
						+ itemImageWidth + "&height=" + itemImageHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}


	/**
	 * 设置热点信息到 轮播 广告
	 * @param home_main_taketurnsviewpager
	 */
	private void initViewPagerAdapter(
			final TurnViewPager home_main_taketurnsviewpager) {
		// The hots field captured here is the list that loadPartTask indexes later, so this method
		// must run before the pager asks for any page.
		hots = part.getHotSpot();
		if (hots != null && hots.size() != 0) {
			home_main_taketurnsviewpager.setVisibility(View.VISIBLE);
			if (adapter == null) {

			}
			// A new pager adapter is built on every bind. It uses the turn_view_pager page layout
			// and calls back into loadPart to fill each page.
			adapter = new TurnViewPagerAdapter(hots, context);
			adapter.setViewId(R.layout.turn_view_pager);
			adapter.setLoadInfo(this);
			// 初始化滑动点图片
			mDotsView = new ArrayList<View>();
			home_main_taketurnsviewpager.setAdapter(adapter);
			// The page-change listener is created once and reused; each bind only updates its list
			// and its callback target.
			if (turnListener == null) {
				turnListener = new TurnHotNewsViewPagerListener<HotSpotNewsDTO>();
			}

			turnListener.setList(hots);
			turnListener.setDoTask(this);
			home_main_taketurnsviewpager.setOnPageChangeListener(turnListener);
		} else {
			// With no hot spots, the pager is hidden rather than removed, so a later bind that has
			// hot spots can show it again.
			home_main_taketurnsviewpager.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 reports type 1 and every other row reports type 0, which keeps carousel views
		// and news-row views in separate recycling pools; this matches the two types declared
		// below.
		return position > 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 设定适配器数据
	 *
	 */
	public void setDataList(PartDTO partDTO) {
		// Clears and refills the lists held by part, then copies the scalar fields. A partDTO
		// whose hot-spot, default-news or news list is null makes addAll throw.
		part.getHotSpot().clear();
		part.getDefaultNews().clear();
		part.getNewsList().clear();
		part.getHotSpot().addAll(partDTO.getHotSpot());
		part.getDefaultNews().addAll(partDTO.getDefaultNews());
		part.setModifyTime(partDTO.getModifyTime());
		part.getNewsList().addAll(partDTO.getNewsList());
		part.setOrder(partDTO.getOrder());
		part.setOrderStatus(partDTO.getOrderStatus());
		part.setPartId(partDTO.getPartId());
		part.setPartName(partDTO.getPartName());
		part.setReturnNewsListDTO(partDTO.getReturnNewsListDTO());

		// hotCounts is computed after the notification; loadPartTask recalculates it from hots
		// each time a page is bound anyway.
		this.notifyDataSetChanged();
		hotCounts = part.getHotSpot() == null ? 0 : part.getHotSpot().size();
	}

	public PartDTO getDataList() {
		return part;
	}

	@Override
	public <T> void doTask(List<T> list, int position) {
		if (refreshCurrent != null) {
			refreshCurrent.refreshCurrent(position);
		}
	}

	public IRefreshCurrentIndex getRefreshCurrent() {
		return refreshCurrent;
	}

	public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
		this.refreshCurrent = refreshCurrent;
	}

	public interface IRefreshCurrentIndex {
		public void refreshCurrent(int index);
	}

	@Override
	public void loadPart(int position, View view) {
		loadPartTask(position, view);

	}

	private void loadPartTask(int position, View view) {

		// position indexes the hots list captured in initViewPagerAdapter; hotCounts is refreshed
		// from the same list so the dot arithmetic below matches it.
		HotSpotNewsDTO hot = hots.get(position);

		hotCounts = hots.size();

		ImageView iv = (ImageView) view.findViewById(R.id.turn_view_iv);
		ImageView turn_ad_iv = (ImageView) view.findViewById(R.id.turn_ad_iv);
		final TextView title = (TextView) view
				.findViewById(R.id.turn_view_title);
		View dot0 = view.findViewById(R.id.home_main_v_dot0);
		View dot1 = view.findViewById(R.id.home_main_v_dot1);
		View dot2 = view.findViewById(R.id.home_main_v_dot2);
		View dot3 = view.findViewById(R.id.home_main_v_dot3);
		View dot4 = view.findViewById(R.id.home_main_v_dot4);
		View dot5 = view.findViewById(R.id.home_main_v_dot5);
		View dot6 = view.findViewById(R.id.home_main_v_dot6);
		// The dot views belong to this page's layout, so the shared list is rebuilt for every page
		// before the dots are shown and hidden.
		mDotsView.clear();
		mDotsView.add(dot0);
		mDotsView.add(dot1);
		mDotsView.add(dot2);
		mDotsView.add(dot3);
		mDotsView.add(dot4);
		mDotsView.add(dot5);
		mDotsView.add(dot6);

		// Dots are right-aligned: the first 7 - hotCounts are hidden, and the focused dot is the
		// one where hotCounts + j - 7 equals position. With 3 hot spots, dots 0 to 3 are hidden,
		// dots 4 to 6 are shown, and page 1 highlights dot 5.
		for (int j = 0; j < viewCount; j++) {
			if (j < viewCount - hotCounts) {

				mDotsView.get(j).setVisibility(View.GONE);
			} else {

				mDotsView.get(j).setVisibility(View.VISIBLE);
				if (hotCounts + j - viewCount == position) {

					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_focus);
				} else {

					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_normal);
				}
			}
		}

		// When there are no hot spots, the last dot is hidden explicitly; any exception from that
		// lookup is printed and ignored.
		if (hotCounts == 0) {
			try {
				mDotsView.get(6).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		final String titleStr = hot.getNewsTitle();
		final String photoUrl = hot.getHotSpotPhoto();
		final String newsId = hot.getNewsId();
		final String adId = hot.getADId();
		final String imageUrl = hot.getADPhoto();
		final String content = hot.getContent();
		if (TextUtils.isEmpty(content)) {
		}
		// The default carousel image is shown first, so a reused page does not keep a stale
		// picture while the new one loads.
		iv.setImageResource(R.drawable.default_rebo);

		// A news id equal to the all-zero id string marks an advertisement page. It shows the ad
		// badge, uses the content text as its title (or an empty title), and loads the ad photo.
		if (newsId != null
				&& newsId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
			if (!TextUtils.isEmpty(content)) {
				title.setText(content);
			} else {
				title.setText("");
			}

			turn_ad_iv.setVisibility(View.VISIBLE);
			ImageLoader.load(context, iv, imageUrl, R.drawable.default_rebo,
					hotImageWidth, hotImageHeight);
			// The hot spot and the full list are attached to the image view under separate keys;
			// the click listener reads the hot spot back from the first key.
			iv.setTag(R.id.scrollgridview_default_news, hot);
			iv.setTag(R.id.scrollgridview_part_list, hots);
			iv.setOnClickListener(turnImageOnClick);
		} else if (adId != null
				&& adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
			// The second branch handles items whose ad id is the all-zero string: a news page with
			// its title and hot-spot photo and no ad badge. An item that matches neither test
			// keeps the default image and gets no click listener set here.
			turn_ad_iv.setVisibility(View.GONE);
			title.setText(titleStr);
			ImageLoader.load(context, iv, photoUrl, R.drawable.default_rebo,
					hotImageWidth, hotImageHeight);
			iv.setTag(R.id.scrollgridview_default_news, hot);
			iv.setTag(R.id.scrollgridview_part_list, hots);
			iv.setOnClickListener(turnImageOnClick);
		}
	}

	// 轮播的点击事件
	class TurnImageOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {

            // The tapped hot spot comes only from the view tag that loadPartTask set, so any view
            // given this listener needs that tag.
            HotSpotNewsDTO hot = (HotSpotNewsDTO) v
                    .getTag(R.id.scrollgridview_default_news);

            String newsId = hot.getNewsId();
            // The test is made on the constant, so a null news id counts as "not all-zero" and
            // takes the news path.
            if (!"00000000-0000-0000-0000-000000000000"
                    .equalsIgnoreCase(newsId)) {
                // Opens the detail screen with a one-item ReturnNewsDTO list built from the hot
                // spot's id and title, starting at index 0. The cast requires the adapter's
                // context to be an Activity.
                List<HotSpotNewsDTO> list = new ArrayList<HotSpotNewsDTO>();
                list.add(hot);
                ReturnNewsDTO returnNewsDTO = new ReturnNewsDTO();
                returnNewsDTO.setNewsId(hot.getNewsId());
                returnNewsDTO.setTitle(hot.getNewsTitle());
                List<ReturnNewsDTO> returnNewsDTOs = new ArrayList<ReturnNewsDTO>();
                returnNewsDTOs.add(returnNewsDTO);
                NewsContentActivity.startNewsContentActivity((Activity) context,
                        returnNewsDTOs, 0, "", "from_home_hot", SlidiTemType_ListFragment.REQUEST_CODE_GO_TO_NEWS_CONTENT);

            } else {
                // For the advertisement path, the click is recorded through
                // AdvertiseOperateManager with source code 1 before the ad page opens with the
                // same code.
                AdvertiseResponseDTO advertiseBean = hot.getAdvertiseDTO();

                //广告统计-轮播点击
                AdvertiseOperateManager.getInstance().clickAdvertise(context, advertiseBean, 1);

                gotoBrowser(context, advertiseBean,
                        1, null);
            }
        }

	}

	/**
	 * View holder shared by the carousel row and both news-row layouts. Each layout fills only the
	 * fields it has, and the holder is stored in the view tags under the keys the callers choose.
	 */
	class Bean {
		private TextView content;
		private TextView title;
		private View view;
		private ImageView icon;
		private TextView createdate;
		private ImageView news_type_iv;
		private ImageView ontop;
		public ImageView getNews_type_iv_another() {
			return news_type_iv_another;
		}

		public void setNews_type_iv_another(ImageView news_type_iv_another) {
			this.news_type_iv_another = news_type_iv_another;
		}

		private ImageView news_type_iv_another;
		public ImageView getNews_type_iv() {
			return news_type_iv;
		}

		public void setNews_type_iv(ImageView news_type_iv) {
			this.news_type_iv = news_type_iv;
		}

		/**
		 * The carousel fields are filled by getTurnView; the title and add-view fields have
		 * accessors but are not set anywhere in this adapter.
		 */
		private TurnViewPager home_main_taketurnsviewpager;
		private RelativeLayout home_main_columnlayout;
		private TextView home_main_tv_title;
		private LinearLayout home_pager_ll_addview;

		public TurnViewPager getHome_main_taketurnsviewpager() {
			return home_main_taketurnsviewpager;
		}

		public void setHome_main_taketurnsviewpager(
				TurnViewPager home_main_taketurnsviewpager) {
			this.home_main_taketurnsviewpager = home_main_taketurnsviewpager;
		}

		public RelativeLayout getHome_main_columnlayout() {
			return home_main_columnlayout;
		}

		public void setHome_main_columnlayout(
				RelativeLayout home_main_columnlayout) {
			this.home_main_columnlayout = home_main_columnlayout;
		}

		public TextView getHome_main_tv_title() {
			return home_main_tv_title;
		}

		public void setHome_main_tv_title(TextView home_main_tv_title) {
			this.home_main_tv_title = home_main_tv_title;
		}

		public LinearLayout getHome_pager_ll_addview() {
			return home_pager_ll_addview;
		}

		public void setHome_pager_ll_addview(
				LinearLayout home_pager_ll_addview) {
			this.home_pager_ll_addview = home_pager_ll_addview;
		}

		public ImageView getIcon() {
			return icon;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public TextView getContent() {
			return content;
		}

		public void setContent(TextView content) {
			this.content = content;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

        public TextView getCreatedate() {
            return createdate;
        }

        public void setCreatedate(TextView createdate) {
            this.createdate = createdate;
        }

        public ImageView getOntop() {
            return ontop;
        }

        public void setOntop(ImageView ontop) {
            this.ontop = ontop;
        }

	}

	/* 轮播跳转 **/

	public void gotoBrowser(Context context,
			AdvertiseResponseDTO mAdvertisementCodeDTO, int callfrom,
                            String companyName) {
		// Passes the advertisement, the call source and the optional company name on to
		// CustomHtmlUrlActivity, which opens the page.
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(context, mAdvertisementCodeDTO,
				callfrom, companyName);
	}

	public List<ReturnNewsDTO> getList() {
		return part.getDefaultNews();
	}

	/**
	 * Walks dir recursively, deleting files and then their now-visited directories whose
	 * lastModified is less than numDays. Because lastModified is in milliseconds since the epoch,
	 * numDays works as a cutoff timestamp.
	 */
	private int clearCacheFolder(File dir, final long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					// A directory is counted only if its own delete succeeds, which File.delete
					// allows only when it is empty. An exception, such as listFiles returning
					// null, stops the walk, and the count reached so far is returned.
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

}
