package com.jh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jh.AppTestCase;
import com.jh.common.collect.DBCollectOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class JHFragmentActivityTest extends AppTestCase {

	@Test
	public void pageVisitsAreRecorded() throws Exception {
		ActivityController<JHFragmentActivity> screen = Robolectric.buildActivity(JHFragmentActivity.class).setup();
		// Nothing is recorded when the page is first shown.
		assertEquals(0, collectRows(DBCollectOperation.TYPE_PAGE));
		Thread.sleep(5);
		screen.pause().stop();
		screen.restart().start().resume();
		// Each stop records one page visit: one after the first, two after destroy.
		assertEquals(1, collectRows(DBCollectOperation.TYPE_PAGE));
		screen.pause().stop().destroy();
		assertEquals(2, collectRows(DBCollectOperation.TYPE_PAGE));
	}

	@Test
	public void dialogsAreManagedByCode() {
		JHFragmentActivity screen = Robolectric.buildActivity(JHFragmentActivity.class).setup().get();
		boolean[] confirmed = new boolean[1];
		screen.showDialog(7, "提示", "确定删除吗？", (dialog, which) -> confirmed[0] = true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		// Showing id 7 again reuses the same dialog, which stays open.
		screen.showDialog(7, "提示", "再次确定？", null);
		assertTrue(dialog.isShowing());
		screen.dismissDialog1(7);
		assertFalse(dialog.isShowing());

		screen.showLoading("加载中");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		screen.hideLoading();
		assertFalse(loading.isShowing());
	}

	@Test
	public void exitIntentFinishesTheScreen() {
		JHFragmentActivity root = Robolectric.buildActivity(JHFragmentActivity.class).setup().get();
		// cancel starts an exit intent. A screen opened with it finishes during create, but a
		// plain launch does not.
		root.cancel();
		Intent exit = shadowOf(root).getNextStartedActivity();
		assertFalse(Robolectric.buildActivity(JHFragmentActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(JHFragmentActivity.class, exit).create().get().isFinishing());
	}
}
