package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AudioTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class ContactDetailActivityTest extends ContactTestCase {
	private static final String ZHANG = "3f6c2a91-5d7e-4b08-a1c3-7e9d0f2b4c11";
	/**
	 * The head image of ZHANG on the local test server, opened from an incoming image message.
	 */
	private static final String URL = "http://127.0.0.1:18089/files/head/" + ZHANG + ".png";

	/**
	 * Starts the chat the way ContactActivity does, with the contact as the "ContactDTO" extra.
	 */
	private static ContactDetailActivity open(String userid, String name) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(userid);
		contact.setName(name);
		Intent intent = new Intent(app(), ContactDetailActivity.class).putExtra("ContactDTO", contact);
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
	}

	private static ListView list(ContactDetailActivity chat) {
		return (ListView) chat.findViewById(R.id.contactlistview);
	}

	private static ChatMsgAdapter adapter(ContactDetailActivity chat) {
		return (ChatMsgAdapter) list(chat).getAdapter();
	}

	private static View row(ContactDetailActivity chat, int position, int id) {
		return adapter(chat).getView(position, null, list(chat)).findViewById(id);
	}

	/**
	 * One touch at x = 10. The down time is 0 and meta state is 0.
	 */
	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void historyShowsTheNewestPageAndPullDownLoadsOlder() throws Exception {
		// Message i is dated i minutes after start, so 消息11 lands one minute before now.
		long start = System.currentTimeMillis() - 12 * 60000;
		for (int i = 0; i < 12; i++) {
			deliver(ZHANG, "张伟", 1, "消息" + i, start + i * 60000);
		}
		waitFor(() -> stored(ZHANG).size() == 12);
		ContactDetailActivity chat = open(ZHANG, "张伟");
		waitFor(() -> adapter(chat).getCount() == 10);
		// The first page is the newest 10 of 12, so the oldest shown is 消息2 (12 - 10 = 2).
		assertEquals("消息2", adapter(chat).getItemChat(0).getMessage());

		// The list is scrolled to its top and the looper idled before dragging, so the pull view
		// sees it at the top.
		list(chat).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = chat.findViewById(R.id.pull_refresh_view);
		// A downward drag of 390 px, from y 10 to y 400, then release.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 200);
		touch(pull, MotionEvent.ACTION_MOVE, 400);
		touch(pull, MotionEvent.ACTION_UP, 400);
		waitFor(() -> adapter(chat).getCount() == 12);
		// The remaining two older messages are loaded above, and 消息0 comes first.
		assertEquals("消息0", adapter(chat).getItemChat(0).getMessage());

		ContactDetailActivity empty = open("a7e41b3c-9f20-4d6a-8b15-c2d3e4f5a621", "李娜");
		// Background work and the main looper are drained first, so a late load would already show
		// up in the count.
		settle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, adapter(empty).getCount());
	}

	@Test
	public void aHistoryThatCannotBeReadClosesTheLoadingDialog() throws Exception {
		// Dropping the table makes the history query fail. The loading dialog must still close.
		ContactDetailHelper.getInstance(app()).getWritableDatabase().execSQL("DROP TABLE contactdetailtable");
		ContactDetailActivity chat = open(ZHANG, "张伟");
		// Taken straight after opening, the latest dialog is the loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(0, adapter(chat).getCount());
	}

	@Test
	public void aTextIsShownStoredSentAndAcknowledged() throws Exception {
		ContactDetailActivity chat = open(ZHANG, "张伟");
		send(chat, "你好[开心]");
		assertEquals(1, adapter(chat).getCount());
		ChatMsgEntity sent = adapter(chat).getItemChat(0);
		// The face code [开心] is drawn as exactly one ImageSpan.
		assertEquals(1, sent.getSpannableString().getSpans(0, sent.getMessage().length(), ImageSpan.class).length);
		waitFor(() -> server.messages.size() == 1);
		assertEquals(ZHANG, server.messages.get(0).get("toId").getAsString());
		assertTrue(server.messages.get(0).get("message").getAsString().contains("你好[开心]"));
		// The stored state changes to 1 once the send is acknowledged.
		waitFor(() -> stored(ZHANG).size() == 1 && stored(ZHANG).get(0) == 1);
		assertEquals(View.GONE, row(chat, 0, R.id.chat_uploadfailorunread).getVisibility());

		// Input that is only whitespace is not added.
		send(chat, "  ");
		assertEquals(1, adapter(chat).getCount());
	}

	@Test
	public void aFailedSendShowsTheResendMarkAndResends() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		ContactDetailActivity chat = open(ZHANG, "张伟");
		// The network is cut after opening, so only the send fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(chat, "在吗");
		View mark = row(chat, 0, R.id.chat_uploadfailorunread);
		assertEquals(View.VISIBLE, mark.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Tapping the resend mark sends the same message again.
		mark.performClick();
		waitFor(() -> server.messages.size() == 1);
		waitFor(() -> stored(ZHANG).size() == 1 && stored(ZHANG).get(0) == 1);
		assertEquals(View.GONE, row(chat, 0, R.id.chat_uploadfailorunread).getVisibility());
	}

	/** Holds the talk button for two seconds while the microphone gives 2048 bytes. */
	private static void recordVoice(ContactDetailActivity chat) throws Exception {
		Button talk = find(chat.findViewById(R.id.facerelative), Button.class, "按住说话");
		touch(talk, MotionEvent.ACTION_DOWN, 5);
		// Idling after the press lets recording start, which sets the audio path written to next.
		shadowOf(Looper.getMainLooper()).idle();
		String path = ((com.jh.contact.view.SoundRecordingView) chat.findViewById(R.id.recordingview)).getAudioPath();
		FileOutputStream microphone = new FileOutputStream(path);
		// These 2048 bytes are the size checked on the upload later.
		microphone.write(new byte[2048]);
		microphone.close();
		// The clock moves two seconds between press and release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(talk, MotionEvent.ACTION_UP, 5);
	}

	@Test
	public void aRecordedVoiceIsUploadedAndSent() throws Exception {
		ContactDetailActivity chat = open(ZHANG, "张伟");
		recordVoice(chat);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, adapter(chat).getCount());
		// Type 2 is voice, as with deliver, which gives type 2 a sound time.
		assertEquals(2, adapter(chat).getItemChat(0).getType());
		waitFor(() -> server.messages.size() == 1);
		assertEquals(1, server.uploads.size());
		String sentBody = server.messages.get(0).get("message").getAsString();
		// The text sent refers to the uploaded file.
		assertTrue(sentBody.contains("files/upload/"));
		assertEquals(2048, server.uploads.values().iterator().next().length);
	}

	@Test
	public void aVoiceUploadedButNotSentShowsTheResendMark() throws Exception {
		// Uploads still work but SendMessage fails. The message is stored with state 2, not 1.
		server.unavailable.add("SendMessage");
		ContactDetailActivity chat = open(ZHANG, "张伟");
		recordVoice(chat);
		waitFor(() -> server.uploads.size() == 1);
		waitFor(() -> row(chat, 0, R.id.chat_uploadfailorunread).getVisibility() == View.VISIBLE);
		waitFor(() -> stored(ZHANG).size() == 1 && stored(ZHANG).get(0) == 2);
		assertTrue(server.messages.isEmpty());
	}

	@Test
	public void anIncomingVoicePlaysAndAnImageOpens() throws Exception {
		ContactDetailActivity chat = open(ZHANG, "张伟");
		// The server serves 512 bytes for the clip. When it has downloaded, the row shows and its
		// message becomes the local path.
		server.uploads.put("clip.amr", new byte[512]);
		deliver(ZHANG, "张伟", 2, "http://127.0.0.1:18089/files/upload/clip.amr", System.currentTimeMillis());
		waitFor(() -> adapter(chat).getCount() == 1 && adapter(chat).getItemChat(0).isShow());
		String local = adapter(chat).getItemChat(0).getMessage();
		assertEquals(512, new File(local).length());

		// The player is given a 1000 ms clip, so idling two seconds lets playback end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(chat, 0, R.id.chat_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AudioTool.getInstance().isPlaying());
		assertTrue(adapter(chat).getItemChat(0).isRead());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(AudioTool.getInstance().isPlaying());

		// Type 3 is an image whose message is the image URL.
		deliver(ZHANG, "张伟", 3, URL, System.currentTimeMillis());
		waitFor(() -> adapter(chat).getCount() == 2);
		row(chat, 1, R.id.chat_message_image).performClick();
		Intent show = shadowOf(chat).getNextStartedActivity();
		assertEquals(URL, show.getStringExtra("image"));
		ImageView image = (ImageView) Robolectric.buildActivity(ImageShowActivity.class, show).setup().get()
				.findViewById(R.id.iv_image);
		// The image screen loads the URL passed in its "image" extra.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anIncomingPacketIsStoredOnceAndShown() throws Exception {
		ContactDetailActivity chat = open(ZHANG, "张伟");
		MessageBody body = deliver(ZHANG, "张伟", 1, "收到了吗", System.currentTimeMillis());
		waitFor(() -> adapter(chat).getCount() == 1);
		// The same body, with the same msgId, is delivered again and must be stored and shown only
		// once.
		deliver(body);
		settle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, stored(ZHANG).size());
		assertEquals(1, adapter(chat).getCount());
		assertEquals("收到了吗", adapter(chat).getItemChat(0).getMessage());
	}

	@Test
	public void longPressCopiesTheTextAndClearsTheHistory() throws Exception {
		deliver(ZHANG, "张伟", 1, "电话是123", System.currentTimeMillis());
		waitFor(() -> stored(ZHANG).size() == 1);
		ContactDetailActivity chat = open(ZHANG, "张伟");
		waitFor(() -> adapter(chat).getCount() == 1);
		ListView list = list(chat);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_copycharacter).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("电话是123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Delete-all asks for confirmation before clearing.
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deleteall).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		assertEquals(0, adapter(chat).getCount());
		waitFor(() -> stored(ZHANG).isEmpty());
	}

	@Test
	public void dateLabelsShowTheDayOrTimeAfterAGapAndTheFirstKeepsItsLabel() throws Exception {
		long now = System.currentTimeMillis();
		// This is 86,400,000 ms earlier, which always falls on an earlier day.
		long yesterday = now - 24 * 3600 * 1000L;
		deliver(ZHANG, "张伟", 1, "昨天的", yesterday);
		waitFor(() -> stored(ZHANG).size() == 1);
		ContactDetailActivity chat = open(ZHANG, "张伟");
		waitFor(() -> adapter(chat).getCount() == 1);
		deliver(ZHANG, "张伟", 1, "今天的", now);
		waitFor(() -> adapter(chat).getCount() == 2);
		deliver(ZHANG, "张伟", 1, "紧接着", now + 1000);
		waitFor(() -> adapter(chat).getCount() == 3);
		settle();
		// A day other than today gets the date as well as the time. The first message keeps its
		// label.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(yesterday)),
				adapter(chat).getItemChat(0).getDateChar());
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), adapter(chat).getItemChat(1).getDateChar());
		// One second after the previous message there is no gap, so no label.
		assertEquals("", adapter(chat).getItemChat(2).getDateChar());
	}
}
