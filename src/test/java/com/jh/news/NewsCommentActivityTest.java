package com.jh.news;

import static com.jh.news.ColumnFragmentTest.first;
import static com.jh.news.NewsContentActivityTest.byId;
import static com.jh.news.NewsContentActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.activity.NewsContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test signs in first, so the posting paths are reached rather than the login screen.
 */
public class NewsCommentActivityTest extends NewsTestCase {
	/**
	 * The request that opened the last editor, kept so its result can be handed back to the opener
	 * with receiveResult.
	 */
	private ShadowActivity.IntentForResult opened;

	@Before
	public void signIn() throws Exception {
		ILoginService.getIntance().login(app(), "reader", "secret");
	}

	/** The screen's tap opens the comment editor, which is built from the intent it asked for. */
	private NewsCommentActivity editor(Activity from, View tap) {
		tap.performClick();
		// The editor is built from the intent the click started for result, so its extras come
		// only from the opening screen.
		opened = shadowOf(from).getNextStartedActivityForResult();
		return Robolectric.buildActivity(NewsCommentActivity.class, opened.intent).setup().get();
	}

	private static EditText text(Activity editor) {
		return (EditText) editor.findViewById(R.id.activity_news_comment_edittext);
	}

	private static void send(Activity editor) {
		editor.findViewById(R.id.include_nav_comment_send_rl).performClick();
	}

	private int posts() {
		// Counts requests whose path contains sendcomment, in any case; used to prove a refused
		// text posts nothing.
		return (int) server.requests.stream().filter(r -> r.toLowerCase().contains("sendcomment")).count();
	}

	@Test
	public void aCommentFromTheArticleTopsItsCommentsEmptyAndLongTextsAreRefused() throws Exception {
		NewsContentActivity reader = byId(2);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		// Empty text only toasts and sends no request.
		send(editor);
		assertEquals(app().getString(R.string.comment_content_enpty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, posts());
		text(editor).setText(new String(new char[400]).replace('\0', '长'));
		// Puts the cursor at the end so the extra character is inserted after the 400 already
		// there.
		text(editor).setSelection(400);
		text(editor).getText().insert(400, "多");
		// 400 is the limit: one more character is dropped, a second toast (after the empty-text
		// one) shows, and the counter reads 0 left.
		assertEquals(400, text(editor).length());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app().getString(R.string.wordoutnumber200), ShadowToast.getTextOfLatestToast());
		assertEquals("0" + app().getString(R.string.word), ((TextView) editor.findViewById(R.id.activity_news_comment_number)).getText().toString());

		text(editor).setText("写得很好");
		send(editor);
		waitFor(() -> editor.isFinishing());
		// After posting, the editor finishes with 100. The reader is handed that result and shows
		// the new comment first under the article.
		assertEquals(100, shadowOf(editor).getResultCode());
		shadowOf(reader).receiveResult(opened.intent, 100, shadowOf(editor).getResultIntent());
		View comment = page(reader, 0).findViewById(R.id.next_to_comment);
		waitFor(() -> "写得很好".equals(((TextView) comment.findViewById(R.id.activity_news_content_comment_content)).getText().toString()));
		assertEquals(ILoginService.getIntance().getLoginUserName(),
				((TextView) comment.findViewById(R.id.activity_news_content_comment_name)).getText().toString());
		// The server keeps the newest comment at index 0.
		assertEquals("写得很好", server.newsComments.get(0).get("Content").getAsString());
	}

	@Test
	public void leavingKeepsTheDraftForTheArticlesBox() throws Exception {
		NewsContentActivity reader = byId(2);
		EditText box = (EditText) reader.findViewById(R.id.activity_news_content_menu_comment);
		NewsCommentActivity editor = editor(reader, box);
		text(editor).setText("还没写完");
		// Back with a draft finishes with 200 and returns the text. The reader puts it in its box,
		// and the next editor opened from the box starts with it.
		NewsContentActivityTest.back(editor);
		assertTrue(editor.isFinishing());
		assertEquals(200, shadowOf(editor).getResultCode());
		shadowOf(reader).receiveResult(opened.intent, 200, shadowOf(editor).getResultIntent());
		assertEquals("还没写完", box.getText().toString());
		NewsCommentActivity again = editor(reader, box);
		assertEquals("还没写完", text(again).getText().toString());
	}

