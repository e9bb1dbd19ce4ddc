package com.jh.util;

import java.util.UUID;

public class GUID {

	public static String getGUID() {
		// Random UUID, 36 characters: 32 hex digits in 8-4-4-4-12 groups.
		return UUID.randomUUID().toString();
	}
}
