package com.jh.contact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jh.AppTestCase;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.AdvertiseSetting;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.activity.MarketMainActivity;
import com.jh.market.callback.PushMessageHandler;
import com.jh.util.GsonUtil;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts and market tests run signed in, with the chat and ad handlers on the push channel as the
 * app's start registers them; the stores that keep their first Context, and the message pipelines
 * that earlier tests' screens registered with, are made again for this test's Application.
 */
public abstract class ContactTestCase extends AppTestCase {
	protected String me;

	@Before
	public void signIn() throws Exception {
		// Pending background work from the last test finishes before the shared holders are reset.
		settle();
		// Nulling these statics makes each getInstance build again with this test's Application.
		for (String[] holder : new String[][] { { ContactDetailHelper.class.getName(), "detailHelper" },
				{ NewlyContactsHelper.class.getName(), "newlyContactsHelper" },
				{ NewlyContactsHelper.class.getName(), "db" }, { AdvertiseSetting.class.getName(), "instance" },
				{ MessageControler.class.getName(), "instance" }, { "com.jh.market.callback.MessageManager", "instance" },
				{ NotificationUtilAdviews.class.getName(), "instance" } }) {
			Field field = Class.forName(holder[0]).getDeclaredField(holder[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		ContactDetailHelper.getInstance(app()).updateAllState();
		NewlyContactsHelper.getInstance(app());
		AdvertiseSetting.getInstance(app());
		// Signing in comes before reading the current user id that every query uses.
		ILoginService.getIntance().login(app(), "reader", "secret");
		me = ContextDTO.getCurrentUserId();
		// Both classes start the market screen through this static field.
		ContactDetailActivity.marketMainActivity = MarketMainActivity.class;
		NotificationUtilAdviews.marketMainActivity = MarketMainActivity.class;
		// The chat and ad handlers are registered on the push channel as at app start.
		MessageHandlerUtil.getInstance().registerHandler(app());
		PushMessageHandler.getInstance().registerPushMessage(app());
	}

	/** A chat packet from another user reaches the push channel's handlers. */
	protected static MessageBody deliver(String from, String name, int type, String message, long date) {
		MessageBody body = new MessageBody();
		body.setFromid(from);
		body.setUserName(name);
		body.setType(type);
		body.setMessage(message);
		body.setDate(date);
		// Voice messages carry a sound time of 3; others carry 0.
		body.setSoundtime(type == 2 ? 3 : 0);
		// Each call gets a new msgId. Redelivering the same body reuses its id.
		body.setMsgId(java.util.UUID.randomUUID().toString());
		deliver(body);
		return body;
	}

	protected static void deliver(MessageBody body) {
		deliverJson(GsonUtil.format(body));
	}

	private static void deliverJson(String content) {
		MessageClient.getInstance().dispatch(new MessagePacket(Collections.singletonList(new JHMessage(content))));
	}

	/** An advertisement pushed by an advertiser. */
	protected static void pushAd(String from, String name, String msgid, String text) {
		// Values are concatenated unescaped, so they must not contain quotes.
		deliverJson("{\"fromid\":\"" + from + "\",\"msgid\":\"" + msgid + "\",\"userName\":\"" + name
				+ "\",\"status\":1,\"content\":[{\"text\":\"" + text + "\",\"img\":\"\",\"url\":\"\"}]}");
	}

	/** Types the text into the chat's input bar and taps send. */
	protected static void send(ContactDetailActivity chat, String text) {
		View bar = chat.findViewById(R.id.facerelative);
		find(bar, EditText.class, null).setText(text);
		find(bar, Button.class, "发送").performClick();
	}

	/**
	 * The delivery state (iscommeg) of each stored message with another user, oldest first, read
	 * through a connection of the test's own so that the app's connections are left alone.
	 */
	protected List<Integer> stored(String other) {
		// Opened read-only on its own, so closing it does not close the app's connection.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("contactdetailtable.db3").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Sorted by date, so index 0 is the oldest message.
		Cursor c = db.rawQuery("SELECT iscommeg FROM contactdetailtable WHERE userid = ? AND othersideuserid = ? ORDER BY date",
				new String[] { me, other });
		List<Integer> states = new ArrayList<Integer>();
		while (c.moveToNext()) {
			states.add(c.getInt(0));
		}
		c.close();
		db.close();
		return states;
	}
}
