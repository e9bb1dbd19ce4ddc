package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 应用的全局信息：Application的Context，assets/appId.xml中的应用标识，版本与名称
 */
public class AppSystem {
	private static final AppSystem instance = new AppSystem();
	private static final String APP_FILE = "appId.xml";
	private Context context;

	public static AppSystem getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		// This must be set before any other call, because every other method reads through this
		// context.
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		// The file is read on every call; nothing is cached.
		return readXMLFromAssets(APP_FILE, "appId");
	}

	public String getAppPackageId() {
		return readXMLFromAssets(APP_FILE, "appPackageId");
	}

	public String getAppSource() {
		return readXMLFromAssets(APP_FILE, "appSource");
	}

	public String getVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "0" when the package cannot be found.
			return "0";
		}
	}

	public String getAPPName() {
		return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
	}

	/**
	 * assets中文件file里第一个tag元素的文本，没有时返回null
	 */
	public String readXMLFromAssets(String file, String tag) {
		try {
			InputStream in = context.getAssets().open(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
						// The first matching element wins, and its text is trimmed. An element
						// with child elements makes nextText throw, which ends in null.
						return parser.nextText().trim();
					}
				}
			} finally {
				// The stream is closed even when the method returns from inside the loop.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
