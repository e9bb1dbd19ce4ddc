package com.jh.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.jh.AppTestCase;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.v4.HomePaperActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * News tests start as the launcher does; the stores that keep their first Context are made again
 * for this test's Application.
 */
public abstract class NewsTestCase extends AppTestCase {

	/**
	 * Each store below keeps a static instance made with the first test's Context. Clearing them
	 * here makes every test build them again on its own Application.
	 */
	@Before
	public void freshStores() throws Exception {
		settle();
		// Each pair is a class name and a static field name. Renaming either field makes
		// getDeclaredField throw and fails every news test.
		for (String[] holder : new String[][] { { "com.jh.news.imageandtest.db.OneLevelColumnHelper", "mInstance" },
				{ "com.jh.news.imageandtest.db.OneLevelColumnHelper", "excutor" },
				{ "com.jh.news.v4.PartListDBHelper", "instance" },
				{ "com.jh.news.disclose.model.db.RevelationDBHelper", "instance" },
				{ "com.jh.news.news.db.NewsFavouriteDBHelper", "instance" },
				{ "com.jh.news.more.db.NewsMessageDBHelper", "instance" },
				{ "com.jh.news.v4.HomeSharedPrefreshUtil", "instance" } }) {
			Field field = Class.forName(holder[0]).getDeclaredField(holder[1]);
			field.setAccessible(true);
			// set(null, ...) works only on static fields. setAccessible is needed because the
			// holders are not public.
			field.set(null, null);
		}
	}

	/** Runs the main looper's clock on by the given seconds, letting worker threads answer meanwhile. */
	protected static void seconds(int count) throws InterruptedException {
		// Each round sleeps 250 ms of real time so worker threads can post, then moves the main
		// looper on by one simulated second. seconds(8) therefore takes about two real seconds.
		for (int i = 0; i < count; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** The launcher opens the splash. */
	protected static ActivityController<InitAcitivity> splash() {
		// The ACTION_MAIN with CATEGORY_LAUNCHER intent matches what the launcher sends, so the
		// splash takes its launcher path.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), InitAcitivity.class);
		return Robolectric.buildActivity(InitAcitivity.class, launcher).setup();
	}

	/** The splash's countdown ends in the home screen, which opens. */
	protected static HomePaperActivity launch() throws Exception {
		InitAcitivity splash = splash().get();
		// Eight simulated seconds must cover the splash countdown. If they fall short, no home
		// intent has been started and the next line gets null.
		seconds(8);
		Intent home = shadowOf(splash).getNextStartedActivity();
		HomePaperActivity screen = Robolectric.buildActivity(HomePaperActivity.class, home).setup().get();
		seconds(2);
		return screen;
	}

	protected static NewsApplication news() {
		// The cast holds only while the test Application is a NewsApplication.
		return (NewsApplication) app();
	}

	/** A browser on the device that opens the given link. */
	protected static void browserFor(Intent view) {
		// The package manager resolves the intent only when activityInfo carries a package and a
		// class name. Any names will do.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, browser);
	}
}
