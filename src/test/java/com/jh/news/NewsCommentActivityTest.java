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

public class NewsCommentActivityTest extends NewsTestCase {
	private ShadowActivity.IntentForResult opened;

	@Before
	public void signIn() throws Exception {
		ILoginService.getIntance().login(app(), "reader", "secret");
	}

	/** The screen's tap opens the comment editor, which is built from the intent it asked for. */
	private NewsCommentActivity editor(Activity from, View tap) {
		tap.performClick();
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
		return (int) server.requests.stream().filter(r -> r.toLowerCase().contains("sendcomment")).count();
	}

	@Test
	public void aCommentFromTheArticleTopsItsCommentsEmptyAndLongTextsAreRefused() throws Exception {
		NewsContentActivity reader = byId(2);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		send(editor);
		assertEquals(app().getString(R.string.comment_content_enpty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, posts());
		text(editor).setText(new String(new char[400]).replace('\0', '长'));
		text(editor).setSelection(400);
		text(editor).getText().insert(400, "多");
		assertEquals(400, text(editor).length());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("0" + app().getString(R.string.word), ((TextView) editor.findViewById(R.id.activity_news_comment_number)).getText().toString());

		text(editor).setText("写得很好");
		send(editor);
		waitFor(() -> editor.isFinishing());
		assertEquals(100, shadowOf(editor).getResultCode());
		shadowOf(reader).receiveResult(opened.intent, 100, shadowOf(editor).getResultIntent());
		View comment = page(reader, 0).findViewById(R.id.next_to_comment);
		waitFor(() -> "写得很好".equals(((TextView) comment.findViewById(R.id.activity_news_content_comment_content)).getText().toString()));
		assertEquals(ILoginService.getIntance().getLoginUserName(),
				((TextView) comment.findViewById(R.id.activity_news_content_comment_name)).getText().toString());
		assertEquals("写得很好", server.newsComments.get(0).get("Content").getAsString());
	}

	@Test
	public void leavingKeepsTheDraftForTheArticlesBox() throws Exception {
		NewsContentActivity reader = byId(2);
		EditText box = (EditText) reader.findViewById(R.id.activity_news_content_menu_comment);
		NewsCommentActivity editor = editor(reader, box);
		text(editor).setText("还没写完");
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
		int index = server.news.indexOf(server.news.stream()
				.filter(n -> server.deletedNews.contains(n.get("NewsId").getAsString())).findFirst().get());
		NewsContentActivity reader = byId(index);
		NewsCommentActivity editor = editor(reader, reader.findViewById(R.id.activity_news_content_menu_comment));
		text(editor).setText("还在吗");
		send(editor);
		waitFor(() -> app().getString(R.string.news_has_deleted).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aReplyFromMyCommentsIsPostedUnderThatComment() throws Exception {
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
		NewsCommentActivity editor = editor(list, find(row, TextView.class, "回复"));
		text(editor).setText("同意");
		send(editor);
		waitFor(() -> editor.isFinishing());
		assertEquals(100, shadowOf(editor).getResultCode());
		assertEquals(mine.get("CommentId").getAsString(), server.newsComments.get(0).get("ParentId").getAsString());
		assertEquals(mine.get("NewsId").getAsString(), server.newsComments.get(0).get("NewsId").getAsString());
	}
}
