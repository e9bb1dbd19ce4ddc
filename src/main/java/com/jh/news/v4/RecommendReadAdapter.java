package com.jh.news.v4;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 文章底部的相关推荐列表：每行标题和发布时间
 */
public class RecommendReadAdapter extends BaseAdapter {
	private Context context;
	private List<ReturnNewsDTO> list;
	/**
	 * SimpleDateFormat is not thread-safe. This one is used only from getView.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public RecommendReadAdapter(Context context, List<ReturnNewsDTO> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView assume a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int padding = DensityUtil.dip2px(context, 10);
			row.setPadding(padding, padding, padding, padding);
			// A row sits directly in an AbsListView, which needs its own LayoutParams type.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new Holder();
			holder.title = new TextView(context);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.title.setTextColor(Color.parseColor("#333333"));
			holder.title.setMaxLines(2);
			row.addView(holder.title);
			holder.date = new TextView(context);
			holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.date.setTextColor(Color.parseColor("#999999"));
			row.addView(holder.date);
			row.setTag(holder);
			convertView = row;
		} else {
			// Recycled rows carry their Holder as the tag. Every field below is reset, including
			// date visibility, so no old data shows through.
			holder = (Holder) convertView.getTag();
		}
		ReturnNewsDTO news = list.get(position);
		// A null or empty title shows as blank. Surrounding whitespace is trimmed.
		holder.title.setText(TextUtils.isEmpty(news.getTitle()) ? "" : news.getTitle().trim());
		if (news.getCreatedDate() != null) {
			holder.date.setText(format.format(news.getCreatedDate()));
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class Holder {
		TextView title;
		TextView date;
	}
}
