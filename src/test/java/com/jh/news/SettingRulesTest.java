package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.cache.FileCache;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.news.com.model.ExpressionStorage;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.activity.AppSettingActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.usercenter.activity.SettingSignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Voice input, the emoticon tables and the rules the settings screens rest on. */
public class SettingRulesTest extends NewsTestCase {

	/**
	 * Returns the text shown in the TextView with the given id on the screen.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aVoiceResultIsPickedAndInsertedAtTheCursorOfTheCommentBox() throws Exception {
		PostCommentDTO dto = new PostCommentDTO();
		dto.setNewId(server.news.get(0).get("NewsId").getAsString());
		Activity article = Robolectric.buildActivity(Activity.class).setup().get();
		NewsCommentActivity.startActivityWithNameFromContent(article, dto, "我说");
		Intent open = shadowOf(article).getNextStartedActivity();
		NewsCommentActivity comment = Robolectric.buildActivity(NewsCommentActivity.class, open).setup().get();
		EditText box = (EditText) comment.findViewById(R.id.activity_news_comment_edittext);
		// The cursor sits between "我" and "说", so a recognised phrase must go there and not at the
		// end.
		box.setSelection(1);
		comment.findViewById(R.id.activity_news_comment_voice).performClick();
		Intent recogniser = shadowOf(comment).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.getAction());

		// Two results open a pick dialog. Choosing item 1 inserts "天气" at the cursor: "我" + "天气" +
		// "说".
		shadowOf(comment).receiveResult(recogniser, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("今天", "天气"))));
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, pick.getListView().getAdapter().getCount());
		shadowOf(pick).clickOnItem(1);
		assertEquals("我天气说", box.getText().toString());

		// The reset drops the earlier dialog, so the null check below sees only what this result
		// opens.
		ShadowAlertDialog.reset();
		comment.findViewById(R.id.activity_news_comment_voice).performClick();
		recogniser = shadowOf(comment).getNextStartedActivityForResult().intent;
		shadowOf(comment).receiveResult(recogniser, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
		// An empty result list opens no dialog and leaves the text as it was.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("我天气说", box.getText().toString());
	}

	@Test
	public void theFourEmoticonPagesHoldTheEightyOneCodesAndEachCodeIsDrawnAsItsImage() {
		ExpressionStorage storage = ExpressionStorage.getInstance();
		TreeMap<String, Integer> all = new TreeMap<>();
		// Pages hold 23, 23, 23 and 12 codes, which makes 81 codes with 81 distinct images.
		int[] sizes = { 23, 23, 23, 12 };
		int page = 0;
		for (TreeMap<String, Integer> map : Arrays.asList(storage.getMap1(), storage.getMap2(), storage.getMap3(), storage.getMap4())) {
			assertEquals(sizes[page++], map.size());
			all.putAll(map);
		}
		assertEquals(81, all.size());
		assertEquals(81, new HashSet<>(all.values()).size());
		// "[未知]" is not a known code. It must stay as plain text, and replace only adds spans
		// without changing the characters.
		StringBuilder text = new StringBuilder("开头[未知]");
		for (String code : all.keySet()) {
			assertTrue(code, code.matches("\\[..\\]"));
			text.append(code).append("，");
		}
		CharSequence shown = SmileyParser.getInstance().replace(text);
		assertEquals(text.toString(), shown.toString());
		ImageSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(81, spans.length);
		Set<String> drawn = new HashSet<>();
		for (ImageSpan span : spans) {
			String code = shown.subSequence(((Spanned) shown).getSpanStart(span), ((Spanned) shown).getSpanEnd(span)).toString();
			assertEquals((int) all.get(code), shadowOf(span.getDrawable()).getCreatedFromResId());
			assertTrue(span.getDrawable().getIntrinsicWidth() > 0);
			drawn.add(code);
		}
		assertEquals(all.keySet(), drawn);
		// The first 8 characters include the unknown code, and none of them may get a span.
		assertEquals(0, ((Spanned) SmileyParser.getInstance().replace("[未知] 普通文字")).getSpans(0, 8, ImageSpan.class).length);
	}

	@Test
	public void theSexIconIsFemaleForOneAndMaleForAnyOtherNumber() throws Exception {
		NewsApplication.setUser(null);
		ILoginService.getIntance().login(app(), "reader", "secret");
		SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitFor(() -> {
			synchronized (server.requests) {
				return server.requests.stream().anyMatch(r -> r.endsWith("/QueryUserById"));
			}
		});
		seconds(1);
		View sex = hub.findViewById(R.id.userSex);
		// Map.of gives no order, so each rule must hold whatever value was set before it. The hub
		// shows the changed sex within two seconds.
		for (Map.Entry<String, Integer> rule : Map.of("1", R.drawable.female, "0", R.drawable.male, "2", R.drawable.male).entrySet()) {
			NewsApplication.getUser_2().getReturnUserDTO().setSex(rule.getKey());
			seconds(2);
			assertEquals(View.VISIBLE, sex.getVisibility());
			assertEquals(rule.getKey(), (int) rule.getValue(), shadowOf(sex.getBackground()).getCreatedFromResId());
		}
	}

	private static String cacheShown(int bytes) throws Exception {
		// The cache is emptied first so only the file written here is counted.
		new ImageLoader(app()).clearCache();
		if (bytes > 0) {
			try (FileOutputStream out = new FileOutputStream(FileCache.getInstance(app()).createOtherFile("data"))) {
				out.write(new byte[bytes]);
			}
		}
		return text(Robolectric.buildActivity(AppSettingActivity.class).setup().get(), R.id.setting_cache_size);
	}

	@Test
	public void theCacheSizeIsShownInMegabytesWithTwoDecimalsAndBelowATenthAsZero() throws Exception {
		assertEquals("0M", cacheShown(0));
		// 94372 bytes is about 0.09 MiB, under a tenth, so it shows as 0M.
		assertEquals("0M", cacheShown(94372));
		assertEquals("0.1M", cacheShown(104858));
		assertEquals("1.5M", cacheShown(1572864));
		// 1289748 / 1048576 = 1.2299995, which rounds to 1.23. The shown value is rounded, not cut
		// off, and trailing zeros are dropped, as in 1.5.
		assertEquals("1.23M", cacheShown(1289748));
	}

	@Test
	public void theCacheSizeOpensInACommaDecimalLocale() throws Exception {
		Locale before = Locale.getDefault();
		// German formats decimals with a comma. The size must still read "1.5M", and the default
		// locale is restored so later tests keep theirs.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1.5M", cacheShown(1572864));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aSignatureIsCutToSeventyCharactersBeforeTheCursor() throws Exception {
		NewsApplication.setUser(null);
		ILoginService.getIntance().login(app(), "reader", "secret");
		SettingSignActivity sign = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
		EditText box = (EditText) sign.findViewById(R.id.activity_setting_sign_text);
		// Exactly 70 characters: the counter reads 0 and no toast is shown.
		String seventy = "一二三四五六七八九十".repeat(7);
		box.setText(seventy);
		assertEquals("0" + app().getString(R.string.word), text(sign, R.id.activity_setting_sign_number));
		assertNull(ShadowToast.getTextOfLatestToast());
		box.setSelection(10);
		// Five characters inserted at position 10 push the text past 70. They are removed again
		// and the limit is toasted.
		box.getText().insert(10, "ABCDE");
		assertEquals(seventy, box.getText().toString());
		assertEquals(app().getString(R.string.no_more_than) + 70, ShadowToast.getTextOfLatestToast());
		assertEquals("0" + app().getString(R.string.word), text(sign, R.id.activity_setting_sign_number));
		// Deleting five characters leaves 65, so five remain.
		box.getText().delete(0, 5);
		assertEquals("5" + app().getString(R.string.word), text(sign, R.id.activity_setting_sign_number));
	}
}
