package com.jh.news;

import static com.jh.news.ColumnFragmentTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity;
import com.jh.news.news.activity.NewsContentActivity_to_My;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Covers the signed-in user's comments, favourites and replies lists and the reader they open.
 */
public class MyArticlesTest extends NewsTestCase {
	private String kept;
	private String deleted;

	@Before
	public void signInWithTwoFavourites() throws Exception {
		// Signed in first because favourites are keyed by ContextDTO.getUserId. List order
		// matters: row 0 is kept, row 1 is deleted.
		ILoginService.getIntance().login(app(), "reader", "secret");
		kept = idOf("全市重点项目集中开工");
		deleted = idOf("旧城改造方案征求意见");
		server.favorites.put(ContextDTO.getUserId(), new ArrayList<>(Arrays.asList(kept, deleted)));
	}

	/**
	 * get() throws NoSuchElementException when no article has this title.
	 */
	private String idOf(String title) {
		return server.news.stream().filter(n -> title.equals(n.get("Title").getAsString())).findFirst().get()
				.get("NewsId").getAsString();
	}

	/** Settings' "我的评论/收藏" opens the list; its favourites tab shows the user's favourites. */
	private MyCommentAndFavouriteActivity favourites() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.mycomment_rl).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		MyCommentAndFavouriteActivity list = Robolectric.buildActivity(MyCommentAndFavouriteActivity.class, open).setup().get();
		find(list.getWindow().getDecorView(), android.widget.Button.class, "我的收藏").performClick();
		return list;
	}

	@Test
	public void myFavouritesOpenInTheReaderAndBackReturnsToTheList() throws Exception {
		MyCommentAndFavouriteActivity list = favourites();
		ListView rows = favouriteRows(list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("全市重点项目集中开工", rows.getAdapter().getItem(0));
		rows.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult read = shadowOf(list).getNextStartedActivityForResult();
		NewsContentActivity_to_My reader = Robolectric.buildActivity(NewsContentActivity_to_My.class, read.intent).setup().get();
		assertTrue(NewsContentActivityTest.loaded(reader, 0).contains("全市重点项目集中开工"));
		NewsContentActivityTest.back(reader);
		assertTrue(reader.isFinishing());
		// The result is handed back by hand because the two screens are built separately; the list
		// must still hold both rows.
		shadowOf(list).receiveResult(read.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 2);
	}

	@Test
	public void aDeletedFavouriteSaysSoLeavesTheFavouritesAndTheList() throws Exception {
		MyCommentAndFavouriteActivity list = favourites();
		ListView rows = favouriteRows(list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult read = shadowOf(list).getNextStartedActivityForResult();
		// The reader is reported as the top task before it is built.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), NewsContentActivity_to_My.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		NewsContentActivity_to_My reader = Robolectric.buildActivity(NewsContentActivity_to_My.class, read.intent).setup().get();
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ColumnFragmentTest.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				app().getString(R.string.news_has_deleted)));
		// Two seconds after the dialog the reader finishes with RESULT_OK, and delivering that
		// result drops the row from the list.
		seconds(2);
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		shadowOf(list).receiveResult(read.intent, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 1);
	}

	/** The favourites hold two articles that have comments; the first opens in the reader. */
	private ActivityController<NewsContentActivity_to_My> readFirstOfTwo() throws Exception {
		// Replaces both favourites with two articles that have comments.
		server.favorites.put(ContextDTO.getUserId(), new ArrayList<>(Arrays.asList(kept, idOf("多地出台措施促进消费"))));
		MyCommentAndFavouriteActivity list = favourites();
		ListView rows = favouriteRows(list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0);
		ActivityController<NewsContentActivity_to_My> reader = Robolectric.buildActivity(NewsContentActivity_to_My.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup();
		NewsContentActivityTest.loaded(reader.get(), 0);
		return reader;
	}

	@Test
	public void theNeighbouringFavouriteShowsItsOwnNewestComment() throws Exception {
		NewsContentActivity_to_My reader = readFirstOfTwo().get();
		String other = idOf("多地出台措施促进消费");
		String newest = server.newsComments.stream().filter(c -> other.equals(c.get("NewsId").getAsString())).findFirst()
				.get().get("UserName").getAsString();
		NewsContentActivityTest.loaded(reader, 1);
		android.view.View comment = NewsContentActivityTest.page(reader, 1).findViewById(R.id.next_to_comment);
		waitFor(() -> {
			// Advances the clock on every poll so delayed comment loading gets to run.
			seconds(1);
			return comment.getVisibility() == android.view.View.VISIBLE && newest.equals(((android.widget.TextView) comment
					.findViewById(R.id.activity_news_content_comment_name)).getText().toString());
		});
	}

	@Test
	public void aRecommendedArticleReadAndLeftHandsTheFavouritesBackToTheirReader() throws Exception {
		ActivityController<NewsContentActivity_to_My> first = readFirstOfTwo();
		android.widget.ListView recommended = (android.widget.ListView) NewsContentActivityTest.page(first.get(), 0)
				.findViewById(R.id.recommendread_list);
		waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 1);
		recommended.performItemClick(null, 0, 0);
		Intent open = shadowOf(first.get()).getNextStartedActivityForResult().intent;
		// The first reader is stopped while the recommendation is read, then restarted; its pager
		// must still hold the two favourites, and commenting must target the second one.
		first.pause().stop();
		NewsContentActivity_to_My second = Robolectric.buildActivity(NewsContentActivity_to_My.class, open).setup().get();
		NewsContentActivityTest.loaded(second, 0);
		NewsContentActivityTest.back(second);
		first.restart().start().resume();
		assertEquals(2, NewsContentActivityTest.pager(first.get()).getAdapter().getCount());
		NewsContentActivityTest.pager(first.get()).setCurrentItem(1);
		assertTrue(NewsContentActivityTest.loaded(first.get(), 1).contains("多地出台措施促进消费"));
		first.get().findViewById(R.id.activity_news_content_menu_comment).performClick();
		com.jh.news.news.model.PostCommentDTO comment = (com.jh.news.news.model.PostCommentDTO) shadowOf(first.get())
				.getNextStartedActivityForResult().intent.getSerializableExtra("dto");
		assertEquals(idOf("多地出台措施促进消费"), comment.getNewId());
	}

	@Test
	public void backClosesTheOpenMenuFirstThenLeavesTheReader() throws Exception {
		NewsContentActivity_to_My reader = readFirstOfTwo().get();
		NewsContentActivityTest.menu(reader);
		// With the menu open, the first back only closes it; the second leaves with RESULT_OK.
		NewsContentActivityTest.back(reader);
		assertTrue(!shadowOf(app()).getLatestPopupWindow().isShowing());
		assertTrue(!reader.isFinishing());
		NewsContentActivityTest.back(reader);
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
	}

	@Test
	public void readOriginalOpensASecureAddressInTheBrowserChooser() throws Exception {
		server.news.stream().filter(n -> kept.equals(n.get("NewsId").getAsString())).findFirst().get()
				.addProperty("NewsUrlNew", "https://example.com/original");
		browserFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/original")));
		NewsContentActivity_to_My reader = readFirstOfTwo().get();
		NewsContentActivityTest.page(reader, 0).findViewById(R.id.read_original_paper).performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("https://example.com/original",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void aLinkInThePageOpensInItsAppAndOneNoAppOpensLeavesTheReaderOpen() throws Exception {
		// Starting an intent no activity resolves now throws, so the reader must catch it: the
		// unknown scheme starts nothing and the reader stays open.
		shadowOf(app()).checkActivities(true);
		browserFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/linked")));
		NewsContentActivity_to_My reader = readFirstOfTwo().get();
		android.webkit.WebView web = first(NewsContentActivityTest.page(reader, 0), R.id.activity_news_content_webview,
				android.webkit.WebView.class);
		// Cleared so a start from loading the page cannot satisfy the check below.
		shadowOf(reader).clearNextStartedActivities();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/linked"));
		assertEquals("http://example.com/linked", shadowOf(reader).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://open"));
		assertEquals(null, shadowOf(reader).getNextStartedActivity());
		assertTrue(!reader.isFinishing());
	}

	/**
	 * Takes the first plain ListView, skipping the ExpandableListView; get(0) throws if none is in
	 * the window.
	 */
	private static ListView favouriteRows(Activity list) {
		java.util.List<ListView> found = new ArrayList<>();
		collect(list.getWindow().getDecorView(), found);
		return found.get(0);
	}

	private static void collect(android.view.View root, java.util.List<ListView> found) {
		if (root instanceof ListView && !(root instanceof android.widget.ExpandableListView)) {
			found.add((ListView) root);
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				collect(((android.view.ViewGroup) root).getChildAt(i), found);
			}
		}
	}

	@Test
	public void repliesToMeListWithTheirArticlesAndOpenThem() throws Exception {
		// A copy of comment 0 with a new id, parented on comment 1 and addressed to the current
		// user; put at the head of the list.
		com.google.gson.JsonObject reply = server.newsComments.get(0).deepCopy();
		reply.addProperty("CommentId", "reply-1");
		reply.addProperty("Content", "说得对");
		reply.addProperty("ParentId", server.newsComments.get(1).get("CommentId").getAsString());
		reply.addProperty("ToUserId", ContextDTO.getUserId());
		server.newsComments.add(0, reply);
		MyCommentAndFavouriteActivity list = favourites();
		find(list.getWindow().getDecorView(), android.widget.Button.class, "回复我的").performClick();
		android.widget.ExpandableListView rows = first(list.getWindow().getDecorView(), -1, android.widget.ExpandableListView.class);
		waitFor(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		android.view.View row = rows.getExpandableListAdapter().getGroupView(0, false, null, rows);
		assertTrue(ColumnFragmentTest.shows(row, "评论：" + reply.get("NewsTitle").getAsString()));
		assertTrue(ColumnFragmentTest.shows(row, "说得对"));
		// The group id is passed as the row id.
		rows.performItemClick(row, 0, rows.getExpandableListAdapter().getGroupId(0));
		Intent read = shadowOf(list).getNextStartedActivityForResult().intent;
		NewsContentActivity_to_My reader = Robolectric.buildActivity(NewsContentActivity_to_My.class, read).setup().get();
		assertTrue(NewsContentActivityTest.loaded(reader, 0).contains(reply.get("NewsTitle").getAsString()));
	}
}
