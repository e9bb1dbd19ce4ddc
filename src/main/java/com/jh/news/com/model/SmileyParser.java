/*
 * Turns expression text inside a CharSequence into inline images. A lazily created single instance
 * collects every key of ExpressionStorage's four tables into one list and compiles them into a
 * single alternation regex. replace then scans text with that regex and puts an ImageSpan with the
 * matching drawable over each hit.
 */
package com.jh.news.com.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	/**
	 * Takes the shared tables by reference while the instance is built, so this parser and
	 * ExpressionStorage work on the same map objects.
	 */
	private ExpressionStorage storage = ExpressionStorage.getInstance();
	private TreeMap<String, Integer> map1 = storage.getMap1();
	private TreeMap<String, Integer> map2 = storage.getMap2();
	private TreeMap<String, Integer> map3 = storage.getMap3();
	private TreeMap<String, Integer> map4 = storage.getMap4();
	/**
	 * All keys in the order they enter the regex: map1 first, then map2, map3 and map4, each in
	 * sorted key order.
	 */
	private List<String> strs;
	private Pattern mPattern;
	private static SmileyParser parser;

	private SmileyParser() {
		strs = new ArrayList<String>();
		Iterator it = map1.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			strs.add((String) entry.getKey());
		}
		it = map2.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			strs.add((String) entry.getKey());
		}
		it = map3.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			strs.add((String) entry.getKey());
		}
		it = map4.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			strs.add((String) entry.getKey());
		}
		// Must run after strs is filled, since the pattern is made from that list alone.
		mPattern = buildPattern();
	}

	public static SmileyParser getInstance() {
		if (parser == null) {
			parser = new SmileyParser();
		}
		return parser;
	}

	private Pattern buildPattern() {

		// Set the StringBuilder capacity with the assumption that the average
		// smiley is 3 characters long.
		StringBuilder patternString = new StringBuilder(strs.size() * 3);

		// Build a regex that looks like (:-)|:-(|...), but escaping the smilies
		// properly so they will be interpreted literally by the regex matcher.
		patternString.append('(');
		// Alternation tries alternatives left to right, so with keys ab and abc listed in that
		// order, the text abc gives a match of ab only.
		for (String s : strs) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')'
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	public CharSequence replace(CharSequence text) {
		try {
			// Copies the text so spans can be added without changing the caller's object.
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Matcher matcher = mPattern.matcher(text);
			while (matcher.find()) {
				// Fallback image, used only when the matched text is in none of the four maps, as
				// after a map was changed once the pattern was built.
				int id = R.drawable.expression;
				// Checks the maps in the same order the pattern was built in, so a text present in
				// several maps takes the id from the first of them.
				if (map1.containsKey(matcher.group())) {
					id = map1.get(matcher.group());
				} else if (map2.containsKey(matcher.group())) {
					id = map2.get(matcher.group());
				} else if (map3.containsKey(matcher.group())) {
					id = map3.get(matcher.group());
				} else if (map4.containsKey(matcher.group())) {
					id = map4.get(matcher.group());
				}
				int start = matcher.start();
				int end = matcher.end();
				// 把ImageSpan加在从start到end的字符串上，使输入[smile]之后显示为表情图片
				if (end - start > 0) {
					// Only non-empty matches get a span; an empty key would produce zero-length
					// matches.
					builder.setSpan(new ImageSpan(NewsApplication.getInstance(), id), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// Returned even when nothing matched; it then holds the same characters with no new
			// spans.
			return builder;
		} catch (Exception e) {
			// fall back to the plain text
		}
		// Reached only when something inside the try throws; the input is then returned unchanged.
		return text;
	}
}
