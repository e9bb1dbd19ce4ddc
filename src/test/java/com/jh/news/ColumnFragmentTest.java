package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.about.view.PullToRefreshView;
import android.support.v4.view.ViewPager;

import com.jh.news.AtlastView.MultiColumnListView;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.imageandtest.activity.SlidiTemType_AtlasFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_CardFragment;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.AtlastContentAdapter;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomeCardDataAdapter;
import com.jh.news.v4.HomeDataAdapter;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.server.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ColumnFragmentTest extends NewsTestCase {
	static final String HEADLINES = "1a2b3c4d-0101-4000-8000-000000000101";
	static final String WORLD = "1a2b3c4d-0103-4000-8000-000000000103";

	/** The first view of the type under root with the id (any id for -1). */
	static <T extends View> T first(View root, int id, Class<T> type) {
		// The root is tested before its children, so an enclosing match wins over a nested one;
		// null when nothing matches.
		if ((id == -1 || root.getId() == id) && type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), id, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * True when any TextView under root shows exactly this text.
	 */
	static boolean shows(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static Fragment column(HomePaperActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void aCardColumnListsItsPartsRefreshesAndOpensAnArticle() throws Exception {
		// Twenty headlines fill the first page; loading more brings the list to 26.
		for (int i = 0; i < 20; i++) {
			BackendServer.addNews(HEADLINES, "快讯" + i, "摘要");
		}
		// All WORLD news is removed so an empty page can be checked at the end.
		server.news.removeIf(news -> WORLD.equals(news.get("PartId").getAsString()));
		HomePaperActivity home = launch();
		SlidiTemType_CardFragment card = (SlidiTemType_CardFragment) column(home);
		View page = card.getView();
		assertTrue(shows(page, "头条") && shows(page, "国内") && shows(page, "国际"));
		ListView rows = first(page, R.id.home_main_pager_newslistview, ListView.class);
		waitFor(() -> rows.getAdapter() != null && ((HomeCardDataAdapter) rows.getAdapter()).getList().size() == 20);
		PullToRefreshView pull = first(page, R.id.home_main_pull_refresh_view, PullToRefreshView.class);
		card.onFooterRefresh(pull);
		waitFor(() -> ((HomeCardDataAdapter) rows.getAdapter()).getList().size() == 26);

		BackendServer.addNews(HEADLINES, "突发新闻", "刚刚发生的事");
		pull.headerRefreshing();
		// A header refresh cuts the list back to one page of 20, with the new article at index 1.
		waitFor(() -> ((HomeCardDataAdapter) rows.getAdapter()).getList().size() == 20);
		assertEquals("突发新闻", ((HomeCardDataAdapter) rows.getAdapter()).getList().get(1).getTitle());

		rows.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult article = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(NewsContentActivity.class.getName(), article.intent.getComponent().getClassName());

		ViewPager pages = first(page, R.id.mainViewPager, ViewPager.class);
		pages.setCurrentItem(2);
		// getView(2) stays null until the pager has built the third page, which must then show the
		// no-data panel.
		waitFor(() -> ((ViewPagerAdapter) pages.getAdapter()).getView(2) != null
				&& ((ViewPagerAdapter) pages.getAdapter()).getView(2).findViewById(R.id.rl_partnodata)
						.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPictureColumnShowsItsSetsAndATapOpensTheSet() throws Exception {
		HomePaperActivity home = launch();
		ListView menu = first(home.findViewById(R.id.menu_frame), -1, ListView.class);
		menu.performItemClick(null, 1, 1);
		seconds(2);
		View page = column(home).getView();
		MultiColumnListView sets = first(page, R.id.atlast_multi_listview, MultiColumnListView.class);
		waitFor(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 5);
		View set = sets.getAdapter().getView(0, null, sets);
		set.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		// The tap may start the set with or without a result; either is accepted.
		if (open == null) {
			open = shadowOf(home).getNextStartedActivityForResult().intent;
		}
		assertEquals(AtlasContentActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void aPictureSetReportedDeletedLeavesTheShownSets() throws Exception {
		HomePaperActivity home = launch();
		first(home.findViewById(R.id.menu_frame), -1, ListView.class).performItemClick(null, 1, 1);
		seconds(2);
		SlidiTemType_AtlasFragment atlas = (SlidiTemType_AtlasFragment) column(home);
		MultiColumnListView sets = first(atlas.getView(), R.id.atlast_multi_listview, MultiColumnListView.class);
		waitFor(() -> sets.getAdapter() != null && sets.getChildCount() == 5);
		ReturnNewsDTO gone = ((AtlastContentAdapter) sets.getAdapter()).getDataList().get(0);
		// This acts as the content screen reporting the article at position 0 deleted, and the
		// shown sets drop from 5 to 4.
		atlas.onActivityResult(SlidiTemType_AtlasFragment.REQUEST_CODE_GO_TO_NEWS_CONTENT, Activity.RESULT_OK,
				new Intent().putExtra("newsID", gone.getNewsId()).putExtra("newsPosition", 0));
		assertEquals(4, sets.getChildCount());
	}

	/** The first view under root that carries the tag key. */
	static View tagged(View root, int key) {
		if (root.getTag(key) != null) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = tagged(((ViewGroup) root).getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aListColumnShowsTheCarouselThumbnailsAndGreysReadNews() throws Exception {
		HomePaperActivity home = launch();
		ListView menu = first(home.findViewById(R.id.menu_frame), -1, ListView.class);
		menu.performItemClick(null, 2, 2);
		seconds(2);
		View page = column(home).getView();
		ListView rows = first(page, R.id.home_main_pager_newslistview, ListView.class);
		// More than one child must be laid out so that child 0, the carousel row, exists.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 21 && rows.getChildCount() > 1);
		View carousel = tagged(rows.getChildAt(0), R.id.scrollgridview_default_news);
		carousel.performClick();
		Intent hot = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(NewsContentActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("from_home_hot", hot.getStringExtra("fromWhere"));

		String photo = ((HomeDataAdapter) rows.getAdapter()).getList().get(0).getNewsPhotoURL();
		// Everything up to eight characters past the '?' is dropped; e.g. "GetFile?fileURL=a.jpg"
		// leaves "a.jpg", which must appear as the imgURL.
		waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("GetImageThumbnail?imgURL="
				+ photo.substring(photo.indexOf('?') + 9) + "&width=")));

		ReturnNewsDTO second = ((HomeDataAdapter) rows.getAdapter()).getList().get(1);
		PartListDBHelper.getInstance().updateNewsStatusType(second.getNewsId());
		// Adapter position 2 holds list item 1, because row 0 is the carousel.
		View row = rows.getAdapter().getView(2, null, rows);
		// Read news is drawn in opaque grey 0xFF999999.
		assertEquals(0xFF999999, first(row, -1, TextView.class).getCurrentTextColor());
	}
}
