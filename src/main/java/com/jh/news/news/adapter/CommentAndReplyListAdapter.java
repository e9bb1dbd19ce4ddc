package com.jh.news.news.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 评论列表：一条评论一组（名字、时间、内容、所评新闻），点"回复"打开评论编辑页回复这条评论。
 * 评论没有下级列表，组下没有子项
 */
public class CommentAndReplyListAdapter extends BaseExpandableListAdapter {
	protected BaseActivity context;
	protected List<ReturnCommentDTO> listInner;
	/** 评论所属的新闻；为空时由子类按评论给出 */
	protected String newsId;
	/** 已解析好表情的评论内容，与listInner一一对应；为null时现场解析 */
	protected List<CharSequence> listExpressionParse;
	/**
	 * One formatter is shared by all rows. SimpleDateFormat is not thread-safe, so use it only
	 * from the thread that builds the views.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public CommentAndReplyListAdapter(BaseActivity context, List<ReturnCommentDTO> list,
			String newsId, List<CharSequence> listExpressionParse) {
		this.context = context;
		this.listInner = list;
		this.newsId = newsId;
		this.listExpressionParse = listExpressionParse;
	}

	/** 第groupPosition条评论所属新闻的id */
	public String getNewsId(int groupPosition) {
		return newsId;
	}

	@Override
	public int getGroupCount() {
		return listInner == null ? 0 : listInner.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Comments have no children, so getChild, getChildId and getChildView exist only to
		// satisfy the interface.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listInner.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which shift when the list changes, so hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = holder.build();
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// With no user name, the location becomes a prefix: location 北京 shows 北京网友, and no
		// location shows just 网友.
		final ReturnCommentDTO comment = listInner.get(groupPosition);
		String name = comment.getUserName();
		if (TextUtils.isEmpty(name)) {
			name = (comment.getLocation() == null ? "" : comment.getLocation()) + "网友";
		}
		holder.name.setText(name);
		Date time = comment.getCommentTime();
		holder.time.setText(time == null ? "" : format.format(time));
		holder.content.setText(content(groupPosition, comment));
		if (TextUtils.isEmpty(comment.getNewsTitle())) {
			holder.news.setVisibility(View.GONE);
		} else {
			holder.news.setVisibility(View.VISIBLE);
			holder.news.setText("评论：" + comment.getNewsTitle());
		}
		// The listener is set on every bind because the view may be recycled from another row. It
		// captures this row's comment and position.
		holder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostCommentDTO dto = new PostCommentDTO();
				dto.setNewId(getNewsId(groupPosition));
				// When replying, both CommentId and ParentId are the comment being answered, and
				// ToUserId is its author.
				dto.setCommentId(comment.getCommentId());
				dto.setParentId(comment.getCommentId());
				dto.setToUserId(comment.getUserId());
				NewsCommentActivity.startActivityWithNameFromReply(context, dto, groupPosition, "", true);
			}
		});
		return convertView;
	}

	private CharSequence content(int groupPosition, ReturnCommentDTO comment) {
		// A precomputed entry is used only when the index is in range; a shorter list falls back
		// to parsing on the spot.
		if (listExpressionParse != null && groupPosition < listExpressionParse.size()) {
			return listExpressionParse.get(groupPosition);
		}
		String text = comment.getContent() == null ? "" : comment.getContent();
		// If smiley parsing throws, the raw text is shown instead of failing the row.
		try {
			return SmileyParser.getInstance().replace(text);
		} catch (RuntimeException e) {
			return text;
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Never reached with zero children, but it still returns a non-null view.
		return convertView != null ? convertView : new View(context);
	}

	private class GroupHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView news;
		TextView reply;

		View build() {
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// 8dp in pixels, truncated; density 1.5 gives 12.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			LinearLayout top = new LinearLayout(context);
			name = text(14, Color.rgb(0x33, 0x66, 0x99));
			top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			time = text(12, Color.GRAY);
			top.addView(time);
			root.addView(top);
			content = text(15, Color.BLACK);
			root.addView(content);
			news = text(12, Color.GRAY);
			root.addView(news);
			reply = text(13, Color.rgb(0x33, 0x66, 0xcc));
			reply.setText("回复");
			// 回复按钮不抢列表项的点击
			reply.setFocusable(false);
			root.addView(reply);
			return root;
		}

		private TextView text(int sp, int color) {
			TextView view = new TextView(context);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			view.setTextColor(color);
			return view;
		}
	}
}
