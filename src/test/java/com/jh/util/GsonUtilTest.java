package com.jh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jh.common.bean.UpdateReponse;
import com.jh.exception.JHException;

import org.junit.Test;

public class GsonUtilTest {

	@Test
	public void badJsonThrowsJHExceptionAndNullGivesNull() {
		assertEquals("1.1", GsonUtil.parseMessage("{\"NewVersion\":\"1.1\"}", UpdateReponse.class).getNewVersion());
		// A null message gives null rather than an exception; only malformed JSON, as below,
		// raises JHException.
		assertNull(GsonUtil.parseMessage(null, UpdateReponse.class));
		try {
			GsonUtil.parseMessage("{\"NewVersion\":", UpdateReponse.class);
			fail("bad JSON must throw");
		} catch (JHException expected) {
		}
	}
}
