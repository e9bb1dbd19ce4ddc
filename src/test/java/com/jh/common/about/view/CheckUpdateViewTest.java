package com.jh.common.about.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.TextView;

import com.jh.AppTestCase;
import com.jh.common.app.application.JHApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.collect.CollectConfig;
import com.jh.common.test.R;
import com.jh.common.update.AppValidSetting;
import com.jh.fragment.JHFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** "Check for update" in a screen of the app: CheckUpdateView hosted by a JHFragmentActivity. */
public class CheckUpdateViewTest extends AppTestCase {
	private JHFragmentActivity activity;
	private CheckUpdateView view;

	@Before
	public void openScreen() {
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(JHFragmentActivity.class).setup().get();
		view = new CheckUpdateView(activity);
		activity.setContentView(view);
	}

	@After
	public void forgetUpdateState() {
		// Both fields are static and outlive the activity; resetting stops one test's found update
		// from prompting in the next.
		JHApplication.UpdateFlag = JHApplication.UnUpdate;
		JHApplication.UpdateResponse = null;
	}

	private void waitForToast(int text) throws Exception {
		waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps "check for update" and waits for the dialog that offers the new version. */
	private Dialog offeredUpdate() throws Exception {
		// A raised version code makes the check offer an update; with the seed values it reports
		// the current version as newest.
		server.versionCode = 2;
		server.newVersion = "1.1";
		view.onClickListener.onClick(view);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.check_update_content) != null);
		return ShadowDialog.getLatestDialog();
	}

	private Intent waitForInstaller() throws Exception {
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the started intent once one appears.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		// More than 5 KB on disk, so a real file was written, not an empty one.
		assertTrue(new File(started[0].getData().getPath()).length() > 5 * 1024);
		return started[0];
	}

	@Test
	public void noNetworkOrNoNewerVersionIsToldToTheUser() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network means offline; the toast appears at once, with no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		view.onClickListener.onClick(view);
		assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

		// Restoring the saved network lets the same tap reach the server.
		shadowOf(cm).setActiveNetworkInfo(network);
		view.onClickListener.onClick(view);
		waitForToast(R.string.current_is_newest);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Dialog dialog = offeredUpdate();
		String text = ((TextView) dialog.findViewById(R.id.check_update_content)).getText().toString();
		assertTrue(text.contains(server.description));
		assertTrue(text.contains(activity.getString(R.string.version_code) + "1.1"));
		// The served package's size is shown in MB with two decimals.
		assertTrue(text.contains(activity.getString(R.string.daxiao) + "0.02MB"));
		dialog.findViewById(R.id.chenck_update_confirm).performClick();
		waitForInstaller();
	}

	@Test
	public void failedDownloadOffersARetry() throws Exception {
		// An empty description shows the no-introduction text instead.
		server.description = "";
		// The version check still succeeds, so the dialog is offered, but the file download fails.
		server.unavailable.add("files");
		Dialog dialog = offeredUpdate();
		String text = ((TextView) dialog.findViewById(R.id.check_update_content)).getText().toString();
		assertTrue(text.contains(activity.getString(R.string.no_function_introduce)));
		dialog.findViewById(R.id.chenck_update_confirm).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& activity.getString(R.string.down_fail).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		// Files are served again before the retry, so the second download completes.
		server.unavailable.clear();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForInstaller();
	}

	@Test
	public void forcedUpdateIsPromptedOnEveryResume() throws Exception {
		server.forceUpdate = true;
		offeredUpdate();
		// The forced state is set after the check ends, so it is awaited before more screens open.
		waitFor(() -> JHApplication.UpdateFlag == JHApplication.ForceUpdate);
		for (int i = 0; i < 2; i++) {
			// Each new screen shows the prompt again on resume, and the prompt cannot be
			// cancelled.
			Robolectric.buildActivity(JHFragmentActivity.class).setup();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.new_version_found), shadowOf(prompt).getTitle());
			assertFalse(shadowOf(prompt).isCancelable());
			prompt.dismiss();
		}
	}

	@Test
	public void stoppedAppIsWipedAndExitsThenRevalidated() throws Exception {
		AppManager.getInstance().setContext(app());
		// Waits for the upload flag to be set, so its clearing below shows the wipe happened.
		waitFor(CollectConfig::hasUploadDevice);
		server.valid = false;
		view.onClickListener.onClick(view);
		waitFor(() -> activity.getString(R.string.invalid_title).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric only records the kill; the test keeps running.
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(CollectConfig.hasUploadDevice());
		// The stopped state is saved, and a later check with the app valid again clears it.
		assertTrue(new AppValidSetting(app()).isInvalid());

		server.valid = true;
		view.onClickListener.onClick(view);
		waitFor(() -> !new AppValidSetting(app()).isInvalid());
	}
}
