package com.jh.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：头像、名字和账号
 */
public class ContactAdapter extends BaseAdapter {
	private Context context;
	private List<ContactDTO> contacts = new ArrayList<ContactDTO>();
	private View.OnTouchListener touchListener;

	public ContactAdapter(Context context) {
		this.context = context;
	}

	public void setOnTochClickListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void notifyData(List<ContactDTO> contacts) {
		// The list is kept by reference and may be null; getCount then returns 0.
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.contact_item, null);
			// The touch listener is attached only when a view is inflated. Set it before the
			// adapter is used, or recycled rows keep the old one.
			convertView.setOnTouchListener(touchListener);
		}
		ContactDTO contact = contacts.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(contact.getName());
		((TextView) convertView.findViewById(R.id.tv_account)).setText(contact.getUserAccount());
		// The head image is loaded at 100x100, with user_header as the placeholder.
		ImageLoader.load(context, (ImageView) convertView.findViewById(R.id.iv_head), contact.getUrl(),
				R.drawable.user_header, 100, 100);
		return convertView;
	}
}
