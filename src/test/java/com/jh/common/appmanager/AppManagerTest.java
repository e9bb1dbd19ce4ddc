package com.jh.common.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.jh.AppTestCase;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.fragment.JHFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

public class AppManagerTest extends AppTestCase {

	@Test
	public void exitStopsOwnServicesClosesTheRootClearsNotificationsAndEndsTheProcess() throws Exception {
		ActivityManager.RunningServiceInfo own = new ActivityManager.RunningServiceInfo();
		own.service = new ComponentName(app(), "com.jh.news.SyncService");
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("com.other.app", "com.other.app.Service");
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// The other app's service is listed first; only the service in this app's package may be
		// stopped.
		shadowOf(am).setServices(Arrays.asList(other, own));
		ActivityController<JHFragmentActivity> root = Robolectric.buildActivity(JHFragmentActivity.class).setup();
		// The root is static state; the finally block resets it so a failed exit does not leak it
		// into later tests.
		AppManager.setRootActivity(root.get());
		// A notification is posted first so that exit clearing it can be seen.
		FeedBackActivityNew.sendNotifcation(app(), "1", "0");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		try {
			AppManager.exitApp(app());
		} finally {
			AppManager.setRootActivity(null);
		}
		assertEquals(own.service, shadowOf(app()).getNextStoppedService().getComponent());
		assertNull(shadowOf(app()).getNextStoppedService());
		// the restart with CLEAR_TOP reaches the running root as a new intent
		Intent exit = shadowOf(root.get()).getNextStartedActivity();
		assertEquals(JHFragmentActivity.class.getName(), exit.getComponent().getClassName());
		// Robolectric does not deliver the started intent, so it is handed to the root here.
		root.newIntent(exit);
		assertTrue(root.get().isFinishing());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
