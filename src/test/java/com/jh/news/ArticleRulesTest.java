package com.jh.news;

import static com.jh.news.ColumnFragmentTest.column;
import static com.jh.news.ColumnFragmentTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.news.AtlastView.MultiColumnListView;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.AtlastContentAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomePaperActivity;
import com.jh.server.BackendServer;
import com.jh.util.GsonUtil;

import org.jsoup.Jsoup;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ArticleRulesTest extends NewsTestCase {
	static final String SCENERY = "1a2b3c4d-0201-4000-8000-000000000201";

	@Test
	public void aPictureTileIsSizedFromItsPhotoShowsAThumbnailAndAFilteredTitleAndOpensTheSet() throws Exception {
		JsonObject added = BackendServer.addNews(SCENERY, "【组图】春天来了！『花』", "摘要");
		HomePaperActivity home = launch();
		ListView menu = first(home.findViewById(R.id.menu_frame), -1, ListView.class);
		menu.performItemClick(null, 1, 1);
		seconds(2);
		MultiColumnListView sets = first(column(home).getView(), R.id.atlast_multi_listview, MultiColumnListView.class);
		waitFor(() -> sets.getAdapter() != null && sets.getAdapter().getCount() > 0);
		AtlastContentAdapter tiles = null;
		// The adapter may be wrapped in a HeaderViewListAdapter; the loop unwraps it once, and a
		// cast error ends it if it is neither.
		for (android.widget.ListAdapter a = sets.getAdapter(); tiles == null;) {
			tiles = a instanceof AtlastContentAdapter ? (AtlastContentAdapter) a
					: (AtlastContentAdapter) ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		int at = 0;
		// The added article's position is not fixed, so it is found by NewsId; if it is absent,
		// the index runs past the end and throws.
		while (!added.get("NewsId").getAsString().equals(tiles.getDataList().get(at).getNewsId())) {
			at++;
		}
		View tile = tiles.getView(at, null, sets);
		int half = CellphonePropertiesUtils.getScreenPix(app()).widthPixels / 2;
		assertEquals(half, tile.getLayoutParams().width);
		// Tiles are half the screen wide; e.g. half = 540 gives 405 + 50 = 455 high.
		assertEquals((int) (half * 0.75f) + 50, tile.getLayoutParams().height);
		assertTrue(((TextView) tile.findViewById(R.id.news_title)).getText().toString().startsWith("[组图]春天来了!"));
		assertFalse(((TextView) tile.findViewById(R.id.news_title)).getText().toString().contains("『"));
		String id = added.get("NewsId").getAsString();
		// The thumbnail is requested at the tile's width.
		waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("/news/GetImageThumbnail?imgURL=" + id + ".jpg&width=" + half)));
		tile.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(AtlasContentActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void tileSizeAndTitleFilterRules() {
		// The filter trims, turns 【】 into [] and ！ into !, and drops 『』.
		assertEquals("[要闻]好消息!来了", AtlastContentAdapter.stringFilter(" 【要闻】好消息！『来了』 "));
		ReturnNewsDTO sized = news("http://h/f/GetFile?fileURL=a.jpg&widht=800&height=200&v=1", 1000);
		ReturnNewsDTO plain = news("http://h/f/a.jpg", 3);
		AtlastContentAdapter tiles = new AtlastContentAdapter(app(), Arrays.asList(sized, plain));
		int half = CellphonePropertiesUtils.getScreenPix(app()).widthPixels / 2;
		View first = tiles.getView(0, null, null);
		// The widht and height parameters of 800 and 200 give a 0.25 ratio; e.g. half = 540 gives
		// 135 + 50 = 185.
		assertEquals((int) (half * 0.25f) + 50, first.getLayoutParams().height);
		// Praise counts above 999 show as "999+".
		assertEquals("999+", ((TextView) first.findViewById(R.id.Praise_count)).getText().toString());
		View second = tiles.getView(1, null, null);
		// A photo URL with no size parameters gets the 0.75 ratio with no extra 50.
		assertEquals((int) (half * 0.75f), second.getLayoutParams().height);
		assertEquals("3", ((TextView) second.findViewById(R.id.Praise_count)).getText().toString());
	}

	@Test
	public void aTileWithMoreParametersAfterTheHeightIsSizedFromThatHeight() {
		AtlastContentAdapter tiles = new AtlastContentAdapter(app(),
				Arrays.asList(news("http://h/f/GetFile?fileURL=a.jpg&widht=800&height=200&v=1&t=2", 3)));
		int half = CellphonePropertiesUtils.getScreenPix(app()).widthPixels / 2;
		assertEquals((int) (half * 0.25f) + 50, tiles.getView(0, null, null).getLayoutParams().height);
	}

	private static ReturnNewsDTO news(String photo, int praises) {
		// Only the fields the adapter reads are filled in.
		return GsonUtil.parseMessage("{\"NewsId\":\"n\",\"Title\":\"t\",\"PraisesCount\":" + praises
				+ ",\"Photos\":{\"PhotoAdress\":\"" + photo + "\"}}", ReturnNewsDTO.class);
	}

	@Test
	public void onlyTheDeletedPlaceholderMatchesTheDeletedArticleCheck() {
		// This is Jsoup's normalized rendering of the deleted placeholder. A paragraph with the
		// same text renders differently and must not match.
		String check = "<html>\n <head></head>\n <body>\n  文章已删除 \n </body>\n</html>";
		assertEquals(check, Jsoup.parse(BackendServer.DELETED_BODY).toString());
		assertFalse(check.equals(Jsoup.parse("<p>文章已删除</p>").toString()));
	}

	@Test
	public void anUnnamedCommentShowsItsCityAndTheMinuteItWasMade() throws Exception {
		JsonObject news = server.news.get(2);
		JsonObject comment = server.newsComments.get(0).deepCopy();
		// The expected minute is formatted in the default zone from the millis alone, so the +0800
		// suffix must not shift the time shown.
		long time = 1718870400000L;
		comment.addProperty("NewsId", news.get("NewsId").getAsString());
		comment.addProperty("UserName", "");
		comment.addProperty("Location", "杭州");
		comment.addProperty("GeographicInformation", "西湖边");
		comment.addProperty("CommentTime", "/Date(" + time + "+0800)/");
		server.newsComments.add(0, comment);
		NewsContentActivity reader = NewsContentActivityTest.byId(2);
		View shown = NewsContentActivityTest.page(reader, 0).findViewById(R.id.next_to_comment);
		waitFor(() -> shown.getVisibility() == View.VISIBLE);
		// An empty user name shows the city followed by the no-name text.
		assertEquals("杭州" + app().getString(R.string.none_name_person),
				((TextView) shown.findViewById(R.id.activity_news_content_comment_name)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)),
				((TextView) shown.findViewById(R.id.activity_news_content_comment_time)).getText().toString());
		assertEquals("西湖边", ((TextView) shown.findViewById(R.id.news_comment_tv_location)).getText().toString());
	}
}