	@Test
	public void aCommentOnADeletedArticleIsRefused() throws Exception {
		// Takes the index of the first article the server lists as deleted, so byId opens that
		// article.
		int index = server.news.indexOf(server.news.stream()
				.filter(n -> server.deletedNews.contains(n.get("NewsId").getAsString())).findFirst().get());
		NewsContentActivity reader = byId(index);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		text(editor).setText("还在吗");
		send(editor);
		// The refusal arrives asynchronously, and the editor must stay open.
		waitFor(() -> app().getString(R.string.news_has_deleted).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aReplyFromMyCommentsIsPostedUnderThatComment() throws Exception {
		// A copy of a comment under the signed-in user's id, placed first, so My Comments lists
		// exactly one group.
		com.google.gson.JsonObject mine = server.newsComments.get(0).deepCopy();
		mine.addProperty("UserId", com.jh.common.bean.ContextDTO.getUserId());
		server.newsComments.add(0, mine);
		com.jh.news.more.activity.SettingActivity settings = Robolectric.buildActivity(com.jh.news.more.activity.SettingActivity.class).setup().get();
		settings.findViewById(R.id.mycomment_rl).performClick();
		Activity list = Robolectric.buildActivity(com.jh.news.news.activity.MyCommentAndFavouriteActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ExpandableListView rows = first(list.getWindow().getDecorView(), -1, ExpandableListView.class);
		waitFor(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		View row = rows.getExpandableListAdapter().getGroupView(0, false, null, rows);
		// The reply button is found by its text 回复.
		NewsCommentActivity editor = editor(list, find(row, TextView.class, "回复"));
		text(editor).setText("同意");
		send(editor);
		waitFor(() -> editor.isFinishing());
		assertEquals(100, shadowOf(editor).getResultCode());
		// The reply becomes the server's newest comment, with ParentId equal to the replied
		// comment's id and the same NewsId.
		assertEquals(mine.get("CommentId").getAsString(), server.newsComments.get(0).get("ParentId").getAsString());
		assertEquals(mine.get("NewsId").getAsString(), server.newsComments.get(0).get("NewsId").getAsString());
	}

	/** Opens the emoji panel and gives its grid. */
	private static android.widget.GridView emojiPanel(NewsCommentActivity editor) throws Exception {
		editor.findViewById(R.id.activity_news_comment_expression).performClick();
		// The panel is a PopupWindow that shows asynchronously; the array lets the lambda keep the
		// window it found.
		android.widget.PopupWindow[] panel = new android.widget.PopupWindow[1];
		waitFor(() -> (panel[0] = shadowOf(app()).getLatestPopupWindow()) != null && panel[0].isShowing());
		return first(panel[0].getContentView(), R.id.activity_news_comment_expression_popupwindow_gv,
				android.widget.GridView.class);
	}

	@Test
	public void aPickedEmojiGoesIntoTheTextAsItsImage() throws Exception {
		NewsContentActivity reader = byId(2);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		android.widget.GridView grid = emojiPanel(editor);
		send(editor);
		// 398 characters plus an emoji would pass 400, so an emoji's text is at least 3
		// characters. It is refused with the over-limit toast and the length stays 398.
		text(editor).setText(new String(new char[398]).replace('\0', '长'));
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals(app().getString(R.string.wordoutnumber200), ShadowToast.getTextOfLatestToast());
		assertEquals(398, text(editor).length());
		text(editor).setText("");
		// On empty text, the emoji goes in as text carrying one ImageSpan that ends at the end of
		// the text.
		grid.getAdapter().getView(0, null, grid).performClick();
		android.text.Editable typed = text(editor).getText();
		assertTrue(typed.length() > 0);
		android.text.style.ImageSpan[] images = typed.getSpans(0, typed.length(), android.text.style.ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals(typed.length(), typed.getSpanEnd(images[0]));
	}

	@Test
	public void theDeleteCellRemovesOneCharacterAfterAShortTextEndingInABracket() throws Exception {
		NewsContentActivity reader = byId(2);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		android.widget.GridView grid = emojiPanel(editor);
		text(editor).setText("a]");
		text(editor).setSelection(2);
		// The last grid cell deletes. With "a]" and the cursor at 2, only the bracket goes,
		// leaving "a".
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		assertEquals("a", text(editor).getText().toString());
	}

	@Test
	public void aLocationTapBeforeAFixLeavesNoListenerOnceTheEditorStops() throws Exception {
		NewsContentActivity reader = byId(2);
		reader.findViewById(R.id.activity_news_content_menu_comment).performClick();
		org.robolectric.android.controller.ActivityController<NewsCommentActivity> editor = Robolectric
				.buildActivity(NewsCommentActivity.class, shadowOf(reader).getNextStartedActivityForResult().intent).setup();
		// Tapping location before any position arrives, then pausing and stopping the editor.
		editor.get().findViewById(R.id.activity_news_comment_location).performClick();
		editor.pause().stop();
		// Reads the service's private listener set by reflection and locks it while iterating. No
		// listener may be an inner class of NewsCommentActivity bound to this editor.
		java.util.Set<?> listeners = org.robolectric.util.ReflectionHelpers
				.getField(com.jh.common.location.LocationService.getInstance(), "listeners");
		synchronized (listeners) {
			for (Object listener : listeners) {
				assertFalse(listener.getClass().getEnclosingClass() == NewsCommentActivity.class
						&& org.robolectric.util.ReflectionHelpers.getField(listener, "this$0") == editor.get());
			}
		}
	}

	@Test
	public void theLocationRowFillsFromTheFixAndGoesWithTheComment() throws Exception {
		android.location.LocationManager manager = (android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		// The network provider is enabled with a simulated position at 39.9, 116.4. The geocoder
		// answers with one address.
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix);
		android.location.Address address = new android.location.Address(java.util.Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setAddressLine(0, "北京市东城区长安街1号");
		shadowOf(com.jh.common.location.LocationService.getInstance().getGeocoder(app())).setFromLocation(java.util.Collections.singletonList(address));
		NewsContentActivity reader = byId(2);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		View row = editor.findViewById(R.id.news_location_layout);
		// Runs pending main-thread work first, so the row is checked only after the editor has
		// settled. It must not show the address before the location tap.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ColumnFragmentTest.shows(row, "北京市东城区长安街1号"));
		editor.findViewById(R.id.activity_news_comment_location).performClick();
		assertEquals(app().getString(R.string.location), ShadowToast.getTextOfLatestToast());
		// The tap toasts R.string.location and fills the visible row with the address line.
		assertTrue(ColumnFragmentTest.shows(row, "北京市东城区长安街1号") && row.getVisibility() == View.VISIBLE);
		text(editor).setText("路过");
		send(editor);
		waitFor(() -> editor.isFinishing());
		// The posted comment carries the address line as GeographicInformation and 北京市 as
		// Location.
		assertEquals("北京市东城区长安街1号", server.newsComments.get(0).get("GeographicInformation").getAsString());
		assertEquals("北京市", server.newsComments.get(0).get("Location").getAsString());
	}

	@Test
	public void aRecognisedPhraseGoesIntoTheText() throws Exception {
		NewsContentActivity reader = byId(2);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		editor.findViewById(R.id.activity_news_comment_voice).performClick();
		// The voice button starts speech recognition for result. Two candidates bring up a choice
		// dialog, and the picked one becomes the text.
		ShadowActivity.IntentForResult speech = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
		Intent heard = new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
				new java.util.ArrayList<>(java.util.Arrays.asList("今天天气很好", "今天天气")));
		shadowOf(editor).receiveResult(speech.intent, Activity.RESULT_OK, heard);
		android.app.AlertDialog choose = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(0);
		assertEquals("今天天气很好", text(editor).getText().toString());
	}
}
