package com.jh.news;

import static com.jh.news.ColumnFragmentTest.column;
import static com.jh.news.ColumnFragmentTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.news.activity.NewsCommentListActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.PartListDBHelper;
import com.jh.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class NewsContentActivityTest extends NewsTestCase {

	/** The home screen opens; a tap on the row of its first column opens the reader as the row asks. */
	public static NewsContentActivity fromHome(int row) throws Exception {
		HomePaperActivity home = launch();
		ListView rows = first(column(home).getView(), R.id.home_main_pager_newslistview, ListView.class);
		// Waits for more than row + 1 rows, so the tapped row and the one after it exist for tests
		// that page forward.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row + 1);
		// The row index is passed as both position and id.
		rows.performItemClick(null, row, row);
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
	}

	static ChildViewPager pager(Activity reader) {
		return (ChildViewPager) reader.findViewById(R.id.newsContentViewPager);
	}

	/** The page of the reader at the index, once built. */
	public static View page(Activity reader, int index) {
		// The adapter gives null for a page not yet built.
		return ((ContentViewPagerAdapter) pager(reader).getAdapter()).getView(index);
	}

	/** The HTML the page's WebView shows, or null before it loads. */
	public static String html(Activity reader, int index) {
		View page = page(reader, index);
		WebView web = page == null ? null : first(page, R.id.activity_news_content_webview, WebView.class);
		// Null until the page exists and its WebView has been given data.
		return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the page shows its article. */
	public static String loaded(Activity reader, int index) throws Exception {
		waitFor(() -> html(reader, index) != null);
		return html(reader, index);
	}

	static void back(Activity screen) {
		// Both down and up are sent, so a handler acting on either sees a whole press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The reader opened from the notification's intent for the news at the index of the replacement's list. */
	public static NewsContentActivity byId(int index) throws Exception {
		// Builds the same intent a notification uses; such a reader holds just that one article as
		// page 0.
		String id = BackendServer.start().news.get(index).get("NewsId").getAsString();
		Intent note = NewsContentActivity.getIntent(app(), id, "头条", NewsContentActivity.FROM_NOTE, "", "p");
		NewsContentActivity reader = Robolectric.buildActivity(NewsContentActivity.class, note).setup().get();
		loaded(reader, 0);
		return reader;
	}

	/** Taps the bottom bar's menu button; the popup opens. */
	static View menu(Activity reader) throws Exception {
		reader.findViewById(R.id.activity_news_content_menu_setting).performClick();
		// Taken right after the click, then awaited until it shows.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		waitFor(() -> popup.isShowing());
		return popup.getContentView();
	}

	static int zoom(Activity reader) {
		return first(page(reader, 0), R.id.activity_news_content_webview, WebView.class).getSettings().getTextZoom();
	}

	@Test
	public void aTappedRowReadsPageByPageMarksReadAndBackAnswersOk() throws Exception {
		NewsContentActivity reader = fromHome(1);
		@SuppressWarnings("unchecked")
		List<ReturnNewsDTO> list = (List<ReturnNewsDTO>) reader.getIntent().getSerializableExtra("allnews");
		// The reader opens at the tapped position within the "allnews" list it was given.
		int at = pager(reader).getCurrentItem();
		assertTrue(loaded(reader, at).contains(list.get(at).getTitle()));
		assertEquals("头条", ((TextView) reader.findViewById(R.id.activity_news_content_title)).getText().toString());

		pager(reader).setCurrentItem(at + 1);
		assertTrue(loaded(reader, at + 1).contains(list.get(at + 1).getTitle()));
		// Paging forward fetches the article with GetNews?id=. The test expects its modify type in
		// PartListDBHelper to become 4.
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("GetNews?id=" + list.get(at + 1).getNewsId())));
		waitFor(() -> PartListDBHelper.getInstance().getNewsModifyType(list.get(at + 1).getNewsId()) == 4);

		back(reader);
		assertTrue(reader.isFinishing());
		// Back finishes the reader with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
	}

	@Test
	public void theNotificationsIntentShowsThatOneArticle() throws Exception {
		NewsContentActivity reader = byId(3);
		assertTrue(html(reader, 0).contains(server.news.get(3).get("Title").getAsString()));
		assertEquals(1, pager(reader).getAdapter().getCount());
		assertEquals("头条", ((TextView) reader.findViewById(R.id.activity_news_content_title)).getText().toString());
	}

	@Test
	public void theFontSizesChangeThePageAndStayForTheNextArticle() throws Exception {
		NewsContentActivity reader = byId(2);
		// Text zoom starts at 100, big sets 150, small 75. The size carries over to the next
		// reader.
		assertEquals(100, zoom(reader));
		menu(reader).findViewById(R.id.activity_news_content_menu_setting_size_big).performClick();
		assertEquals(150, zoom(reader));
		back(reader);
		NewsContentActivity next = byId(3);
		assertEquals(150, zoom(next));
		menu(next).findViewById(R.id.activity_news_content_menu_setting_size_small).performClick();
		assertEquals(75, zoom(next));
	}

	@Test
	public void aGuestSignsInFirstThenFavouritesAddAndRemove() throws Exception {
		NewsContentActivity reader = byId(2);
		String id = server.news.get(2).get("NewsId").getAsString();
		View popup = menu(reader);
		View save = popup.findViewById(R.id.activity_news_content_save);
		// A guest's tap toasts and opens login for result. Once signed in, result 2000 is fed
		// back.
		popup.findViewById(R.id.layoutBtnSave).performClick();
		assertEquals(app().getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		ILoginService.getIntance().login(app(), "reader", "secret");
		shadowOf(reader).receiveResult(login.intent, 2000, new Intent());
		waitFor(() -> {
			// Locked while streamed because the server appends to it from its own threads. Two
			// QueryFavorite requests means the reader queried again after sign-in.
			synchronized (server.requests) {
				return server.requests.stream().filter(r -> r.endsWith("QueryFavorite")).count() == 2;
			}
		});
		settle();
		waitFor(() -> !save.isSelected());

		popup.findViewById(R.id.layoutBtnSave).performClick();
		waitFor(() -> save.isSelected());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("取消收藏", ((TextView) popup.findViewById(R.id.tvCollect)).getText().toString());
		assertTrue(server.favorites.get(ContextDTO.getUserId()).contains(id));

		popup.findViewById(R.id.layoutBtnSave).performClick();
		waitFor(() -> !save.isSelected());
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(!server.favorites.get(ContextDTO.getUserId()).contains(id));
		// Three toasts: the login prompt, added, and removed.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void praiseAddsAndRemovesWithItsCount() throws Exception {
		NewsContentActivity reader = byId(2);
		int before = server.news.get(2).get("PraisesCount").getAsInt();
		View good = reader.findViewById(R.id.activity_news_content_good);
		// The praise button gets its listener only after the article loads.
		waitFor(() -> good.hasOnClickListeners());
		good.performClick();
		waitFor(() -> good.isSelected());
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// Each tap moves the server's count by exactly one.
		assertEquals(before + 1, server.news.get(2).get("PraisesCount").getAsInt());
		good.performClick();
		waitFor(() -> !good.isSelected());
		assertEquals(before, server.news.get(2).get("PraisesCount").getAsInt());
	}

	@Test
	public void theNewestCommentShowsAllCommentsListThemAndAFailedLoadRetries() throws Exception {
		NewsContentActivity reader = fromHome(0);
		int at = pager(reader).getCurrentItem();
		loaded(reader, at);
		View comments = page(reader, at).findViewById(R.id.next_to_comment);
		waitFor(() -> comments.getVisibility() == View.VISIBLE);
		String id = ((ReturnNewsDTO) ((java.util.List<?>) reader.getIntent().getSerializableExtra("allnews")).get(at)).getNewsId();
		// The newest comment for the article is the first one in the server list. The total shown
		// is comment_total + count + comment_amount.
		com.google.gson.JsonObject newest = server.newsComments.stream().filter(c -> id.equals(c.get("NewsId").getAsString())).findFirst().get();
		long count = server.newsComments.stream().filter(c -> id.equals(c.get("NewsId").getAsString())).count();
		assertEquals(newest.get("UserName").getAsString(),
				((TextView) comments.findViewById(R.id.activity_news_content_comment_name)).getText().toString());
		assertEquals(app().getString(R.string.comment_total) + count + app().getString(R.string.comment_amount),
				((TextView) comments.findViewById(R.id.activity_news_content_item_number)).getText().toString());

		page(reader, at).findViewById(R.id.lookallcomment).performClick();
		Intent all = shadowOf(reader).getNextStartedActivity();
		NewsCommentListActivity list = Robolectric.buildActivity(NewsCommentListActivity.class, all).setup().get();
		ListView rows = first(list.getWindow().getDecorView(), -1, ListView.class);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= count);

		// The path key is lower case. The article is opened again so a fresh comment load fails
		// and shows the retry row.
		server.unavailable.add("queryappnewscommentsnew");
		NewsContentActivity again = byId(server.news.indexOf(server.news.stream().filter(n -> id.equals(n.get("NewsId").getAsString())).findFirst().get()));
		View retry = page(again, 0).findViewById(R.id.refreshallcomment_ll);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		server.unavailable.remove("queryappnewscommentsnew");
		// With the service back, retry loads the comments.
		retry.performClick();
		waitFor(() -> page(again, 0).findViewById(R.id.next_to_comment).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNeighbouringPagesFailedCommentsShowTheRetryRowOnThatPage() throws Exception {
		// Made to fail before opening, so the neighbouring page at at + 1, built alongside, also
		// fails.
		server.unavailable.add("queryappnewscommentsnew");
		NewsContentActivity reader = fromHome(1);
		int at = pager(reader).getCurrentItem();
		loaded(reader, at + 1);
		View retry = page(reader, at + 1).findViewById(R.id.refreshallcomment_ll);
		waitFor(() -> {
			// Advances time by one second per check so delayed work can run.
			seconds(1);
			return retry.getVisibility() == View.VISIBLE;
		});
		server.unavailable.remove("queryappnewscommentsnew");
		retry.performClick();
		waitFor(() -> {
			seconds(1);
			return retry.getVisibility() == View.GONE;
		});
	}

	@Test
	public void aRecommendedArticleOpensInItsOwnReader() throws Exception {
		NewsContentActivity reader = byId(2);
		ListView recommended = (ListView) page(reader, 0).findViewById(R.id.recommendread_list);
		waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
		ReturnNewsDTO first = (ReturnNewsDTO) recommended.getAdapter().getItem(0);
		recommended.performItemClick(null, 0, 0);
		// A recommended item opens a new reader for result, holding only that article.
		Intent open = shadowOf(reader).getNextStartedActivityForResult().intent;
		NewsContentActivity next = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		assertTrue(loaded(next, 0).contains(first.getTitle()));
		assertEquals(1, pager(next).getAdapter().getCount());
	}

	@Test
	public void theSharePanelHandsTheTextAndShortLinkToTheChooser() throws Exception {
		NewsContentActivity reader = byId(2);
		reader.findViewById(R.id.activity_news_content_menu_publish).performClick();
		View panel = reader.findViewById(R.id.news_content_share);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The short link is requested when the panel opens. The extra second lets the shared text
		// be built before the tap.
		waitFor(() -> server.shortUrls.size() == 1);
		seconds(1);
		find(panel, android.widget.Button.class, "分享到…").performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text holds /s/<code>, and the server maps that code to the article's
		// /view/Index?id= address.
		String code = server.shortUrls.keySet().iterator().next();
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/s/" + code));
		assertTrue(server.shortUrls.get(code).endsWith("/view/Index?id=" + server.news.get(2).get("NewsId").getAsString()));
	}

	@Test
	public void copyLinkPutsTheArticlesAddressOnTheClipboard() throws Exception {
		NewsContentActivity reader = byId(2);
		menu(reader).findViewById(R.id.layoutBtnCopy).performClick();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// The copied address is URL_NEWS_BROWSER followed by the news id.
		assertEquals(com.jh.news.com.utils.HttpUtil.URL_NEWS_BROWSER + server.news.get(2).get("NewsId").getAsString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aKnownAuthorShowsTheAuthorRowThatOpensTheWriterPage() throws Exception {
		NewsContentActivity reader = byId(2);
		View popup = menu(reader);
		View author = popup.findViewById(R.id.layoutBtnAuthor);
		// The author row shows only after the author info arrives.
		waitFor(() -> author.getVisibility() == View.VISIBLE);
		author.performClick();
		Intent writer = shadowOf(reader).getNextStartedActivity();
		assertEquals(com.jh.news.news.activity.NewsWriterActivity.class.getName(), writer.getComponent().getClassName());
		assertEquals(server.news.get(2).get("WriterId").getAsString(), writer.getStringExtra("NewsWriterID"));

		// Without WriterId the row stays hidden. Two getauthorinfos requests (one per reader) plus
		// a second's wait mean the answer has come.
		server.news.get(3).remove("WriterId");
		NewsContentActivity other = byId(3);
		View none = menu(other).findViewById(R.id.layoutBtnAuthor);
		waitFor(() -> server.requests.stream().filter(r -> r.toLowerCase().contains("getauthorinfos")).count() == 2);
		seconds(1);
		assertEquals(View.GONE, none.getVisibility());

		// An ad with a URL opens the custom screen, whose CusTomTable carries that URL as its
		// href.
		com.jh.advertisement.bean.AdvertiseResponseDTO ad = new com.jh.advertisement.bean.AdvertiseResponseDTO();
		ad.setURL("http://127.0.0.1:18089/custom/service.html");
		other.getAuthorIdInfoToClick(server.news.get(3).get("NewsId").getAsString(),
				(com.jh.advertisement.view.AdsViewForIndieApp) page(other, 0).findViewById(R.id.adsview), ad, 1);
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		assertEquals(ad.getURL(), ((com.jh.news.v4.table.CusTomTable) shadowOf(other).getNextStartedActivity()
				.getSerializableExtra("custom")).getHrefUrl());
	}

	@Test
	public void reportSendsAGuestToSignInAndAUserToTheReportScreen() throws Exception {
		NewsContentActivity reader = fromHome(1);
		int at = pager(reader).getCurrentItem();
		ReturnNewsDTO news = (ReturnNewsDTO) ((List<?>) reader.getIntent().getSerializableExtra("allnews")).get(at);
		loaded(reader, at);
		View report = page(reader, at).findViewById(R.id.report);
		report.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		ILoginService.getIntance().login(app(), "reader", "secret");
		report.performClick();
		Intent open = shadowOf(reader).getNextStartedActivity();
		assertEquals(com.jh.news.news.activity.NewsReportActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(news.getNewsId(), open.getStringExtra("NewsID"));
		assertEquals(news.getTitle(), open.getStringExtra("NewsTitle"));
	}

	@Test
	public void readOriginalOpensABrowserChooserOrToastsABadAddress() throws Exception {
		// Pages 1 to 3 get http, ftp and https originals, with browsers registered only for http
		// and https. Page 1 opens a chooser, ftp toasts invalidate_address, and https opens a
		// chooser for that address.
		server.news.get(1).addProperty("NewsUrlNew", "http://example.com/original");
		server.news.get(2).addProperty("NewsUrlNew", "ftp://example.com/original");
		server.news.get(3).addProperty("NewsUrlNew", "https://example.com/original");
		Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/original"));
		browserFor(view);
		browserFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/original")));
		NewsContentActivity reader = fromHome(1);
		loaded(reader, 1);
		View original = page(reader, 1).findViewById(R.id.read_original_paper);
		assertEquals(View.VISIBLE, original.getVisibility());
		original.performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		pager(reader).setCurrentItem(2);
		loaded(reader, 2);
		page(reader, 2).findViewById(R.id.read_original_paper).performClick();
		assertEquals(app().getString(R.string.invalidate_address), ShadowToast.getTextOfLatestToast());
		pager(reader).setCurrentItem(3);
		loaded(reader, 3);
		page(reader, 3).findViewById(R.id.read_original_paper).performClick();
		assertEquals("https://example.com/original",
				((Intent) shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void aLinkInThePageOpensInItsAppAndOneNoAppOpensLeavesTheReaderOpen() throws Exception {
		// Starting an activity with no match now fails. The nosuchapp link starts nothing, and the
		// reader stays open because the link is still reported as handled.
		shadowOf(app()).checkActivities(true);
		browserFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/linked")).addCategory(Intent.CATEGORY_BROWSABLE));
		NewsContentActivity reader = byId(2);
		WebView web = first(page(reader, 0), R.id.activity_news_content_webview, WebView.class);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/linked"));
		assertEquals("http://example.com/linked", shadowOf(reader).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://open"));
		assertEquals(null, shadowOf(reader).getNextStartedActivity());
		assertTrue(!reader.isFinishing());
	}

	@Test
	public void imagesVideoAndTagsInThePageOpenTheirScreensAndNoAdShows() throws Exception {
		NewsContentActivity reader = byId(2);
		WebView web = first(page(reader, 0), R.id.activity_news_content_webview, WebView.class);
		// The finish callback is called by hand, since the shadow WebView loads nothing.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		Object images = shadowOf(web).getJavascriptInterface("imagelistener");
		List<String> srcs = new java.util.ArrayList<>();
		// Every img src in the page is registered through the JavaScript interface. openImage must
		// then pass the whole list as "paths".
		for (org.jsoup.nodes.Element img : org.jsoup.Jsoup.parse(html(reader, 0)).select("img")) {
			srcs.add(img.attr("src"));
			images.getClass().getMethod("collImageSrc", int.class, String.class, String.class).invoke(images, 0, img.attr("src"), img.attr("alt"));
		}
		images.getClass().getMethod("openImage", int.class, String.class, String.class).invoke(images, 0, srcs.get(0), "图");
		Intent image = shadowOf(reader).getNextStartedActivity();
		assertEquals(com.jh.common.image.imageswitch.ImageShowActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(srcs, image.getStringArrayListExtra("paths"));
		Object video = shadowOf(web).getJavascriptInterface("playVideo");
		video.getClass().getMethod("clickOnAndroid", String.class).invoke(video, "http://example.com/v.mp4");
		assertEquals("http://example.com/v.mp4", shadowOf(reader).getNextStartedActivity().getStringExtra("videopath"));
		Object tag = shadowOf(web).getJavascriptInterface("tag");
		tag.getClass().getMethod("click", String.class).invoke(tag, "头条");
		Intent search = shadowOf(reader).getNextStartedActivity();
		assertEquals(com.jh.news.more.activity.NewsSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("头条", search.getStringExtra("tag"));
		// After five seconds the ad view is still gone and the comment bar still shows.
		seconds(5);
		assertEquals(View.GONE, page(reader, 0).findViewById(R.id.adsview).getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.sendcommentView).getVisibility());
	}
}
