package com.jh.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.activity.ApplicationDetailsActivity;
import com.jh.common.app.activity.ApplicationDetailsPreviewActivity;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.appcenter.R;
import com.jh.common.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every screen here is opened through the intent the recommend list itself starts, so the extras
 * are the ones a real tap sends.
 */
public class ApplicationDetailsActivityTest extends AppCenterTestCase {

	/** The details of the recommend list's row, opened as a user taps it. */
	private static Intent detailsOf(int position) throws Exception {
		ApplicationListActivity apps = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.common_app_apps_list);
		// The list fills asynchronously; a click before the row exists starts nothing and
		// getNextStartedActivity would return null.
		waitFor(() -> list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
		return shadowOf(apps).getNextStartedActivity();
	}

	/**
	 * The comment list carries header and footer views, so its own adapter counts them too; only
	 * the wrapped adapter counts comments alone.
	 */
	private static ListAdapter comments(ApplicationDetailsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.common_app_apps_details_listview);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Header views are not inside the wrapped adapter, so they are found from the root view
	 * instead.
	 */
	private static String header(ApplicationDetailsActivity screen, int id) {
		return text(screen.findViewById(R.id.common_app_apps_details_listview).getRootView(), id);
	}

	@Test
	public void detailsShowTheAppScreenshotsAndCommentsPageByPage() throws Exception {
		// Five lines, which matches the expanded max lines asserted below, so expanding must make
		// the description taller.
		server.apps.get(0).addProperty("Description", "第一行\n第二行\n第三行\n第四行\n第五行");
		ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, detailsOf(0))
				.setup().get();
		// The server holds 12 comments but the first page shows 10, so both must be true before
		// the screen is ready.
		waitFor(() -> "12".equals(header(screen, R.id.app_details_comment_count)) && comments(screen).getCount() == 10);
		assertEquals("今日快讯", header(screen, R.id.common_app_appdetails_name));
		assertTrue(header(screen, R.id.app_detail_come_from).startsWith("来自 ："));
		long updated = server.apps.get(0).get("UpdateTime").getAsLong();
		// Formatted with the same local-time pattern, so the check holds in any JVM time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(updated)), header(screen, R.id.app_detail_update_time));
		assertEquals("5230次下载", header(screen, R.id.common_app_appdetails_download_count));
		assertEquals(server.apps.get(0).get("Version").getAsString(), header(screen, R.id.common_app_appdetails_version));
		TextView describe = (TextView) screen.findViewById(R.id.common_app_appdetails_describe);
		// Measured while folded; folding again must return to exactly this height.
		int folded = describe.getHeight();
		screen.findViewById(R.id.iv_arrow_button).performClick();
		assertEquals("收起全部", header(screen, R.id.iv_arrow_button));
		assertEquals(5, describe.getMaxLines());
		waitFor(() -> describe.getHeight() > folded);
		screen.findViewById(R.id.iv_arrow_button).performClick();
		assertEquals("展开全部", header(screen, R.id.iv_arrow_button));
		waitFor(() -> describe.getHeight() == folded);
		assertEquals("用户1", text(comments(screen).getView(0, null, null), R.id.comment_name));

