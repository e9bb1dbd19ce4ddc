/*
 * Fills a list of image news cards from ReturnNewsDTO items. Each card is half the screen wide and
 * gets a height derived from the photo dimensions written in its URL. getView parses that width
 * and height from the photo address, builds a thumbnail URL, and reuses or creates the row's
 * ViewHolder. It then sets the counts, a filtered and ellipsized title and the top marker before
 * starting the image load. Each row carries its DTO as a tag under R.string.image_url, which the
 * shared click listener reads to open the atlas screen at that item's index.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.hardware.HardwareInfo;
import com.jh.common.image.ImageLoader;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.news.AtlastView.PLA_AbsListView;
import com.jh.news.R;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.utils.DensityUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AtlastContentAdapter extends BaseAdapter {
	private Context context;
	private List<ReturnNewsDTO> dataList;
	private LayoutInflater inflater;
	/**
	 * The difference screenWidth minus layoutWidth (130dp in pixels) is the width the title is
	 * ellipsized to.
	 */
	private int screenWidth;
	private int layoutWidth;

	public AtlastContentAdapter(Context context,
			List<ReturnNewsDTO> dataList) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		HardwareInfo hardwareInfo = new HardwareInfo(context);
		screenWidth = hardwareInfo.getScreenWidth();
		layoutWidth = DensityUtil.dip2px(context, 130);
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return dataList != null && !dataList.isEmpty() ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null && !dataList.isEmpty() ? dataList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReturnNewsDTO returnNewsDTO = dataList.get(position);
		String url = returnNewsDTO.getPhotos().getPhotoAdress();
		int newh;
		String newUrl = null;
		int neww = CellphonePropertiesUtils.getScreenPix(context).widthPixels / 2;
		// Example: for "...widht=400&height=300" on a 1080px-wide screen, neww is 540, a is 0.75
		// and newh is 405 + 50 = 455.
		if (url.contains("height=")) {
			String[] adds = url.split("height=");
			// The height value ends at the first "&" after "height=", or runs to the end of the URL
			// when there is none.
			int last = adds[1].indexOf("&");
			int oldh;
			if (last != -1) {
				oldh = Integer.parseInt(adds[1].substring(0, last));
			} else {
				oldh = Integer.parseInt(adds[1]);
			}
			// The width is taken from between "widht=" and "height=", minus its last character,
			// which drops the single separator before "height=".
			String[] widths = adds[0].split("widht=");
			int oldw = Integer.parseInt(widths[1].substring(0,
					widths[1].length() - 1));
			float a = (float) oldh / oldw;
			newh = (int) (neww * a) + 50;
			// The thumbnail URL keeps everything before the last "/" that precedes "fileURL=",
			// then requests that .jpg at neww pixels wide.
			String[] commons = url.split("fileURL=");
			String common = commons[0].substring(0,
					commons[0].lastIndexOf("/"));
			String[] picIds = commons[1].split(".jpg");
			newUrl = common + "/GetImageThumbnail?imgURL=" + picIds[0]
					+ ".jpg&width=" + neww;
		} else {
			// Without "height=" the card is 4:3 (540 wide gives 405 high) and newUrl stays null.
			newh = (int) (neww * 0.75f);
		}
		ViewHolder holder;
		// A view is inflated and its holder built only when no recycled view is offered; otherwise
		// the holder comes back from the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.infos_list, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.news_pic);
			holder.ontop = (ImageView) convertView.findViewById(R.id.ontop);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.praise_count = (TextView) convertView
					.findViewById(R.id.Praise_count);
			holder.image_count = (TextView) convertView
					.findViewById(R.id.Image_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Size is set on every bind, because a recycled view may still carry another photo's
		// height.
		PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(
				neww, newh);
		holder.params = params;
		convertView.setLayoutParams(params);
		holder.imageView.setTag(R.string.image_url, returnNewsDTO);
		holder.praise_count
				.setText((returnNewsDTO.getPraisesCount() > 999 ? "999+"
						: returnNewsDTO.getPraisesCount()) + "");
		holder.image_count.setText(returnNewsDTO.getPicCount() + "");
		measureTextWidth(holder.title, returnNewsDTO.getTitle());
		if (returnNewsDTO.getOnTop() == 1) {
			holder.ontop.setVisibility(View.VISIBLE);
		} else {
			holder.ontop.setVisibility(View.GONE);
		}
		// The click listener reads this tag back to find which item was tapped.
		convertView.setTag(R.string.image_url, returnNewsDTO);
		convertView.setOnClickListener(clickListener);
		ImageLoader.load(context, holder.imageView, newUrl,
				R.drawable.placeholder_u7_normal, neww,
				newh);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView praise_count, image_count;
		ImageView ontop;
		private PLA_AbsListView.LayoutParams params;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ReturnNewsDTO returnNewsDTO = (ReturnNewsDTO) v
					.getTag(R.string.image_url);
			// indexOf returns the first entry equal to the tapped DTO, and that index becomes the
			// atlas start position.
			AtlasContentActivity.ShowAtlasContentActivity(context,
					dataList.indexOf(returnNewsDTO), dataList, false, 0,
					AtlasContentActivity.AtlasType.Image, 0, null, -1);
		}
	};

	private void measureTextWidth(TextView textView, String txt) {
		String s = stringFilter(txt);
		int textLength = screenWidth - layoutWidth;
		Paint paint = textView.getPaint();
		// The paint is given the view's own text size so the measured width matches what is drawn.
		paint.setTextSize(textView.getTextSize());
		String temp = (String) TextUtils.ellipsize(s, (TextPaint) paint,
				textLength, TextUtils.TruncateAt.END);
		textView.setText(temp);

	}


	/**
	 * Example: "【News】 Hi！『x』 " becomes "[News] Hi!x".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 将全角括号和感叹号换成半角，并删除『』
		String s = str.replaceAll("\u3010", "[").replaceAll("\u3011", "]")
				.replaceAll("！","!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
	}

	/**
	 * Returns the same list reference the adapter displays and the click listener searches.
	 */
	public List<ReturnNewsDTO> getDataList() {
		return dataList;
	}

}
