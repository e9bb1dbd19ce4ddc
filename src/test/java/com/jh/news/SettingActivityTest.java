package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.interest.FavoriterSet;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.activity.AppAboutActivity;
import com.jh.news.more.activity.AppSettingActivity;
import com.jh.news.more.activity.NewsSearchActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomePaperActivity;
import com.pelmedor.gold.GoldMainActivity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.cache.FileCache;
import com.jh.news.more.activity.PhotoLoadManagerActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.activity.SettingNotificationActivity;
import com.jh.news.org.GetOrgInfoActivity;
import com.jh.news.usercenter.activity.AccountManageActivity;
import com.jh.news.usercenter.activity.SettingSignActivity;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "more" hub, opened from the home screen's bottom bar. */
public class SettingActivityTest extends NewsTestCase {

	@Before
	public void noCachedUser() {
		// A user cached by an earlier test would otherwise show as signed in. Every test here
		// starts as a guest.
		NewsApplication.setUser(null);
	}

	/** Signs in and gives the server a profile for the user: a woman with a signature. */
	protected String signIn(String signature) {
		// The profile is keyed by the id the login produced, so signIn must run before the server
		// is asked for it. Sex "1" is drawn as the female icon. The photo is served by the local
		// test server.
		ILoginService.getIntance().login(app(), "reader", "secret");
		String id = ContextDTO.getUserId();
		JsonObject profile = new JsonObject();
		profile.addProperty("UserId", id);
		profile.addProperty("UserName", "读者");
		profile.addProperty("Photo", "http://127.0.0.1:" + com.jh.server.BackendServer.PORT + "/files/head/" + id + ".png");
		profile.addProperty("Sex", "1");
		profile.addProperty("Personalized", signature);
		server.profiles.put(id, profile);
		return id;
	}

