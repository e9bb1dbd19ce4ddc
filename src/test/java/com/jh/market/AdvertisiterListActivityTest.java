package com.jh.market;

import static com.jh.market.MarketMainActivityTest.SHOP;
import static com.jh.market.MarketMainActivityTest.STORE;
import static com.jh.market.MarketMainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.contact.ContactTestCase;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.SessionsComparator;
import com.jh.market.activity.AdvertisiterChatActivity;
import com.jh.market.activity.AdvertisiterListActivity;
import com.jh.market.db.AdvertisiterDBOperator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdvertisiterListActivityTest extends ContactTestCase {

	/**
	 * The array hands the activity back to the caller along with the list. The list loads
	 * asynchronously, so this returns only once an adapter is set.
	 */
	private static ListView open(AdvertisiterListActivity[] screen) throws Exception {
		screen[0] = Robolectric.buildActivity(AdvertisiterListActivity.class).setup().get();
		ListView list = (ListView) screen[0].findViewById(R.id.lv_contacts);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void advertisersAreListedNewestFirstAndOpenTheirMessages() throws Exception {
		AdvertisiterListActivity[] screen = new AdvertisiterListActivity[1];
		open(screen);
		assertEquals(View.VISIBLE, screen[0].findViewById(R.id.rl_reload).getVisibility());
		assertEquals("暂无数据", ((TextView) screen[0].findViewById(R.id.tv_hint)).getText().toString());

		pushAd(SHOP, "商城", "ad-1", "新品上架");
		// The short sleeps give each push its own timestamp, which keeps the newest-first order
		// deterministic.
		Thread.sleep(5);
		pushAd(STORE, "小店", "ad-2", "限时折扣");
		Thread.sleep(5);
		pushAd(SHOP, "商城", "ad-3", "周末特卖");
		ListView list = open(screen);
		// Three ads from two senders give two rows, one per sender, and each row shows that
		// sender's latest ad.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("商城", row(list, 0, R.id.tv_name));
		assertEquals("周末特卖", row(list, 0, R.id.tv_content));
		assertEquals("小店", row(list, 1, R.id.tv_name));

		pushAd(STORE, "小店", "ad-4", "清仓");
		// A new ad from a sender already listed moves that row to the top without adding a row.
		waitFor(() -> "小店".equals(row(list, 0, R.id.tv_name)));
		assertEquals("清仓", row(list, 0, R.id.tv_content));
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		Intent chat = shadowOf(screen[0]).getNextStartedActivity();
		assertEquals(SHOP, ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		AdvertisiterChatActivity messages = Robolectric.buildActivity(AdvertisiterChatActivity.class, chat).setup().get();
		ListView shown = (ListView) messages.findViewById(R.id.lv_contacts);
		waitFor(() -> shown.getAdapter() != null);
		// The chat screen lists the sender's ads oldest first.
		assertEquals(Arrays.asList("新品上架", "周末特卖"),
				Arrays.asList(shown.getAdapter().getItem(0), shown.getAdapter().getItem(1)));
	}

	@Test
	public void longPressDeletesAnAdvertiserOrCancels() throws Exception {
		pushAd(SHOP, "商城", "ad-1", "新品上架");
		pushAd(STORE, "小店", "ad-2", "限时折扣");
		waitFor(() -> stored(SHOP).size() == 1);
		AdvertisiterListActivity[] screen = new AdvertisiterListActivity[1];
		ListView list = open(screen);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletecancel).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// These two pushes have no sleep between them, so their order is not fixed and the shop
		// row is found by name.
		int shop = "商城".equals(row(list, 0, R.id.tv_name)) ? 0 : 1;
		list.getOnItemLongClickListener().onItemLongClick(list, null, shop, shop);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小店", row(list, 0, R.id.tv_name));
		waitFor(() -> stored(SHOP).isEmpty());
		// Only the deleted sender's ads leave the database; the other sender's ad stays.
		assertEquals(1, AdvertisiterDBOperator.getInstance().getAdvertisiters(me, 0).size());
	}

	@Test
	public void theLongPressedRowIsDeletedEvenIfANewMessageReSortsTheList() throws Exception {
		pushAd(SHOP, "商城", "ad-1", "新品上架");
		Thread.sleep(5);
		pushAd(STORE, "小店", "ad-2", "限时折扣");
		AdvertisiterListActivity[] screen = new AdvertisiterListActivity[1];
		ListView list = open(screen);
		assertEquals("商城", row(list, 1, R.id.tv_name));
		// A new shop ad re-sorts the list while the dialog is open, and the delete must still
		// remove the pressed advertiser, not whatever row now sits at position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Thread.sleep(5);
		pushAd(SHOP, "商城", "ad-3", "周末特卖");
		waitFor(() -> "商城".equals(row(list, 0, R.id.tv_name)));
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小店", row(list, 0, R.id.tv_name));
		waitFor(() -> stored(SHOP).isEmpty());
	}

	@Test
	public void aSessionHandedBackBeforeTheListHasLoadedDoesNotStopIt() throws Exception {
		pushAd(SHOP, "商城", "ad-1", "新品上架");
		ActivityController<AdvertisiterListActivity> controller = Robolectric.buildActivity(AdvertisiterListActivity.class).create().start().resume();
		NewlyContactsDto session = new NewlyContactsDto();
		session.setOthersideuserid(SHOP);
		session.setName("商城");
		// The session arrives before the test waits for the adapter, so it lands while the first
		// load is still running; the list must still fill.
		controller.newIntent(new Intent().putExtra("session", session));
		ListView list = (ListView) controller.get().findViewById(R.id.lv_contacts);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("商城", row(list, 0, R.id.tv_name));
	}

	@Test
	public void sessionsSortNewestFirstWithUndatedLast() {
		List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();
		// -1 marks a session with no date.
		for (long time : new long[] { 0, 3000, -1, 9000 }) {
			NewlyContactsDto session = new NewlyContactsDto();
			session.setDate(time < 0 ? null : new Date(time));
			sessions.add(session);
		}
		Collections.sort(sessions, new SessionsComparator());
		assertEquals(9000, sessions.get(0).getDate().getTime());
		// A zero date still counts as dated and sorts ahead of the undated one.
		assertEquals(0, sessions.get(2).getDate().getTime());
		assertTrue(sessions.get(3).getDate() == null);
	}
}
