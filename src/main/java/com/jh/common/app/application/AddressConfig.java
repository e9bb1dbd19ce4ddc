package com.jh.common.app.application;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器地址，按名称从assets/ipfile.xml读取（每个元素一个地址，以"/"结尾）
 */
public class AddressConfig {
	private static final AddressConfig instance = new AddressConfig();
	private Map<String, String> addresses = new HashMap<String, String>();

	public static AddressConfig getInstance() {
		return instance;
	}

	/**
	 * 重新读取地址
	 */
	public synchronized void init(Context context) {
		// After this, the next getAddress reads each name from the file again. The context is not
		// used.
		addresses.clear();
	}

	public synchronized String getAddress(String key) {
		// A missing name is cached as null too and is not read again until init.
		if (!addresses.containsKey(key)) {
			addresses.put(key, AppSystem.getInstance().readXMLFromAssets("ipfile.xml", key));
		}
		return addresses.get(key);
	}

	public String getBRCAddress() {
		return getAddress("BRCAddress");
	}

	public String getCBCAddress() {
		return getAddress("CBCAddress");
	}

	public String getAPPAddress() {
		return getAddress("APPAddress");
	}

	/** 金币服务地址 */
	public String getGoldAddress() {
		return getAddress("GoldAddress");
	}
}