	/** The home bar's "more" slot opens the hub. */
	protected static ActivityController<SettingActivity> hub() throws Exception {
		HomePaperActivity home = launch();
		home.findViewById(R.id.more_iv).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, more).setup();
	}

	protected static String tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Gives the class name for an explicit intent, the action for an implicit one, and null
		// when the tap started nothing.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static int drawn(View view) {
		// Reads 0 when the background was not inflated from a resource.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aGuestSeesNoProfileAndTheRowsOpenTheirScreensOrSignIn() throws Exception {
		// A stored 1 marks unread messages, so the badge shows the have-message drawable.
		NewsMessageDBHelper.setUserPreferences(app(), 1);
		SettingActivity hub = hub().get();
		assertEquals(app().getString(R.string.more), text(hub, R.id.include_nav_textview_title));
		assertEquals("未登录", text(hub, R.id.userName));
		assertEquals(R.drawable.userheaddefault, shadowOf(((ImageView) hub.findViewById(R.id.userHead)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, hub.findViewById(R.id.userSex).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.setting_manager_info).getVisibility());

		assertEquals(LoginActivity.class.getName(), tap(hub, R.id.favorite_set));
		assertEquals(LoginActivity.class.getName(), tap(hub, R.id.mycomment_rl));
		assertEquals(NewsSearchActivity.class.getName(), tap(hub, R.id.search_rl));
		assertEquals(JHMarketActivity.class.getName(), tap(hub, R.id.jinhMarket_rl));
		assertEquals(ApplicationListActivity.class.getName(), tap(hub, R.id.setting_application_list));
		assertEquals(AppSettingActivity.class.getName(), tap(hub, R.id.btnGoAppSetting));
		assertEquals(AppAboutActivity.class.getName(), tap(hub, R.id.btnGoAppAbout));
		assertEquals(GoldMainActivity.class.getName(), tap(hub, R.id.goldsystem));

		View badge = hub.findViewById(R.id.setting_message_center);
		// The drawable is looked up by name, so the test does not depend on an R field for it.
		assertEquals(hub.getResources().getIdentifier("selector_activity_about_havemsg", "drawable", hub.getPackageName()), drawn(badge));
		badge.performClick();
		// Tapping the badge clears both its drawable and the stored flag.
		assertEquals(R.drawable.frame_bottom, drawn(badge));
		assertEquals(0, NewsMessageDBHelper.getUserPreferences(app()));

		View read = hub.findViewById(R.id.setting_voice_auto);
		assertFalse(read.isSelected());
		read.performClick();
		assertTrue(read.isSelected() && UserSettingHelper.isAutoSpeech(app()));
		// A second hub built without an intent must read the auto-speech choice back from storage,
		// not from the first hub's view.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.setting_voice_auto).isSelected());

		hub.findViewById(R.id.ll_common_about_sharetoOther_view).performClick();
		// The lambda can assign only to an array slot. The share intent is started asynchronously,
		// hence the wait.
		Intent[] share = new Intent[1];
		waitFor(() -> (share[0] = shadowOf(hub).getNextStartedActivity()) != null);
		// The share is wrapped in a chooser, and the ACTION_SEND intent is carried in
		// EXTRA_INTENT.
		Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.shareContent));
	}

	@Test
	public void aSignedInUserSeesTheProfileTheManagerRowAndTheRewardOnce() throws Exception {
		String id = signIn("今天也要读新闻");
		ActivityController<SettingActivity> controller = hub();
		SettingActivity hub = controller.get();
		// The reward notice appears only after the first-time check answers. The extra seconds let
		// the profile request finish too.
		waitFor(() -> "奖励500金币哦".equals(text(hub, R.id.noticereward)));
		seconds(3);
		assertEquals("读者", text(hub, R.id.userName));
		assertEquals("今天也要读新闻", text(hub, R.id.userSignature));
		assertEquals(R.drawable.female, drawn(hub.findViewById(R.id.userSex)));
		// The head is replaced by a bitmap downloaded from the profile's Photo URL, not by the
		// default resource.
		waitFor(() -> ((ImageView) hub.findViewById(R.id.userHead)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(((ImageView) hub.findViewById(R.id.userHead)).getDrawable()).getCreatedFromResId() != R.drawable.userheaddefault);

		assertEquals(FavoriterSet.class.getName(), tap(hub, R.id.favorite_set));
		assertEquals(MyCommentAndFavouriteActivity.class.getName(), tap(hub, R.id.mycomment_rl));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.setting_manager_info).getVisibility());
		hub.findViewById(R.id.setting_manager_info).performClick();
		Intent browser = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(AddressConfig.getInstance().getAddress("NewsAddress") + "/mapp/mlogin", browser.getDataString());

		// Once the server reports interests as done, the next resume writes isFirst=false and
		// clears the notice.
		server.interestDone.add(id);
		controller.pause().resume();
		waitFor(() -> !app().getSharedPreferences("check_first_set", 0).getBoolean("isFirst", true));
		assertEquals("", text(hub, R.id.noticereward));
		// After that, resuming again must not send another CheckFirst request; the count stays the
		// same.
		int checks = checks();
		controller.pause().resume();
		seconds(2);
		assertEquals(checks, checks());
	}

	/** Taps the row and opens the screen it starts. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails when the row starts an implicit intent, because getComponent() is then null.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void theAboutPageShowsTheVersionOpensFeedbackAndTheOrganisationAndChecksForUpdates() throws Exception {
		AppAboutActivity about = open(hub().get(), R.id.btnGoAppAbout, AppAboutActivity.class);
		assertEquals(app().getString(R.string.app_about), text(about, R.id.include_nav_textview_title));
		assertEquals(app().getString(R.string.current_version_code) + "1.0", text(about, R.id.activity_about_version));
		// Feedback asks a guest to sign in first and opens the feedback screen only after login.
		assertEquals(LoginActivity.class.getName(), tap(about, R.id.feedback_ll));
		ILoginService.getIntance().login(app(), "reader", "secret");
		assertEquals(FeedBackActivityNew.class.getName(), tap(about, R.id.feedback_ll));

		assertEquals(View.VISIBLE, about.findViewById(R.id.setting_orginfo).getVisibility());
		GetOrgInfoActivity org = open(about, R.id.setting_orginfo, GetOrgInfoActivity.class);
		waitFor(() -> ColumnFragmentTest.shows(org.getWindow().getDecorView(), server.org.get("OrgName").getAsString()));

		// A higher version code on the server is what makes the update check show its dialog.
		server.versionCode = 2;
		server.newVersion = "1.1";
		about.findViewById(R.id.ll_common_about_checkupdate_view).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(com.jh.common.test.R.id.check_update_content) != null);
	}

	@Test
	public void theAppSettingsShowAndClearTheCacheAndOpenTheirScreens() throws Exception {
		SettingActivity hub = hub().get();
		try (FileOutputStream out = new FileOutputStream(FileCache.getInstance(app()).createOtherFile("big"))) {
			// Two MiB is enough that the shown size cannot round to "0M".
			out.write(new byte[2 * 1024 * 1024]);
		}
		AppSettingActivity settings = open(hub, R.id.btnGoAppSetting, AppSettingActivity.class);
		assertEquals(app().getString(R.string.app_setting), text(settings, R.id.include_nav_textview_title));
		assertTrue(text(settings, R.id.setting_cache_size).matches("\\d+(\\.\\d+)?M") && !"0M".equals(text(settings, R.id.setting_cache_size)));
		settings.findViewById(R.id.setting_clear_cache).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof NewsDialog && ColumnFragmentTest.shows(ask.getWindow().getDecorView(), app().getString(R.string.clear_cache)));
		// The clear-cache dialog is confirmed through its "确定" button.
		find(ask.getWindow().getDecorView(), Button.class, "确定").performClick();
		assertFalse(ask.isShowing());
		assertEquals("0M", text(settings, R.id.setting_cache_size));
		assertEquals(app().getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		AppSettingActivity reopened = open(hub, R.id.btnGoAppSetting, AppSettingActivity.class);
		assertEquals("0M", text(reopened, R.id.setting_cache_size));
		// Clearing an empty cache gives the no_cache toast instead of a success toast.
		reopened.findViewById(R.id.setting_clear_cache).performClick();
		assertEquals(app().getString(R.string.no_cache), ShadowToast.getTextOfLatestToast());

		assertEquals(PhotoLoadManagerActivity.class.getName(), tap(settings, R.id.setting_photo_load_manage));
		assertEquals(SettingNotificationActivity.class.getName(), tap(settings, R.id.setting_notification));
		assertEquals(LoginActivity.class.getName(), tap(settings, R.id.setting_account_manage));
		// For a guest, the real-name row starts nothing.
		assertEquals(null, tap(settings, R.id.realname));
		String id = signIn("");
		assertEquals(AccountManageActivity.class.getName(), tap(settings, R.id.setting_account_manage));
		settings.findViewById(R.id.realname).performClick();
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The user id is Base64-encoded with NO_WRAP so no line break ends up in the query.
		assertEquals(AddressConfig.getInstance().getAddress("CSSAddress") + "WapPersonalCertification/Wap_Start.htm?userId="
				+ android.util.Base64.encodeToString(id.getBytes(), android.util.Base64.NO_WRAP), browser.getDataString());
	}

	@Test
	public void theSignatureIsEditedFromTheAccountScreenSavedAndShownInTheHub() throws Exception {
		String id = signIn("旧签名");
		ActivityController<SettingActivity> controller = hub();
		SettingActivity hub = controller.get();
		seconds(3);
		assertEquals("旧签名", text(hub, R.id.userSignature));
		AppSettingActivity settings = open(hub, R.id.btnGoAppSetting, AppSettingActivity.class);
		AccountManageActivity account = open(settings, R.id.setting_account_manage, AccountManageActivity.class);
		SettingSignActivity sign = openSign(account);
		EditText box = (EditText) sign.findViewById(R.id.activity_setting_sign_text);
		assertEquals("旧签名", box.getText().toString());
		// The cursor is placed after the three-character old signature, and the counter shows 70 -
		// 3 = 67 with the "gezi" label.
		assertEquals(3, box.getSelectionStart());
		assertEquals((70 - 3) + app().getString(R.string.gezi), text(sign, R.id.activity_setting_sign_number));
		// "新的签名 " is five characters, so the counter drops to 70 - 5 = 65, now with the "word"
		// label. The trailing space is trimmed before saving.
		box.setText("新的签名 ");
		assertEquals("65" + app().getString(R.string.word), text(sign, R.id.activity_setting_sign_number));
		sign.findViewById(R.id.include_nav_save_button_save).performClick();
		waitFor(() -> sign.isFinishing());
		assertEquals(app().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertEquals("新的签名", server.profiles.get(id).get("Personalized").getAsString());
		controller.pause().resume();
		waitFor(() -> "新的签名".equals(text(hub, R.id.userSignature)));

		// A failed UpdateUserInfo still closes the screen, shows save_fail and leaves the server's
		// signature unchanged.
		server.unavailable.add("UpdateUserInfo");
		SettingSignActivity failing = openSign(account);
		((EditText) failing.findViewById(R.id.activity_setting_sign_text)).setText("不会保存");
		failing.findViewById(R.id.include_nav_save_button_save).performClick();
		waitFor(() -> failing.isFinishing());
		assertEquals(app().getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("新的签名", server.profiles.get(id).get("Personalized").getAsString());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen closes at once with no request sent, so no wait is
		// needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		SettingSignActivity offline = openSign(account);
		offline.findViewById(R.id.include_nav_save_button_save).performClick();
		assertTrue(offline.isFinishing());
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	private static SettingSignActivity openSign(AccountManageActivity account) {
		// The row is found by its visible "个性签名" text. Every touchable that matches is clicked.
		for (View row : account.getWindow().getDecorView().getTouchables()) {
			if (row instanceof TextView && ((TextView) row).getText().toString().startsWith("个性签名")) {
				row.performClick();
			}
		}
		Intent next = shadowOf(account).getNextStartedActivity();
		return Robolectric.buildActivity(SettingSignActivity.class, next).setup().get();
	}

	private int checks() {
		// Requests are added from server threads, so the list is read under its own lock.
		synchronized (server.requests) {
			return (int) server.requests.stream().filter(r -> r.endsWith("/CheckFirst")).count();
		}
	}
}
