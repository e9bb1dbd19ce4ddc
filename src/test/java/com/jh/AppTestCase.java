package com.jh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.common.collect.DBCollectOperation;
import com.jh.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric with the back-end replacement up; the Application has already
 * started when a test begins. The server's state goes back to its seed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendServer.State server;

	@BeforeClass
	public static void startServer() {
		// Brought up before the class's tests so the Application's start-up calls have a server to
		// reach.
		BackendServer.start();
	}

	@Before
	public void setUpServer() {
		// Keeps the state handle that tests read and change, e.g. versionCode or unavailable.
		server = BackendServer.start();
	}

	@After
	public void resetServer() {
		BackendServer.reset();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the tasks of the last start time to end. */
	protected static void settle() throws InterruptedException {
		Thread.sleep(300);
	}

	/**
	 * Starts the app again, as its next launch would, once the last start's tasks have ended: a
	 * start skips a task of the same Application that is still running.
	 */
	protected static void restart() throws InterruptedException {
		settle();
		// The same Application object runs onCreate again; it is not a new process, so static
		// state carries over.
		app().onCreate();
	}

	/** Rows of one type in the collect database. */
	protected static int collectRows(int type) {
		Cursor c = DBCollectOperation.getInstance(app()).getReadableDatabase()
				.rawQuery("SELECT COUNT(*) FROM collect_info WHERE type = ?", new String[] { String.valueOf(type) });
		// COUNT(*) always returns one row, holding 0 when no row has the type.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs callbacks posted to the main thread, e.g. a task's success(), which
			// would otherwise stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so one met on the last pass still
			// passes.
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** The view in the tree under root that is of the type and, when text is given, shows it. */
	protected static <T extends View> T find(View root, Class<T> type, String text) {
		// Depth-first, first match in child order; with text given, type must be a TextView or a
		// subclass of it, such as Button, or the cast throws.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
