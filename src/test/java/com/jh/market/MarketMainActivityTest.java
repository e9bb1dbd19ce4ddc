package com.jh.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.ContactTestCase;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.activity.AdvertisiterListActivity;
import com.jh.market.activity.MarketMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MarketMainActivityTest extends ContactTestCase {
	static final String SHOP = "5c9d8e7f-1a2b-4c3d-9e4f-0a1b2c3d4e31";
	static final String STORE = "e2f3a4b5-c6d7-4e8f-9a0b-1c2d3e4f5a41";
	private static final String ZHANG = "3f6c2a91-5d7e-4b08-a1c3-7e9d0f2b4c11";
	private static final String LI = "a7e41b3c-9f20-4d6a-8b15-c2d3e4f5a621";

	/**
	 * Each call builds a fresh row view with no convertView, so it reads the adapter's data rather
	 * than what is laid out on screen.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static boolean unread(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE;
	}

	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(row(list, i, R.id.tv_name))) {
				return i;
			}
		}
		// -1 means no row has that name.
		return -1;
	}

	@Test
	public void theMainPageListsSessionsWithOneAdRowAndOpensThem() throws Exception {
		// Dated a minute back so this session is older than the ads pushed after it.
		deliver(ZHANG, "张伟", 1, "下午见", System.currentTimeMillis() - 60000);
		waitFor(() -> stored(ZHANG).size() == 1);
		pushAd(SHOP, "商城", "ad-1", "新品上架");
		pushAd(STORE, "小店", "ad-2", "限时折扣");
		assertTrue(AdvertiseSetting.getInstance(app()).hasMessage(me));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		// The notification names the sender of the last ad pushed, and its content intent is
		// marked as a message.
		assertEquals("小店", notice.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(shadowOf(notice.contentIntent).getSavedIntent().getBooleanExtra("isMessage", false));
		// userAppClass is static, so it stays set for later tests; the back key at the end needs
		// it to have a home screen to start.
		MarketMainActivity.userAppClass = ContactActivity.class;
		MarketMainActivity screen = Robolectric.buildActivity(MarketMainActivity.class).setup().get();
		assertEquals("应用市场", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		// Opening the main screen clears the pending notifications.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		ListView sessions = screen.getParentListview();
		// The two ads collapse into one ad row beside the chat session, giving two rows.
		waitFor(() -> sessions.getAdapter().getCount() == 2);
		int ads = position(sessions, "广告消息");
		assertTrue(unread(sessions, ads));

		sessions.performItemClick(null, ads, ads);
		assertEquals(AdvertisiterListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Opening the ad row clears the pending-ad flag.
		assertFalse(AdvertiseSetting.getInstance(app()).hasMessage(me));
		int zhang = position(sessions, "张伟");
		sessions.performItemClick(null, zhang, zhang);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ZHANG, ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());

		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), home.getComponent().getClassName());
		// Back returns home with CLEAR_TOP and finishes this screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anAdPushedWhileOpenUpdatesTheUnreadAdRow() throws Exception {
		ActivityController<MarketMainActivity> controller = Robolectric.buildActivity(MarketMainActivity.class).setup();
		ListView sessions = controller.get().getParentListview();
		waitFor(() -> sessions.getAdapter() != null);
		pushAd(SHOP, "商城", "ad-1", "新品上架");
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		assertEquals("广告消息", row(sessions, 0, R.id.tv_name));
		assertTrue(unread(sessions, 0));
		pushAd(STORE, "小店", "ad-2", "限时折扣");
		// After the second ad the list must still hold a single ad row, while both ads are stored.
		settle();
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		assertEquals(2, com.jh.market.db.AdvertisiterDBOperator.getInstance().getAdvertisiters(me, 0).size());
	}

	@Test
	public void aChatOpenedFromASessionRowHandsTheSentMessageBack() throws Exception {
		long now = System.currentTimeMillis();
		deliver(ZHANG, "张伟", 1, "下午见", now - 120000);
		deliver(LI, "李娜", 1, "在吗", now - 60000);
		waitFor(() -> stored(ZHANG).size() == 1 && stored(LI).size() == 1);
		ActivityController<MarketMainActivity> main = Robolectric.buildActivity(MarketMainActivity.class).setup();
		ListView sessions = main.get().getParentListview();
		waitFor(() -> sessions.getAdapter().getCount() == 2);
		int zhang = position(sessions, "张伟");
		sessions.performItemClick(null, zhang, zhang);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused before the chat is built, as it would be once the chat covers it.
		main.pause();
		ContactDetailActivity chat = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		// With the chat not the task root, back starts an intent carrying the session, which is
		// handed to main as a new intent.
		shadowOf(chat).setIsTaskRoot(false);
		waitFor(() -> ((ListView) chat.findViewById(R.id.contactlistview)).getAdapter().getCount() == 1);
		send(chat, "马上下来");
		chat.onBackPressed();
		main.newIntent(shadowOf(chat).getNextStartedActivity()).resume();
		// The sent message moves the session to the top, shows as its content and counts as read.
		assertEquals("张伟", row(sessions, 0, R.id.tv_name));
		assertEquals("马上下来", row(sessions, 0, R.id.tv_content));
		assertFalse(unread(sessions, 0));
	}

	@Test
	public void aMessageForAnotherChatWhileOneIsOpenShowsOnReturnAndIsKept() throws Exception {
		deliver(LI, "李娜", 1, "在吗", System.currentTimeMillis() - 60000);
		waitFor(() -> stored(LI).size() == 1);
		ActivityController<MarketMainActivity> main = Robolectric.buildActivity(MarketMainActivity.class).setup();
		ListView sessions = main.get().getParentListview();
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		ListView contacts = (ListView) main.get().findViewById(R.id.refresh_view).findViewById(R.id.lv_contacts);
		waitFor(() -> contacts.getAdapter().getCount() == 1 + 4);
		int wang = position(contacts, "王芳");
		contacts.performItemClick(null, wang, wang);
		// Rows in the contacts list open the chat for a result, unlike session rows.
		Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		main.pause().stop();
		ContactDetailActivity chat = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		// The calling activity is set so the chat returns a result to main.
		shadowOf(chat).setCallingActivity(main.get().getComponentName());
		// A message for a different chat arrives while Wang's chat is open and main is stopped.
		deliver(LI, "李娜", 1, "回个话", System.currentTimeMillis());
		waitFor(() -> stored(LI).size() == 2);
		chat.onBackPressed();
		shadowOf(main.get()).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		main.restart().resume();
		// getChildCount counts laid-out rows, so this waits for the list to redraw after restart.
		waitFor(() -> sessions.getChildCount() == 1);
		assertEquals("回个话", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, sessions.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());

		// Pausing main first means the stored session is read after the screen's pause has run; it
		// must keep the new message unread.
		main.pause();
		NewlyContactsDto stored = NewlyContactsHelper.getInstance(app()).query(me).get(0);
		assertEquals("回个话", stored.getMsgContent());
		assertFalse(stored.isRead());
	}

	@Test
	public void theAdRowHandedBackFromTheAdListOpensItAndDeletesAllAds() throws Exception {
		pushAd(SHOP, "商城", "ad-1", "新品上架");
		ActivityController<MarketMainActivity> main = Robolectric.buildActivity(MarketMainActivity.class).setup();
		ListView sessions = main.get().getParentListview();
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		sessions.performItemClick(null, 0, 0);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		AdvertisiterListActivity list = Robolectric.buildActivity(AdvertisiterListActivity.class, open).setup().get();
		ListView ads = (ListView) list.findViewById(R.id.lv_contacts);
		waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);

		// Back from the ad list finishes it and hands an intent back; main then keeps one ad row,
		// shows the ad's text and marks it read.
		list.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(list).getNextStartedActivity();
		assertTrue(list.isFinishing());
		main.newIntent(back).resume();
		assertEquals(1, sessions.getAdapter().getCount());
		assertEquals("广告消息", row(sessions, 0, R.id.tv_name));
		assertEquals("新品上架", row(sessions, 0, R.id.tv_content));
		assertFalse(unread(sessions, 0));

		sessions.performItemClick(null, 0, 0);
		assertEquals(AdvertisiterListActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		// Deleting the ad row removes every stored ad, not only the shown one.
		sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		waitFor(() -> stored(SHOP).isEmpty());
		assertTrue(AdvertisiterDBOperator.getInstance().getAdvertisiters(me, 0).isEmpty());
	}
}
