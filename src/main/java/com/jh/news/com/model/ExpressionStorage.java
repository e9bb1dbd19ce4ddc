/*
 * Builds four lookup tables, each mapping the text of an expression string resource to the
 * drawable resource id of its image, and hands them out through one lazily created shared
 * instance. The constructor reads every key through the application context held by AppSystem, so
 * that context must be ready before the first getInstance call. The tables get 23, 23, 23 and 12
 * put calls. SmileyParser takes the same four map objects, joins all their keys into one regex and
 * looks a matched text up in them in map1 to map4 order.
 */
package com.jh.news.com.model;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.news.R;

import java.util.TreeMap;

/**
 * Because these are TreeMaps, iteration follows the sorted key text and not the order of the put
 * calls below, which is the order SmileyParser builds its pattern in.
 */
public class ExpressionStorage {
	private TreeMap<String, Integer> map1 = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> map2 = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> map3 = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> map4 = new TreeMap<String, Integer>();
	/**
	 * The one shared instance; null until getInstance first runs.
	 */
	private static ExpressionStorage expressionStorage;

	/**
	 * Each string is resolved once, here, so the keys keep the resource text as it was when the
	 * instance was made; if two resources give the same text within one map, the later put
	 * replaces the earlier drawable id, leaving that map with fewer entries than put calls.
	 */
	private ExpressionStorage() {
		Context context = AppSystem.getInstance().getContext();
		// map1 receives the first group of 23 put calls, ending with the fendou entry.
		map1.put(context.getString(R.string.expression_hi),
				R.drawable.expression_hi);
		map1.put(context.getString(R.string.expression_hold),
				R.drawable.expression_hold);
		map1.put(context.getString(R.string.expression_no),
				R.drawable.expression_no);
		map1.put(context.getString(R.string.expression_ok),
				R.drawable.expression_ok);
		map1.put(context.getString(R.string.expression_aixin),
				R.drawable.expression_aixin);
		map1.put(context.getString(R.string.expression_baibai),
				R.drawable.expression_baibai);
		map1.put(context.getString(R.string.expression_bishi),
				R.drawable.expression_bishi);
		map1.put(context.getString(R.string.expression_bizui),
				R.drawable.expression_bizui);
		map1.put(context.getString(R.string.expression_bianbian),
				R.drawable.expression_bianbian);
		map1.put(context.getString(R.string.expression_cahan),
				R.drawable.expression_cahan);
		map1.put(context.getString(R.string.expression_caidao),
				R.drawable.expression_caidao);
		map1.put(context.getString(R.string.expression_chifan),
				R.drawable.expression_chifan);
		map1.put(context.getString(R.string.expression_chuidi),
				R.drawable.expression_chuidi);
		map1.put(context.getString(R.string.expression_ziya),
				R.drawable.expression_ziya);
		map1.put(context.getString(R.string.expression_daku),
				R.drawable.expression_daku);
		map1.put(context.getString(R.string.expression_danxin),
				R.drawable.expression_danxin);
		map1.put(context.getString(R.string.expression_danding),
				R.drawable.expression_danding);
		map1.put(context.getString(R.string.expression_dangao),
				R.drawable.expression_dangao);
		map1.put(context.getString(R.string.expression_daodian),
				R.drawable.expression_daodian);
		map1.put(context.getString(R.string.expression_deyi),
				R.drawable.expression_deyi);
		map1.put(context.getString(R.string.expression_diantou),
				R.drawable.expression_diantou);
		map1.put(context.getString(R.string.expression_ding),
				R.drawable.expression_ding);
		map1.put(context.getString(R.string.expression_fendou),
				R.drawable.expression_fendou);
		// map2 starts here and receives the next 23 put calls, ending with the qiang entry.
		map2.put(context.getString(R.string.expression_fennu),
				R.drawable.expression_fennu);
		map2.put(context.getString(R.string.expression_ganga),
				R.drawable.expression_ganga);
		map2.put(context.getString(R.string.expression_geili),
				R.drawable.expression_geili);
		map2.put(context.getString(R.string.expression_guzhang),
				R.drawable.expression_guzhang);
		map2.put(context.getString(R.string.expression_guangbo),
				R.drawable.expression_guangbo);
		map2.put(context.getString(R.string.expression_guilian),
				R.drawable.expression_guilian);
		map2.put(context.getString(R.string.expression_haipa),
				R.drawable.expression_haipa);
		map2.put(context.getString(R.string.expression_hanyan),
				R.drawable.expression_hanyan);
		map2.put(context.getString(R.string.expression_hengheng),
				R.drawable.expression_hengheng);
		map2.put(context.getString(R.string.expression_huaixiao),
				R.drawable.expression_huaixiao);
		map2.put(context.getString(R.string.expression_jingya),
				R.drawable.expression_jingya);
		map2.put(context.getString(R.string.expression_jiujie),
				R.drawable.expression_jiujie);
		map2.put(context.getString(R.string.expression_kafei),
				R.drawable.expression_kafei);
		map2.put(context.getString(R.string.expression_kaixin),
				R.drawable.expression_kaixin);
		map2.put(context.getString(R.string.expression_kuangxi),
				R.drawable.expression_kuangxi);
		map2.put(context.getString(R.string.expression_kun),
				R.drawable.expression_kun);
		map2.put(context.getString(R.string.expression_liwu),
				R.drawable.expression_liwu);
		map2.put(context.getString(R.string.expression_luguo),
				R.drawable.expression_luguo);
		map2.put(context.getString(R.string.expression_meigui),
				R.drawable.expression_meigui);
		map2.put(context.getString(R.string.expression_pengxue),
				R.drawable.expression_pengxue);
		map2.put(context.getString(R.string.expression_qian),
				R.drawable.expression_qian);
		map2.put(context.getString(R.string.expression_qianshui),
				R.drawable.expression_qianshui);
		map2.put(context.getString(R.string.expression_qiang),
				R.drawable.expression_qiang);
		// map3 starts here and receives the next 23 put calls, ending with the puzi entry.
		map3.put(context.getString(R.string.expression_qie),
				R.drawable.expression_qie);
		map3.put(context.getString(R.string.expression_quanji),
				R.drawable.expression_quanji);
		map3.put(context.getString(R.string.expression_ruo),
				R.drawable.expression_ruo);
		map3.put(context.getString(R.string.expression_se),
				R.drawable.expression_se);
		map3.put(context.getString(R.string.expression_shan),
				R.drawable.expression_shan);
		map3.put(context.getString(R.string.expression_shengbing),
				R.drawable.expression_shengbing);
		map3.put(context.getString(R.string.expression_shengli),
				R.drawable.expression_shengli);
		map3.put(context.getString(R.string.expression_shiwang),
				R.drawable.expression_shiwang);
		map3.put(context.getString(R.string.expression_shiai),
				R.drawable.expression_shiai);
		map3.put(context.getString(R.string.expression_shuai),
				R.drawable.expression_shuai);
		map3.put(context.getString(R.string.expression_sikao),
				R.drawable.expression_sikao);
		map3.put(context.getString(R.string.expression_tiaopi),
				R.drawable.expression_tiaopi);
		map3.put(context.getString(R.string.expression_yinyue),
				R.drawable.expression_yinyue);
		map3.put(context.getString(R.string.expression_touxiao),
				R.drawable.expression_touxiao);
		map3.put(context.getString(R.string.expression_tu),
				R.drawable.expression_tu);
		map3.put(context.getString(R.string.expression_wabi),
				R.drawable.expression_wabi);
		map3.put(context.getString(R.string.expression_weiqu),
				R.drawable.expression_weiqu);
		map3.put(context.getString(R.string.expression_laile),
				R.drawable.expression_laile);
		map3.put(context.getString(R.string.expression_woshou),
				R.drawable.expression_woshou);
		map3.put(context.getString(R.string.expression_wuliao),
				R.drawable.expression_wuliao);
		map3.put(context.getString(R.string.expression_xiexie),
				R.drawable.expression_xiexie);
		map3.put(context.getString(R.string.expression_xinsui),
				R.drawable.expression_xinsui);
		map3.put(context.getString(R.string.expression_puzi),
				R.drawable.expression_puzi);
		// map4 receives the last 12 put calls, so it is the smallest of the four tables.
		map4.put(context.getString(R.string.expression_yewan),
				R.drawable.expression_yewan);
		map4.put(context.getString(R.string.expression_yiwen),
				R.drawable.expression_yiwen);
		map4.put(context.getString(R.string.expression_yumen),
				R.drawable.expression_yumen);
		map4.put(context.getString(R.string.expression_yun),
				R.drawable.expression_yun);
		map4.put(context.getString(R.string.expression_zan),
				R.drawable.expression_zan);
		map4.put(context.getString(R.string.expression_zao),
				R.drawable.expression_zao);
		map4.put(context.getString(R.string.expression_zhadan),
				R.drawable.expression_zhadan);
		map4.put(context.getString(R.string.expression_zouma),
				R.drawable.expression_zouma);
		map4.put(context.getString(R.string.expression_zhutou),
				R.drawable.expression_zhutou);
		map4.put(context.getString(R.string.expression_zhuakuang),
				R.drawable.expression_zhuakuang);
		map4.put(context.getString(R.string.expression_zhouren),
				R.drawable.expression_zhouren);
		map4.put(context.getString(R.string.expression_zuqiu),
				R.drawable.expression_zuqiu);
	}

	/**
	 * Builds the instance, and with it all four tables, on the first call only; every later call
	 * returns that same object.
	 */
	public static ExpressionStorage getInstance() {
		if (expressionStorage == null) {
			expressionStorage = new ExpressionStorage();
		}
		return expressionStorage;
	}

	/**
	 * Returns the live map, not a copy, so any entry a caller adds or removes is also seen by
	 * SmileyParser and by every other holder of this map.
	 */
	public TreeMap<String, Integer> getMap1() {
		return map1;
	}

	/**
	 * Returns the live second table, shared the same way as getMap1.
	 */
	public TreeMap<String, Integer> getMap2() {
		return map2;
	}

	/**
	 * Returns the live third table, shared the same way as getMap1.
	 */
	public TreeMap<String, Integer> getMap3() {
		return map3;
	}

	/**
	 * Returns the live fourth table, shared the same way as getMap1.
	 */
	public TreeMap<String, Integer> getMap4() {
		return map4;
	}
}
