/*
 * Singleton that maps bracketed emoji codes such as "[OK]" to drawables and renders them inside
 * text. getFileText must run first: it fills the code-to-resource map and splits the emojis into
 * picker pages of twenty, each ending with a delete key. getExpressionString then finds
 * two-character bracket codes and decodes each known drawable once. It scales the drawable to a
 * square one fifteenth of the screen width, caches it and attaches it as an image span. Until
 * getFileText runs the map is empty, so text comes back with no spans.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 名称：FaceConversionUtil.java
 * 描述：表情获取
 *
 */
public class FaceConversionUtil {
	/**
	 * 每一页表情的个数
	 */
	private int pageSize = 20;
	int offset = 0;
	private static FaceConversionUtil mFaceConversionUtil;

	/**
	 * 保存于内存中的表情HashMap
	 */
	private HashMap<String, Integer>  emojiMap = new  HashMap<String, Integer>();
	
	/**
	 * Emojis with a nonzero resource id, in the map's key order; getData pages from this list.
	 */
	private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	
	/**
	 * Picker pages built by getData, each holding twenty entries plus a trailing delete key.
	 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
	/**
	 * 单例
	 */
	private FaceConversionUtil() {}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	private LruCache<Integer, Bitmap> bmCache;
	private CellphonePropertiesUtils.Screen screen;
	
