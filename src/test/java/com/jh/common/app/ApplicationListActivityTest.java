package com.jh.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jh.common.app.activity.ApplicationDetailsActivity;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.activity.ApplicationSearchListActivity;
import com.jh.common.appcenter.R;
import com.jh.common.cache.FileCache;
import com.jh.common.constans.Constants;
import com.jh.common.utils.SettingConfigDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tests of the app list's recommend, top and category tabs against the test server.
 */
public class ApplicationListActivityTest extends AppCenterTestCase {

	/**
	 * Waits for the first page, since tabs and rows are only usable once it has loaded.
	 */
	private static ListView recommend(ApplicationListActivity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.common_app_apps_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String button(ListView list, int position) {
		return text(row(list, position), R.id.common_app_center_download);
	}

	@Test
	public void recommendedAppsShowNameSizeAndStateAndWorkOffline() throws Exception {
		// These installs decide the buttons asserted below: row 0 opens, row 1 offers an update,
		// and the row that is not installed offers a download.
		install("com.example.newsflash", 2);
		install("com.example.dailypaper", 2);
		ActivityController<ApplicationListActivity> controller = Robolectric.buildActivity(ApplicationListActivity.class)
				.setup();
		ListView list = recommend(controller.get());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("今日快讯", text(row(list, 0), R.id.common_app_app_name));
		assertTrue(text(row(list, 0), R.id.common_app_app_size).endsWith("K"));
		assertEquals("打开", button(list, 0));
		assertEquals("更新", button(list, 1));
		assertEquals("下载", button(list, 2));
		// Without a launcher activity with a MAIN/LAUNCHER filter, the open button would have
		// nothing to start.
		ComponentName launcher = new ComponentName("com.example.newsflash", "com.example.newsflash.Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, main);
		row(list, 0).findViewById(R.id.common_app_center_download).performClick();
		assertEquals(launcher, shadowOf(controller.get()).getNextStartedActivity().getComponent());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No network and an empty server, so the list can only come from the cached response.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.apps.clear();
		ListView offline = recommend(Robolectric.buildActivity(ApplicationListActivity.class).setup().get());
		assertEquals("阅读书城", text(row(offline, 2), R.id.common_app_app_name));

		// With the cache file gone there is nothing to show offline, so the load must fail with a
		// toast.
		new File(new FileCache().getLocalFileAbsoluteName(Constants.GETRECOMMENDAPPSBYHOSTTYPE, FileCache.FileEnum.TEMP)).delete();
		Robolectric.buildActivity(ApplicationListActivity.class).setup();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Puts back the network info taken above.
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	@Test
	public void theTopListPagesToItsEnd() throws Exception {
		ApplicationListActivity screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		recommend(screen);
		screen.findViewById(R.id.app_toplist).performClick();
		ListView top = (ListView) screen.findViewById(R.id.common_app_apps_toplist);
		waitFor(() -> top.getAdapter().getCount() == 10);
		assertEquals("消除乐园", text(row(top, 0), R.id.common_app_app_name));

		// Robolectric does not scroll, so the list's own scroll listener is called by hand once
		// the last row is selected.
		AtomicReference<AbsListView.OnScrollListener> scroll = new AtomicReference<>(shadowOf(top).getOnScrollListener());
		top.setSelection(9);
		// Runs the pending layout so the selection is in place before the listener reads the
		// visible rows.
		shadowOf(Looper.getMainLooper()).idle();
		scroll.get().onScrollStateChanged(top, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> top.getAdapter().getCount() == 12);
		top.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		scroll.get().onScrollStateChanged(top, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多应用".equals(ShadowToast.getTextOfLatestToast()));
		// Reaching the end only toasts; no rows are added or dropped.
		assertEquals(12, top.getAdapter().getCount());

		top.performItemClick(null, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ApplicationDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("消除乐园", details.getStringExtra("appName"));
	}

	@Test
	public void categoriesListTheirAppCountAndOpenTheirApps() throws Exception {
		ApplicationListActivity screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		recommend(screen);
		screen.findViewById(R.id.app_category).performClick();
		ListView categories = (ListView) screen.findViewById(R.id.common_app_apps_category_list);
		waitFor(() -> categories.getAdapter().getCount() == 3);
		assertEquals("生活服务", text(row(categories, 1), R.id.common_app_appcategory_name));
		assertEquals("共4个应用", text(row(categories, 1), R.id.common_app_app_count));

		categories.performItemClick(null, 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		ApplicationSearchListActivity apps = Robolectric.buildActivity(ApplicationSearchListActivity.class, open).setup()
				.get();
		assertEquals("生活服务", text(apps.findViewById(R.id.common_app_topbar2_title), R.id.common_app_topbar2_title));
		ListView list = (ListView) apps.findViewById(R.id.common_app_apps_list);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("天气预报", text(row(list, 0), R.id.common_app_app_name));
	}

	@Test
	public void anotherScreenLeavesTheCategoriesShown() throws Exception {
		ApplicationListActivity screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		recommend(screen);
		screen.findViewById(R.id.app_category).performClick();
		ListView categories = (ListView) screen.findViewById(R.id.common_app_apps_category_list);
		waitFor(() -> categories.getAdapter().getCount() == 3);
		// Building a second list screen must not reset the categories already loaded in the first.
		recommend(Robolectric.buildActivity(ApplicationListActivity.class).setup().get());
		assertEquals(3, categories.getAdapter().getCount());
		assertEquals("生活服务", text(row(categories, 1), R.id.common_app_appcategory_name));
	}

	@Test
	public void aRecreatedScreenShowsTheTabItWasOn() throws Exception {
		ActivityController<ApplicationListActivity> controller = Robolectric.buildActivity(ApplicationListActivity.class)
				.setup();
		recommend(controller.get());
		controller.get().findViewById(R.id.app_toplist).performClick();
		ListView before = (ListView) controller.get().findViewById(R.id.common_app_apps_toplist);
		waitFor(() -> before.getAdapter().getCount() == 10);
		// The screen is rebuilt from saved state; the top tab must come back shown and the
		// recommend list hidden.
		controller.recreate();
		ApplicationListActivity screen = controller.get();
		recommend(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.common_app_apps_toplist).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.common_app_apps_list).getVisibility());
		// After recreation the tab must still load and open details.
		screen.findViewById(R.id.app_toplist).performClick();
		ListView top = (ListView) screen.findViewById(R.id.common_app_apps_toplist);
		waitFor(() -> top.getAdapter().getCount() == 10);
		top.performItemClick(null, 0, 0);
		assertEquals("消除乐园", shadowOf(screen).getNextStartedActivity().getStringExtra("appName"));
	}

	@Test
	public void aRowDownloadsInstallsCancelsRetriesAndFollowsInstalls() throws Exception {
		ApplicationListActivity screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		ListView list = recommend(screen);
		// The button goes from download to cancel to install; install starts the package installer
		// on the saved apk path.
		row(list, 2).findViewById(R.id.common_app_center_download).performClick();
		assertEquals("取消", button(list, 2));
		waitFor(() -> "安装".equals(button(list, 2)));
		Intent installer = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		String apk = new SettingConfigDao(app()).getAppInstallPath("com.example.bookcity");
		assertEquals(apk, Uri.parse(installer.getDataString()).getPath());
		assertTrue(new File(apk).length() > 0);
		// Exactly one download is reported to the server.
		assertEquals(1, server.downloadCounts.size());
		// An ACTION_PACKAGE_ADDED broadcast for the package turns its row to open.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bookcity")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("打开", button(list, 2));

		// The first tap starts the download and the second cancels it, back to download.
		row(list, 3).findViewById(R.id.common_app_center_download).performClick();
		row(list, 3).findViewById(R.id.common_app_center_download).performClick();
		assertEquals("下载", button(list, 3));
		// While the file service is down the row offers a retry, which succeeds once it is back.
		server.unavailable.add("files");
		row(list, 3).findViewById(R.id.common_app_center_download).performClick();
		waitFor(() -> "重试".equals(button(list, 3)));
		server.unavailable.clear();
		row(list, 3).findViewById(R.id.common_app_center_download).performClick();
		waitFor(() -> "安装".equals(button(list, 3)));

		// With the saved apk gone, install toasts and the row falls back to download.
		new File(new SettingConfigDao(app()).getAppInstallPath("com.example.finance")).delete();
		row(list, 3).findViewById(R.id.common_app_center_download).performClick();
		assertEquals("应用不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", button(list, 3));
		// Removing one package changes only its own row; row 2 stays on open.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.finance")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载", button(list, 3));
		assertEquals("打开", button(list, 2));
	}
}
