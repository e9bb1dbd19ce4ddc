/*
 * Comment list adapter that relies on its parent and supplies each group's news id from that
 * group's own comment.
 */
package com.jh.news.news.adapter;

import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.model.ReturnCommentDTO;

import java.util.List;

public class CommentReplyMeAdapter extends CommentAndReplyListAdapter {
	public CommentReplyMeAdapter(BaseActivity context,
			List<ReturnCommentDTO> listComment,
			List<CharSequence> listExpressionParse) {
		super(context, listComment, "", null);
	}

	@Override
	public String getNewsId(int groupPosition) {
		// Reads the news id from the comment at this group position in the inherited listInner.
		return listInner.get(groupPosition).getNewsId();
	}

}