	/**
	 * 得到一个SpanableString对象，通过传入的字符串,并进行正则判断
	 */
	public synchronized SpannableString getExpressionString(Context context, String str) {
		// The cache is created on first use and sized in bytes. The budget is one eighth of the
		// maximum heap, and each bitmap counts its row bytes times its height: a 64 MB heap gives
		// 8 MB, and a 48x48 ARGB_8888 icon costs 192x48 = 9216 bytes.
		if(bmCache == null){
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int mCacheSize = maxMemory / 8;
			bmCache = new LruCache<Integer, Bitmap>(mCacheSize) {
				@Override
				protected int sizeOf(Integer key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		SpannableString spannableString = new SpannableString(str);
		// Matches '[' followed by exactly two characters and ']', which is the shape of every key
		// in the table, e.g. "[OK]" matches but "[abc]" does not.
		Pattern sinaPatten = Pattern.compile("\\[.{2}\\]", Pattern.CASE_INSENSITIVE);
		try {
			// Any failure while spans are built is swallowed, so the caller gets the text with
			// whatever spans were already set.
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
		}
		return spannableString;
	}

	/**
	 * 添加表情
	 */
	private synchronized void dealExpression(Context context, SpannableString spannableString, Pattern patten,
			int start) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// Screen metrics are read once and reused by every later call.
		if(screen == null){
			screen = CellphonePropertiesUtils.getScreenPix(context);
		}
		// Icon size is one fifteenth of the screen width, already in pixels, so both dimensions
		// use that value.
		int px = screen.widthPixels / 15;
		Bitmap bitmap;
		int resourceId;
		int where = start;
		while(true){
			// After a match, where moves to its end so the next find starts after it; e.g. in
			// "[XX][OK]" the unknown "[XX]" sends the search to index 4, where "[OK]" is found.
			if (!matcher.find(where))
				break;
			String key = matcher.group();
			Integer value = emojiMap.get(key);
			if (value != null && value.intValue() >= 0) {
				resourceId = value;
				if (resourceId != 0) {
					bitmap = bmCache.get(resourceId);
					// Each resource id is decoded and scaled once; a missing or recycled cache
					// entry is rebuilt and stored again.
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
						bitmap = Bitmap.createScaledBitmap(bitmap, px, px, true);
						bmCache.put(resourceId, bitmap);
					}
					ImageSpan imageSpan = new ImageSpan(bitmap);
					where = matcher.start() + key.length();
					// The image covers the code's characters from the match start to just past its
					// closing bracket.
					spannableString.setSpan(imageSpan, matcher.start(), where, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				continue;
			}
			where = matcher.start() + key.length();
		}
	}

	/**
	 * 初始化表情数据
	 */
	public void getFileText(Context context) {
		// The TreeMap sorts the codes by string order, and that order decides where each emoji
		// appears across the picker pages.
		Map<String, Integer> data = new TreeMap<String, Integer>();
		data.put("[HI]",R.drawable.expression_hi);
		data.put("[厚住]",R.drawable.expression_hold);
		data.put("[NO]",R.drawable.expression_no);
		data.put("[OK]",R.drawable.expression_ok);
		data.put("[爱心]",R.drawable.expression_aixin);
		data.put("[拜拜]",R.drawable.expression_baibai);
		data.put("[鄙视]",R.drawable.expression_bishi);
		data.put("[闭嘴]",R.drawable.expression_bizui);
		data.put("[便便]",R.drawable.expression_bianbian);
		data.put("[擦汗]",R.drawable.expression_cahan);
		data.put("[菜刀]",R.drawable.expression_caidao);
		data.put("[吃饭]",R.drawable.expression_chifan);
		data.put("[捶地]",R.drawable.expression_chuidi);
		data.put("[呲牙]",R.drawable.expression_ziya);
		data.put("[大哭]",R.drawable.expression_daku);
		data.put("[担心]",R.drawable.expression_danxin);
		data.put("[淡定]",R.drawable.expression_danding);
		data.put("[蛋糕]",R.drawable.expression_dangao);
		data.put("[到点]",R.drawable.expression_daodian);
		data.put("[得意]",R.drawable.expression_deyi);
		data.put("[点头]",R.drawable.expression_diantou);
		data.put("[顶个]",R.drawable.expression_ding);
		data.put("[奋斗]",R.drawable.expression_fendou);
		data.put("[愤怒]",R.drawable.expression_fennu);
		data.put("[尴尬]",R.drawable.expression_ganga);
		data.put("[给力]",R.drawable.expression_geili);
		data.put("[鼓掌]",R.drawable.expression_guzhang);
		data.put("[广播]",R.drawable.expression_guangbo);
		data.put("[鬼脸]",R.drawable.expression_guilian);
		data.put("[害怕]",R.drawable.expression_haipa);
		data.put("[汗颜]",R.drawable.expression_hanyan);
		data.put("[哼哼]",R.drawable.expression_hengheng);
		data.put("[坏笑]",R.drawable.expression_huaixiao);
		data.put("[惊讶]",R.drawable.expression_jingya);
		data.put("[纠结]",R.drawable.expression_jiujie);
		data.put("[咖啡]",R.drawable.expression_kafei);
		data.put("[开心]",R.drawable.expression_kaixin);
		data.put("[狂喜]",R.drawable.expression_kuangxi);
		data.put("[困啊]",R.drawable.expression_kun);
		data.put("[礼物]",R.drawable.expression_liwu);
		data.put("[路过]",R.drawable.expression_luguo);
		data.put("[玫瑰]",R.drawable.expression_meigui);
		data.put("[喷血]",R.drawable.expression_pengxue);
		data.put("[钱啊]",R.drawable.expression_qian);
		data.put("[潜水]",R.drawable.expression_qianshui);
		data.put("[强啊]",R.drawable.expression_qiang);
		data.put("[切啊]",R.drawable.expression_qie);
		data.put("[拳击]",R.drawable.expression_quanji);
		data.put("[弱啊]",R.drawable.expression_ruo);
		data.put("[色啊]",R.drawable.expression_se);
		data.put("[闪了]",R.drawable.expression_shan);
		data.put("[生病]",R.drawable.expression_shengbing);
		data.put("[胜利]",R.drawable.expression_shengli);
		data.put("[失望]",R.drawable.expression_shiwang);
		data.put("[示爱]",R.drawable.expression_shiai);
		data.put("[衰啊]",R.drawable.expression_shuai);
		data.put("[思考]",R.drawable.expression_sikao);
		data.put("[调皮]",R.drawable.expression_tiaopi);
		data.put("[音乐]",R.drawable.expression_yinyue);
		data.put("[偷笑]",R.drawable.expression_touxiao);
		data.put("[吐了]",R.drawable.expression_tu);
		data.put("[挖鼻]",R.drawable.expression_wabi);
		data.put("[委屈]",R.drawable.expression_weiqu);
		data.put("[来了]",R.drawable.expression_laile);
		data.put("[握手]",R.drawable.expression_woshou);
		data.put("[无聊]",R.drawable.expression_wuliao);
		data.put("[谢谢]",R.drawable.expression_xiexie);
		data.put("[心碎]",R.drawable.expression_xinsui);
		data.put("[噗嗤]",R.drawable.expression_puzi);
		data.put("[夜晚]",R.drawable.expression_yewan);
		data.put("[疑问]",R.drawable.expression_yiwen);
		data.put("[郁闷]",R.drawable.expression_yumen);
		data.put("[晕啊]",R.drawable.expression_yun);
		data.put("[赞个]",R.drawable.expression_zan);
		data.put("[早啊]",R.drawable.expression_zao);
		data.put("[炸弹]",R.drawable.expression_zhadan);
		data.put("[咒骂]",R.drawable.expression_zouma);
		data.put("[猪头]",R.drawable.expression_zhutou);
		data.put("[抓狂]",R.drawable.expression_zhuakuang);
		data.put("[揍人]",R.drawable.expression_zhouren);
		ParseData(data, context);
	}

	/**
	 * 解析表情数据，并按页分组
	 */
	private void ParseData(Map<String, Integer> data, Context context) {
		// All three tables are cleared first, so calling this again rebuilds them instead of
		// appending; a null map leaves them empty.
		emojiLists.clear();
		emojis.clear();
		emojiMap.clear();
		if (data == null) {
			return;
		}
		try {
			for (String key : data.keySet()) {
				Integer value = data.get(key);
				ChatEmoji emojEentry;
				// Every code goes into the lookup map, but only codes with a nonzero resource id
				// become picker entries.
				emojiMap.put(key, value);
				int resID = value;
				if (resID != 0) {
					emojEentry = new ChatEmoji();
					emojEentry.setId(resID);
					emojEentry.setCharacter(key);
					emojEentry.setFaceName(key);
					emojis.add(emojEentry);
				}
			}
			// The page count is fixed at four, so the picker covers at most the first 80 emojis.
			int pageCount = 4;
			for (int i = 0; i < pageCount; i++) {
				emojiLists.add(getData(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取某一页的表情，末尾追加删除按钮
	 */
	private List<ChatEmoji> getData(int page) {
		// Page n covers emojis n*20 up to (n+1)*20, clipped to the list size; e.g. with 70 emojis,
		// page 3 takes indices 60 to 69 and is padded with ten blank entries.
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		ChatEmoji emoji;
		if (endIndex > emojis.size()) {
			endIndex = emojis.size();
		}
		// 不够一页用空的补
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		list.addAll(emojis.subList(startIndex, endIndex));
		if (list.size() < pageSize) {
			for (int i = list.size(); i < pageSize; i++) {
				emoji = new ChatEmoji();
				list.add(emoji);
			}
		}
		// The sublist never holds more than pageSize entries and padding fills it up to pageSize,
		// so every page gets the delete key and ends with 21 entries.
		if (list.size() ==  pageSize) {
			emoji = new ChatEmoji();
			emoji.setId(R.drawable.expression_delete);
			list.add(emoji);
		}
		return list;
	}
}
