package com.jh.jhmarketcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jh.AppTestCase;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.cache.FileCache;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JHMarketActivityTest extends AppTestCase {

	/** The settings row's screen starts the market. */
	private static JHMarketActivity open() {
		// startJHMarket is called from a bare activity so the intent it starts can be captured and
		// replayed into the market screen exactly as built.
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		JHMarketActivity.startJHMarket(settings);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(JHMarketActivity.class, intent).setup().get();
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// "\A" matches only at the start of input, so next() returns the whole body as one
			// token; an empty body makes next() throw.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** What the market page does in a browser when it has loaded. */
	private static void pageLoads(WebView web) {
		((JHMarketActivity.IBackPage) shadowOf(web).getJavascriptInterface("backAndroid")).backDealed();
		// Robolectric runs no page script, so the test calls the page's backDealed() callback
		// itself and then reports the last loaded URL as finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theMarketPageLoadsLinksGoOutAndTheApkDownloads() throws Exception {
		JHMarketActivity screen = open();
		WebView web = (WebView) screen.findViewById(R.id.custom_webview);
		ShadowWebView shadow = shadowOf(web);
		String address = AppSystem.getInstance().readXMLFromAssets("ipfile.xml", "JHMarketAddress");
		assertEquals(address, shadow.getLastLoadedUrl());
		String html = page(address);
		// The back-key check at the end relies on the served page calling backDealed() and
		// defining backPage().
		assertTrue(html.contains("backAndroid.backDealed()") && html.contains("function backPage()"));

		pageLoads(web);
		assertEquals(View.GONE, screen.findViewById(R.id.custom_content_loading).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.custom_content_loading_faild).getVisibility());

		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18089/market/about.html"));
		Intent out = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://127.0.0.1:18089/market/about.html", out.getDataString());
		// With activity resolution checked, an intent no app handles cannot be started; the
		// weixin: link must still be claimed while nothing is launched. Checking is turned off
		// again afterwards.
		shadowOf(app()).checkActivities(true);
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(app()).checkActivities(false);

		Matcher link = Pattern.compile("href=\"([^\"]+\\.apk)\"").matcher(html);
		assertTrue(link.find());
		String apk = link.group(1);
		shadow.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		// The download is saved under the MD5 of its URL plus ".apk", so the test derives the same
		// name to find the file.
		File saved = new File(FileCache.getInstance(app()).createOtherFile(Md5Util.getMD5Str(apk) + ".apk"));
		// The expected size is read straight from the server, so the wait ends only when the whole
		// file has been written.
		int size = new URL(apk).openStream().readAllBytes().length;
		waitFor(() -> saved.length() == size);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("应用下载", done.extras.getString(Notification.EXTRA_TITLE));

		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Once the page has reported back handling, the back key goes to the page's backPage()
		// instead of closing the screen.
		assertEquals("javascript:backPage()", shadow.getLastLoadedUrl());
	}

	@Test
	public void aFailedLoadShowsTheRetryPanelAndRetryLoadsAgain() throws Exception {
		server.unavailable.add("index.html");
		JHMarketActivity screen = open();
		WebView web = (WebView) screen.findViewById(R.id.custom_webview);
		String address = shadowOf(web).getLastLoadedUrl();
		// The webview is moved away before the error is reported, so the retry has to reload the
		// market address, not whatever URL was last loaded.
		web.loadUrl("about:blank");
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "HTTP 503", address);
		View retry = screen.findViewById(R.id.custom_content_loading_faild);
		assertEquals(View.VISIBLE, retry.getVisibility());

		// The server is restored before the click so that the reload can finish.
		BackendServer.reset();
		retry.performClick();
		assertEquals(address, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_content_loading).getVisibility());
		pageLoads(web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, retry.getVisibility());

		JHMarketActivity unloaded = open();
		// A screen whose page never reported back handling closes on back.
		unloaded.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(unloaded.isFinishing());
	}
}
