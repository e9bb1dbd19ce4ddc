package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * 会话按时间排序，最新的在前，没有时间的在最后
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {

	@Override
	public int compare(NewlyContactsDto lhs, NewlyContactsDto rhs) {
		// Null dates sort last and two nulls count as equal. For example, [null, 9:00, 10:00]
		// sorts to [10:00, 9:00, null].
		if (lhs.getDate() == null || rhs.getDate() == null) {
			return lhs.getDate() == null ? (rhs.getDate() == null ? 0 : 1) : -1;
		}
		// The arguments are swapped to give descending order.
		return rhs.getDate().compareTo(lhs.getDate());
	}
}
