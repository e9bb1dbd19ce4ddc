package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactInfo;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactUtil;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactStoreTest extends ContactTestCase {
	private static final String SHOP = "5c9d8e7f-1a2b-4c3d-9e4f-0a1b2c3d4e31";

	/**
	 * The text is pasted into the JSON unescaped, so it must not contain quotes or backslashes.
	 */
	private AdvertiseMessageDto ad(String user, String msgid, String text) {
		AdvertiseMessageDto ad = GsonUtil.parseMessage("{\"fromid\":\"" + SHOP + "\",\"msgid\":\"" + msgid
				+ "\",\"userName\":\"商城\",\"status\":1,\"content\":[{\"text\":\"" + text + "\",\"img\":\"i.png\",\"url\":\"u\"}]}",
				AdvertiseMessageDto.class);
		ad.setLoginUserId(user);
		ad.setDate(new Date());
		return ad;
	}

	@Test
	public void adMessagesAreStoredListedMarkedReadAndDeletedPerUser() throws Exception {
		NewlyContactsHelper sessions = NewlyContactsHelper.getInstance(app());
		ContactDetailHelper chats = ContactDetailHelper.getInstance(app());
		sessions.insertAdviewsList(ad(me, "ad-1", "新品上架"));
		sessions.insertAdviewsList(ad(me, "ad-2", "限时折扣"));
		sessions.insertAdviewsList(ad("someone-else", "ad-3", "别人的"));
		List<NewlyContactsDto> ads = sessions.queryAdviewsList(me);
		// Both ads from the same sender for me collapse into one row holding the newer text. The
		// other user's ad is not listed.
		assertEquals(1, ads.size());
		assertEquals("限时折扣", ads.get(0).getMsgContent());
		assertFalse(ads.get(0).isRead());
		sessions.updateRead(ads.get(0));
		assertTrue(sessions.queryAdviewsList(me).get(0).isRead());

		// The same msgid is inserted twice.
		chats.insertAdviewsChatMsg(ad(me, "ad-1", "新品上架"));
		chats.insertAdviewsChatMsg(ad(me, "ad-1", "新品上架"));
		// A voice chat from the advertiser, so SHOP has one ad row and one chat row.
		deliver(SHOP, "商城", 2, "http://127.0.0.1:18089/files/upload/none.amr", System.currentTimeMillis());
		waitFor(() -> stored(SHOP).size() == 2);
		// Only ad rows go. The voice chat stays, with type 2.
		chats.deleteAllAdData(me);
		sessions.deleteAllAdData(me);
		waitFor(() -> stored(SHOP).size() == 1);
		assertEquals(2, chats.queryAdviewsChatMsg(me, SHOP, null, 10).get(0).getType());
		assertTrue(sessions.queryAdviewsList(me).isEmpty());
		// Another user's ads are left alone.
		assertEquals(1, sessions.queryAdviewsList("someone-else").size());

		AdvertiseSetting setting = AdvertiseSetting.getInstance(app());
		setting.newMessage(me);
		setting.setDisplayAdviewsItem(me, true);
		assertTrue(setting.hasMessage(me) && setting.getDisplayAdviewsItem(me));
		assertFalse(setting.hasMessage("someone-else"));
		setting.readMessage(me);
		assertFalse(setting.hasMessage(me));
		// Reading keeps the flag key; it does not remove it.
		assertTrue(app().getSharedPreferences("contactConfig", 0).contains("flag" + me));
	}

	@Test
	public void anAdReceivedAgainWithNewTextReplacesTheStoredOne() throws Exception {
		ContactDetailHelper chats = ContactDetailHelper.getInstance(app());
		chats.insertAdviewsChatMsg(ad(me, "ad-1", "新品上架"));
		chats.insertAdviewsChatMsg(ad(me, "ad-1", "新品八折"));
		AtomicBoolean written = new AtomicBoolean();
		// The callback is awaited before querying, so the inserts above have finished by then.
		chats.hasMessage(me, "ad-1", new QueryCallBack<Boolean>() {
			@Override
			public void finish(Object data) {
				written.set(true);
			}
		});
		waitFor(written::get);
		List<ChatMsgEntity> rows = chats.queryAdviewsChatMsg(me, SHOP, null, 10);
		assertEquals(1, rows.size());
		assertEquals("新品八折", rows.get(0).getMessage());
	}

	@Test
	public void theLastAdDataIsTheNewestAdEvenWithANewerChat() throws Exception {
		ContactDetailHelper chats = ContactDetailHelper.getInstance(app());
		chats.insertAdviewsChatMsg(ad(me, "ad-1", "新品上架"));
		String zhang = "3f6c2a91-5d7e-4b08-a1c3-7e9d0f2b4c11";
		// A chat dated a minute ahead must not count as the last ad.
		deliver(zhang, "张伟", 1, "你好", System.currentTimeMillis() + 60000);
		waitFor(() -> stored(SHOP).size() == 1 && stored(zhang).size() == 1);
		assertEquals("新品上架", chats.queryLastAdData(me).getMessage());
	}

	@Test
	public void theRecentContactsOfAUserCanBeDeletedTwice() throws Exception {
		NewlyContactsHelper sessions = NewlyContactsHelper.getInstance(app());
		sessions.insertAdviewsList(ad(me, "ad-1", "新品上架"));
		// A second delete after a new insert must also clear the list.
		sessions.delete(me);
		sessions.insertAdviewsList(ad(me, "ad-2", "限时折扣"));
		sessions.delete(me);
		assertTrue(sessions.queryAdviewsList(me).isEmpty());
	}

	@Test
	public void anAccountShorterThanFourCharactersIsSavedMasked() {
		AdvertiseSetting setting = AdvertiseSetting.getInstance(app());
		setting.setUserAccount(me, "abc");
		// An account under four characters has *** appended, not a cut-off prefix.
		assertEquals("abc***", setting.getUserAccount(me));
	}

	/** The phone's contacts provider, with two people of whom one has a number. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// People are returned for the Contacts URI. Any other query is answered as a phone
			// lookup.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				people.addRow(new Object[] { 1, "陈静", 1 });
				people.addRow(new Object[] { 2, "赵磊", 0 });
				return people;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Only contact 1 has numbers. A lookup for contact 2 gets an empty cursor.
			if (selection.endsWith("= 1")) {
				phones.addRow(new Object[] { "13912345678" });
				phones.addRow(new Object[] { "01088886666" });
			}
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContactsGiveNamesAndFirstNumbers() {
		// Registered under the contacts authority, so resolver queries for that authority reach
		// it.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		List<ContactInfo> contacts = ContactUtil.getPhoneContacts(app());
		assertEquals(2, contacts.size());
		assertEquals("陈静", contacts.get(0).getName());
		// Only the first of the contact's two numbers is used.
		assertEquals("13912345678", contacts.get(0).getNumber());
		// A contact without a phone number keeps a null number.
		assertEquals(null, contacts.get(1).getNumber());
	}
}
