package com.jh.news.v4.table;

import android.content.Context;
import android.util.Xml;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读assets/customtable.xml中的底部菜单顺序；读不到时用默认的首页、爆料、金币、更多
 */
public class TableParser {
	private static final String FILE = "customtable.xml";
	private static final String TAG_TABLE = "table";

	private static TableParser parser;

	private TableParser() {
	}

	public static synchronized TableParser getParser() {
		if (parser == null) {
			parser = new TableParser();
		}
		return parser;
	}

	/**
	 * 底部菜单项，按文件中的顺序；从不为null
	 */
	public List<CusTomTable> getCusTomTableFromXML() {
		// A parse error clears this list so a partly read file never gives a partial menu; the
		// defaults below replace it.
		List<CusTomTable> tables = new ArrayList<CusTomTable>();
		Context context = AppSystem.getInstance().getContext();
		try {
			InputStream in = context.getAssets().open(FILE);
			try {
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(in, "UTF-8");
				// Every table start tag counts, at any depth, in document order; other tags are
				// skipped.
				for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
					if (type == XmlPullParser.START_TAG && TAG_TABLE.equals(xml.getName())) {
						CusTomTable table = new CusTomTable();
						// Missing or non-numeric iconType becomes 0 and bgOrder becomes 1.
						table.setCusTomIconType(toInt(xml.getAttributeValue(null, "iconType"), 0));
						table.setName(xml.getAttributeValue(null, "name"));
						table.setBgOrder(toInt(xml.getAttributeValue(null, "bgOrder"), 1));
						table.setHrefUrl(address(xml.getAttributeValue(null, "hrefUrl")));
						table.setRelationId(xml.getAttributeValue(null, "relationId"));
						tables.add(table);
					}
				}
			} finally {
				// Closed even when parsing throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tables.clear();
		}
		// Also reached when the file exists but holds no table tag.
		if (tables.isEmpty()) {
			tables.add(table(0, "首页"));
			tables.add(table(1, "爆料"));
			tables.add(table(2, "金币"));
			tables.add(table(3, "更多"));
		}
		return tables;
	}

	private static CusTomTable table(int iconType, String name) {
		CusTomTable table = new CusTomTable();
		table.setCusTomIconType(iconType);
		table.setName(name);
		table.setBgOrder(1);
		return table;
	}

	private static int toInt(String value, int defValue) {
		try {
			// A null value throws inside the try and gives the default; surrounding spaces are
			// allowed, e.g. " 3 " gives 3.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 相对地址按新闻服务器地址补全 */
	private static String address(String href) {
		// e.g. "news/1.html" becomes the NewsAddress value directly followed by "news/1.html",
		// with no slash added; https also starts with http.
		if (href == null || href.startsWith("http")) {
			return href;
		}
		return AddressConfig.getInstance().getAddress("NewsAddress") + href;
	}
}
