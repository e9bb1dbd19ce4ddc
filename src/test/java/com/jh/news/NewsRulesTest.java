package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jh.common.utils.DateUtils;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.PartDTO;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.PartListDTO;
import com.jh.util.GsonUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Column, part-list and relative-time rules, checked straight against the stores and DateUtils
 * with no screen open.
 */
public class NewsRulesTest extends NewsTestCase {

	@Test
	public void theColumnTableIsReplacedAndReadInOrder() {
		List<SideiItemDto> columns = Arrays.asList(GsonUtil.parseMessage(
				"[{\"PartId\":\"B\",\"PartName\":\"二\",\"OrderStatus\":3,\"Order\":2},"
						+ "{\"PartId\":\"A\",\"PartName\":\"一\",\"OrderStatus\":2,\"Order\":1}]",
				SideiItemDto[].class));
		OneLevelColumnHelper table = OneLevelColumnHelper.getInstance();
		// Inserting the same two rows twice still leaves two rows, so inserts replaces the table
		// rather than adding to it.
		table.inserts(columns);
		table.inserts(columns);
		List<SideiItemDto> read = table.select();
		assertEquals(2, read.size());
		// Rows come back by Order: "一" has Order 1, so it is read first even though it was given
		// second.
		assertEquals("一", read.get(0).getPartName());
		assertEquals(3, read.get(1).getOrderStatus());
		// A null list leaves the table as it was, but an empty list empties it.
		table.inserts(null);
		assertEquals(2, table.select().size());
		table.inserts(Collections.<SideiItemDto>emptyList());
		assertTrue(table.select().isEmpty());
	}

	@Test
	public void thePartListKeepsPartsNewsAndReadMarks() {
		PartListDBHelper store = PartListDBHelper.getInstance();
		// Storing null must not make a later read throw; paper "C" then has a null or empty part
		// list.
		store.insertPartList(null);
		assertTrue(store.getPartListDTO("C").getPartList() == null || store.getPartListDTO("C").getPartList().isEmpty());
		// ModifyTime uses the /Date(ms+offset)/ form. The millisecond count is kept as is, so the
		// +0800 offset does not shift getTime().
		PartListDTO list = GsonUtil.parseMessage("{\"PaperId\":\"C\",\"ModifyTime\":\"/Date(1700000000000+0800)/\","
				+ "\"PartList\":[{\"PartId\":\"P\",\"PartName\":\"头条\",\"OrderStatus\":2,\"DefaultNews\":"
				+ "[{\"NewsId\":\"N1\",\"Title\":\"一\"}]}]}", PartListDTO.class);
		store.insertPartList(list);
		assertEquals(1700000000000L, store.getPartListDTO("C").getModifyTime().getTime());
		assertEquals("一", store.getPartDTO("P").getDefaultNews().get(0).getTitle());
		ReturnNewsDTO more = new ReturnNewsDTO();
		more.setNewsId("N2");
		more.setTitle("二");
		// News added to a part goes after the news it already holds, so the newest title is last.
		store.insertNewsIntoPart(Arrays.asList(more), "P");
		PartDTO part = store.getPartDTO("P");
		assertEquals("二", part.getDefaultNews().get(part.getDefaultNews().size() - 1).getTitle());
		// A part that was never stored reads as null, not as an empty part.
		assertNull(store.getPartDTO("X"));
		// Marking a news item sets its modify type to 4.
		store.updateNewsStatusType("N1");
		assertEquals(4, store.getNewsModifyType("N1"));
	}

	@Test
	public void newsTimesReadRelativeToNow() {
		long now = System.currentTimeMillis();
		assertEquals("", DateUtils.setCommentReplyTime(null));
		assertEquals("刚刚", DateUtils.setCommentReplyTime(new Date(now - 10 * 1000)));
		// The extra second keeps the age past the five-minute mark. 301 s reads as 5 minutes, not
		// 6.
		assertEquals("5分钟前", DateUtils.setCommentReplyTime(new Date(now - 5 * 60 * 1000 - 1000)));
		assertEquals("3小时前", DateUtils.setCommentReplyTime(new Date(now - 3 * 3600 * 1000 - 1000)));
		// GregorianCalendar months count from 0, so 4 is May. Dates this old are shown as
		// year-month-day.
		assertEquals("2019-05-01", DateUtils.setCommentReplyTime(new java.util.GregorianCalendar(2019, 4, 1).getTime()));
	}
}
