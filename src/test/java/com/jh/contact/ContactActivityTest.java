package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageControler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class ContactActivityTest extends ContactTestCase {

	/**
	 * The contacts list sits inside refresh_view, so it is looked up through that view.
	 */
	private static ListView contacts(ContactActivity screen) {
		return (ListView) screen.findViewById(R.id.refresh_view).findViewById(R.id.lv_contacts);
	}

	/**
	 * Each call renders a new row with no recycled view, so the text reflects the adapter's
	 * current data.
	 */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void onlineUsersAreListedCachedAndOpened() throws Exception {
		ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
		ListView list = contacts(controller.get());
		// The count is a leading row plus four more. Position 0 holds 管理员, so the first user is at
		// position 1.
		waitFor(() -> list.getAdapter().getCount() == 1 + 4);
		assertEquals("管理员", row(list, 0, R.id.tv_name));
		assertEquals("张伟", row(list, 1, R.id.tv_name));
		// The account is shown masked rather than in full.
		assertEquals("1390***", row(list, 1, R.id.tv_account));

		list.performItemClick(null, 1, 1);
		Intent chat = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("张伟", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getName());

		// The server is emptied after the first screen closes. The new screen can then only list
		// the five rows from what was cached before.
		controller.pause().stop().destroy();
		server.online.clear();
		server.users.clear();
		ContactActivity again = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView cached = contacts(again);
		waitFor(() -> cached.getAdapter().getCount() == 1 + 4);
		assertEquals("李娜", row(cached, 2, R.id.tv_name));
	}

	@Test
	public void withoutNetworkTheReloadHintRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored before the reload is tapped.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// The reload hint is outside refresh_view's subtree, so it is reached through the root
		// view.
		View reload = screen.findViewById(R.id.refresh_view).getRootView().findViewById(R.id.rl_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		reload.performClick();
		ListView list = contacts(screen);
		waitFor(() -> list.getAdapter().getCount() == 1 + 4);
		assertTrue(reload.getVisibility() != View.VISIBLE);
	}

	private static final String ZHANG = "3f6c2a91-5d7e-4b08-a1c3-7e9d0f2b4c11";
	private static final String LI = "a7e41b3c-9f20-4d6a-8b15-c2d3e4f5a621";

	@Test
	public void recentConversationsAreListedNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		deliver(ZHANG, "张伟", 1, "早上好", now - 60000);
		// Each message is stored before the next is sent, so both exist before the screen loads
		// and their dates are a minute apart.
		waitFor(() -> stored(ZHANG).size() == 1);
		deliver(LI, "李娜", 1, "晚上好", now);
		waitFor(() -> stored(LI).size() == 1);
		ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
		ContactActivity screen = controller.get();
		ListView sessions = screen.getParentListview();
		waitFor(() -> sessions.getAdapter().getCount() == 2);
		assertEquals("李娜", row(sessions, 0, R.id.tv_name));
		assertEquals("晚上好", row(sessions, 0, R.id.tv_content));
		// A message from today is labelled with time only, as HH:mm.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), row(sessions, 0, R.id.tv_date));
		// The older conversation (张伟, at row 1) has not been opened yet, so it still shows unread.
		assertEquals(View.VISIBLE, sessions.getAdapter().getView(1, null, sessions).findViewById(R.id.iv_unread)
				.getVisibility());

		sessions.performItemClick(null, 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		ContactDetailActivity chat = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		// The chat sees ContactActivity as its caller, as it would when started for a result.
		shadowOf(chat).setCallingActivity(screen.getComponentName());
		ListView history = (ListView) chat.findViewById(R.id.contactlistview);
		waitFor(() -> history.getAdapter().getCount() == 1);
		send(chat, "你好");
		chat.finish();
		// Robolectric does not pass results between activities by itself, so the chat's result is
		// handed back here.
		shadowOf(screen).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		// After a reply, 张伟's conversation moves to the top and its unread mark clears.
		assertEquals("张伟", row(sessions, 0, R.id.tv_name));
		assertEquals("你好", row(sessions, 0, R.id.tv_content));
		assertEquals(View.GONE, sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.iv_unread)
				.getVisibility());

		// Once paused, both conversations are expected in the recent-contacts store.
		controller.pause();
		assertEquals(2, NewlyContactsHelper.getInstance(app()).query(me).size());
	}

	@Test
	public void longPressDeletesTheConversationAndItsMessages() throws Exception {
		deliver(ZHANG, "张伟", 1, "在吗", System.currentTimeMillis());
		waitFor(() -> stored(ZHANG).size() == 1);
		ListView sessions = Robolectric.buildActivity(ContactActivity.class).setup().get().getParentListview();
		waitFor(() -> sessions.getAdapter().getCount() == 1);

		sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		assertEquals(0, sessions.getAdapter().getCount());
		// The row goes from the list at once, but its stored messages are removed asynchronously.
		waitFor(() -> stored(ZHANG).isEmpty());
		assertTrue(NewlyContactsHelper.getInstance(app()).query(me).isEmpty());
	}

	@Test
	public void aMessageBeforeTheFirstLoadReachesTheNextObserverAndIsListed() throws Exception {
		// the task threads are busy, so the session list is still loading when the message comes
		CountDownLatch busy = new CountDownLatch(1);
		// Five blocking tasks fill the executor until the latch is released.
		for (int i = 0; i < 5; i++) {
			ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
				@Override
				public void doTask() {
					try {
						busy.await();
					} catch (InterruptedException e) {
					}
				}
			});
		}
		ListView sessions = Robolectric.buildActivity(ContactActivity.class).setup().get().getParentListview();
		List<MessageBody> heard = new CopyOnWriteArrayList<MessageBody>();
		MessageControler.getInstance().registerObserver(messages -> heard.addAll(messages));
		try {
			deliver(LI, "李娜", 1, "有空吗", System.currentTimeMillis());
			waitFor(() -> heard.size() == 1);
		} finally {
			// The latch is released even if the wait fails, so later tests do not find the
			// executor still blocked.
			busy.countDown();
		}
		// With the threads free, the delayed first load finishes and must still include the
		// message heard earlier.
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		assertEquals("有空吗", row(sessions, 0, R.id.tv_content));
	}

	@Test
	public void anIncomingMessageRaisesItsUnreadMark() throws Exception {
		ListView sessions = Robolectric.buildActivity(ContactActivity.class).setup().get().getParentListview();
		// The adapter is null until the first load, so delivery waits for it.
		waitFor(() -> sessions.getAdapter() != null);
		deliver(LI, "李娜", 1, "有空吗", System.currentTimeMillis());
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		assertEquals("有空吗", row(sessions, 0, R.id.tv_content));
		assertEquals(View.VISIBLE, sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.iv_unread)
				.getVisibility());

		deliver(LI, "李娜", 1, "回个话", System.currentTimeMillis());
		waitFor(() -> "回个话".equals(row(sessions, 0, R.id.tv_content)));
		// A second message from the same sender updates that conversation's row instead of adding
		// a new one.
		assertEquals(1, sessions.getAdapter().getCount());
	}
}