		// The second page brings the remaining 2 (10 + 2 = 12); a further click only shows the end
		// toast.
		screen.findViewById(R.id.foottextview).performClick();
		waitFor(() -> comments(screen).getCount() == 12);
		screen.findViewById(R.id.foottextview).performClick();
		waitFor(() -> "没有更多评论".equals(ShadowToast.getTextOfLatestToast()));

		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery_preview);
		waitFor(() -> gallery.getAdapter().getCount() == 3);
		// Tapping index 1 must pass all three images and open the big gallery at that same index.
		gallery.performItemClick(null, 1, 1);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(3, preview.getStringArrayListExtra("images").size());
		Gallery big = (Gallery) Robolectric.buildActivity(ApplicationDetailsPreviewActivity.class, preview).setup().get()
				.findViewById(R.id.app_detail_gallery_preview_big);
		assertEquals(3, big.getAdapter().getCount());
		assertEquals(1, big.getSelectedItemPosition());

		// With the detail service down, a fresh details screen must close itself and toast.
		server.unavailable.add("GetAppPackageDetail");
		ApplicationDetailsActivity failed = Robolectric.buildActivity(ApplicationDetailsActivity.class, detailsOf(1))
				.setup().get();
		waitFor(() -> failed.isFinishing());
		assertEquals("应用信息获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAppGoneFromTheServerClosesItsDetails() throws Exception {
		// The intent is taken before the app is removed, so the screen opens for an app the server
		// no longer knows.
		Intent open = detailsOf(1);
		server.apps.remove(1);
		ApplicationDetailsActivity gone = Robolectric.buildActivity(ApplicationDetailsActivity.class, open).setup().get();
		waitFor(() -> gone.isFinishing());
		assertEquals("应用信息获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void praiseCountsOnce() throws Exception {
		ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, detailsOf(0))
				.setup().get();
		// Read from the server so the test holds for any starting count.
		int praise = server.apps.get(0).get("PraiseCount").getAsInt();
		waitFor(() -> String.valueOf(praise).equals(header(screen, R.id.app_detail_praise_text)));
		screen.findViewById(R.id.common_app_detail_praise).performClick();
		waitFor(() -> String.valueOf(praise + 1).equals(header(screen, R.id.app_detail_praise_text)));
		// A second tap only toasts; the server count below stays at one more than at the start.
		screen.findViewById(R.id.common_app_detail_praise).performClick();
		assertEquals("您已经赞过一次了", ShadowToast.getTextOfLatestToast());
		assertEquals(praise + 1, server.apps.get(0).get("PraiseCount").getAsInt());
	}

	@Test
	public void aFailedPraiseCanBeGivenAgain() throws Exception {
		ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, detailsOf(0))
				.setup().get();
		int praise = server.apps.get(0).get("PraiseCount").getAsInt();
		waitFor(() -> String.valueOf(praise).equals(header(screen, R.id.app_detail_praise_text)));
		server.unavailable.add("PraiseApp");
		screen.findViewById(R.id.common_app_detail_praise).performClick();
		waitFor(() -> "赞失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed praise leaves the shown count as it was and does not block the next attempt.
		assertEquals(String.valueOf(praise), header(screen, R.id.app_detail_praise_text));
		server.unavailable.clear();
		screen.findViewById(R.id.common_app_detail_praise).performClick();
		waitFor(() -> String.valueOf(praise + 1).equals(header(screen, R.id.app_detail_praise_text)));
	}

	@Test
	public void aGuestSignsInAndTheCommentTopsTheList() throws Exception {
		Intent open = detailsOf(0);
		ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, open).setup().get();
		waitFor(() -> comments(screen).getCount() == 10);
		((EditText) screen.findViewById(R.id.app_detail_upload_comment_edit)).setText("很好用");
		screen.findViewById(R.id.app_detail_upload_comment_button).performClick();
		// A guest's comment starts login for a result instead of posting.
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) signIn.findViewById(com.jh.news.R.id.et_account)).setText("reader");
		signIn.findViewById(com.jh.news.R.id.btn_login).performClick();
		// Without a password the login screen stays open.
		assertFalse(signIn.isFinishing());
		((EditText) signIn.findViewById(com.jh.news.R.id.et_password)).setText("secret");
		signIn.findViewById(com.jh.news.R.id.btn_login).performClick();
		assertEquals(2000, shadowOf(signIn).getResultCode());
		// Robolectric does not pass results between separately built activities, so the login
		// result is handed to the details screen here.
		shadowOf(screen).receiveResult(login, 2000, null);
		waitFor(() -> "成功提交评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("reader", text(comments(screen).getView(0, null, null), R.id.comment_name));
		// 12 stored comments plus the new one.
		assertEquals("13", header(screen, R.id.app_details_comment_count));

		// A new screen for the same intent reloads from the server, so the comment must have been
		// stored there, not only added to the local list.
		ApplicationDetailsActivity again = Robolectric.buildActivity(ApplicationDetailsActivity.class, open).setup().get();
		waitFor(() -> comments(again).getCount() == 10);
		assertEquals("很好用", text(comments(again).getView(0, null, null), R.id.comment_content));
	}

	@Test
	public void theDetailsButtonDownloadsAndTheNoticeInstalls() throws Exception {
		ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, detailsOf(0))
				.setup().get();
		waitFor(() -> "12".equals(header(screen, R.id.app_details_comment_count)));
		screen.findViewById(R.id.common_app_appdetails_download).performClick();
		// The finished download is reported by one notification whose content intent installs the
		// saved file.
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("今日快讯 下载完毕", shadowOf(done).getContentTitle().toString());
		assertEquals("点击安装", shadowOf(done).getContentText().toString());
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

		// An empty appUrl must leave the download button unclickable.
		Intent noUrl = detailsOf(1).putExtra("appUrl", "");
		ApplicationDetailsActivity without = Robolectric.buildActivity(ApplicationDetailsActivity.class, noUrl).setup().get();
		assertFalse(without.findViewById(R.id.common_app_appdetails_download).isClickable());
	}
}
