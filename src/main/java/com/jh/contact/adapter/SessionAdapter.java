package com.jh.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.SessionsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 最近会话列表：显示给它的列表本身，按时间排好（最新的在前）
 */
public class SessionAdapter extends BaseAdapter {
	private Context context;
	private List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();

	public SessionAdapter(Context context) {
		this.context = context;
	}

	public void notifyData(List<NewlyContactsDto> sessions) {
		// The caller's own list is sorted in place and kept as is. Later changes made through
		// getAdapterListData appear on the next notifyDataSetChanged.
		Collections.sort(sessions, new SessionsComparator());
		this.sessions = sessions;
		notifyDataSetChanged();
	}

	public List<NewlyContactsDto> getAdapterListData() {
		return sessions;
	}

	@Override
	public int getCount() {
		// sessions is never null here: it starts empty, and a null passed to notifyData fails at
		// the sort before it is assigned.
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.session_item, null);
		}
		NewlyContactsDto session = sessions.get(position);
		String content = session.getMsgContent();
		// Voice and image rows show a placeholder, because toSession stores those in sound or img,
		// not msgContent.
		if (session.getMsgType() == 2) {
			content = "[语音]";
		} else if (session.getMsgType() == 3) {
			content = "[图片]";
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(session.getName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(content);
		((TextView) convertView.findViewById(R.id.tv_date)).setText(DateUtil.getChatMsgDate(null, session.getDate()));
		// The unread dot is visible only while the session is not read.
		convertView.findViewById(R.id.iv_unread).setVisibility(session.isRead() ? View.GONE : View.VISIBLE);
		ImageLoader.load(context, (ImageView) convertView.findViewById(R.id.iv_head), session.getHeadsculpture(),
				R.drawable.user_header, 100, 100);
		return convertView;
	}
}
