package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.imageandtest.activity.SlidiTemType_AtlasFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_CardFragment;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.market.activity.MarketMainActivity;
import com.jh.server.BackendServer;
import com.pelmedor.gold.GoldMainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class HomePaperActivityTest extends NewsTestCase {

	/**
	 * Consumes the next started intent, so calls in a row see successive starts; null when nothing
	 * was started.
	 */
	private static String started(android.app.Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theSplashLoadsTheColumnsAndOpensHomeAfterItsCountdown() throws Exception {
		ActivityController<InitAcitivity> splash = splash();
		// Three seconds in the countdown has not finished, yet the columns and the first column's
		// parts are already stored locally.
		seconds(3);
		assertNull(started(splash.get()));
		assertTrue(splash.get().findViewById(R.id.advertiseview).getVisibility() != View.VISIBLE);
		List<SideiItemDto> columns = OneLevelColumnHelper.getInstance().select();
		assertEquals(3, columns.size());
		assertEquals("要闻", columns.get(0).getPartName());
		assertEquals(3, PartListDBHelper.getInstance().getPartListDTO(columns.get(0).getPartId()).getPartList().size());
		// Eight seconds in total: home is started and the splash finishes.
		seconds(5);
		assertEquals(HomePaperActivity.class.getName(), started(splash.get()));
		assertTrue(splash.get().isFinishing());

		ActivityController<InitAcitivity> left = splash();
		// Backing out and destroying the splash before the countdown ends must cancel the pending
		// start of home.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		seconds(8);
		assertNull(started(left.get()));
	}

	@Test
	public void aSplashPausedAndResumedOpensHomeOnce() throws Exception {
		ActivityController<InitAcitivity> splash = splash();
		seconds(1);
		// Pausing and resuming must not start a second countdown; the second check proves home was
		// started only once.
		splash.pause().resume();
		seconds(8);
		assertEquals(HomePaperActivity.class.getName(), started(splash.get()));
		assertNull(started(splash.get()));
	}

	@Test
	public void theStartImageAndThemeAreKeptForTheNextLaunch() throws Exception {
		server.faceStyle = 3;
		server.startPageUrl = "http://127.0.0.1:18089/files/start/spring.png";
		splash();
		seconds(8);
		assertEquals(3, app().getSharedPreferences("theme_setting", 0).getInt("themeIndex", 0));
		String image = FileCache.getInstance(app()).getLocalFileAbsoluteName(server.startPageUrl, FileCache.FileEnum.IMAGE);
		assertTrue(new File(image).length() > 0);
		assertEquals(server.startPageUrl,
				app().getSharedPreferences("FACEIMGURL", 0).getString("appPackFaceStartImgUrl", ""));

		// With no style or image from the server, the kept image address stays as it was.
		server.faceStyle = null;
		server.startPageUrl = null;
		splash();
		seconds(8);
		assertEquals("http://127.0.0.1:18089/files/start/spring.png",
				app().getSharedPreferences("FACEIMGURL", 0).getString("appPackFaceStartImgUrl", ""));
	}

	@Test
	public void theColumnMenuSwitchesTheContentAndTheTitleIsTheDefaultPaper() throws Exception {
		HomePaperActivity home = launch();
		assertEquals("新闻", NewsApplication.getDefaultNewspaperName());
		assertEquals(AppSystem.getInstance().readXMLFromAssets("appId.xml", "appId"), NewsApplication.getDefaultNewsId());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SlidiTemType_CardFragment);
		ListView menu = find(home.findViewById(R.id.menu_frame));
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 1);
		seconds(2);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SlidiTemType_AtlasFragment);
	}

	/**
	 * Depth-first in child order; returns the first ListView found, or null if there is none.
	 */
	private static ListView find(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void noColumnsShowsNoDataAndAFailedLoadRetries() throws Exception {
		server.columns.clear();
		HomePaperActivity empty = launch();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.netnotdate).getVisibility());

		// A fresh server restores the default columns; then only QueryFirstPartsAll fails.
		BackendServer.reset();
		server = BackendServer.start();
		server.unavailable.add("QueryFirstPartsAll");
		HomePaperActivity failed = launch();
		View retry = failed.findViewById(R.id.loadFailLayout);
		assertEquals(View.VISIBLE, retry.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the retry only toasts; the network is restored before the
		// successful retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		retry.performClick();
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		server.unavailable.clear();
		retry.performClick();
		seconds(3);
		assertEquals(3, OneLevelColumnHelper.getInstance().select().size());
		assertTrue(failed.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SlidiTemType_CardFragment);
	}

	@Test
	public void theBottomBarOpensItsScreens() throws Exception {
		HomePaperActivity home = launch();
		home.findViewById(R.id.revelations_iv).performClick();
		assertEquals(MarketMainActivity.class.getName(), started(home));
		home.findViewById(R.id.gold_iv).performClick();
		assertEquals(GoldMainActivity.class.getName(), started(home));
		home.findViewById(R.id.more_iv).performClick();
		assertEquals(SettingActivity.class.getName(), started(home));
		home.findViewById(R.id.custom_iv).performClick();
		assertEquals(CustomHtmlUrlActivity.class.getName(), started(home));

		View page = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ListView rows = ColumnFragmentTest.first(page, R.id.home_main_pager_newslistview, ListView.class);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// Added after the list loaded, this item appears only because tapping the home button
		// refreshes the list.
		BackendServer.addNews(ColumnFragmentTest.HEADLINES, "午间快讯", "摘要");
		home.findViewById(R.id.home_iv).performClick();
		waitFor(() -> ColumnFragmentTest.shows(rows, "午间快讯"));
	}

	private static void back(HomePaperActivity screen) {
		// Both key down and key up are sent so the screen sees a full back press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void leavingWithAnUploadRunningAsksFirstAndConfirmingCancelsIt() throws Exception {
		HomePaperActivity home = launch();
		// A FIFO blocks the upload's read until something is written, keeping the task running
		// while the dialog is confirmed; this needs a host with mkfifo.
		File voice = new File(app().getCacheDir(), "voice.fifo");
		new ProcessBuilder("mkfifo", voice.getPath()).start().waitFor();
		boolean[] failed = new boolean[1];
		Thread upload = new Thread(() -> UpLoadService.getInstance().syncRetryUploadTask(voice.getPath(), "voice.amr", "g1",
				new UploadListener() {
					public void success(String path, String uploadSrc) {
					}

					public void setUploadedSize(float size) {
					}

					public void failed(String path, Exception e) {
						failed[0] = true;
					}

					public void setUpAllSize(float size) {
					}
				}));
		upload.start();
		waitFor(() -> UpLoadService.getInstance().getTaskSize() == 1);
		// The first back only shows the press-again toast; the second asks because an upload is
		// running.
		back(home);
		back(home);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof NewsDialog && ask.isShowing());
		find(ask.getWindow().getDecorView(), Button.class, "确定").performClick();
		// Writing unblocks the upload so it can see the cancel and report failure.
		try (FileOutputStream microphone = new FileOutputStream(voice)) {
			microphone.write(new byte[16]);
		}
		// Bounded so a stuck upload cannot hang the test.
		upload.join(10000);
		assertTrue(failed[0]);
		assertEquals(0, UpLoadService.getInstance().getTaskSize());
	}

	@Test
	public void backTwiceLeavesAndACancelledScreenReturnsHome() throws Exception {
		HomePaperActivity home = launch();
		back(home);
		assertEquals(app().getString(R.string.press_again_shut_down), ShadowToast.getTextOfLatestToast());
		back(home);
		assertTrue(home.isFinishing());

		// notifyActivityCancel restarts home only once cancelHome marks it as not shown.
		news().showHome();
		news().notifyActivityCancel();
		assertNull(shadowOf(app()).getNextStartedActivity());
		news().cancelHome();
		news().notifyActivityCancel();
		assertEquals(HomePaperActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
