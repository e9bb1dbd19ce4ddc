package com.jh.market.adapter;

import android.content.Context;

import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

/**
 * 广告主列表：每行是一个广告主的最新一条广告，与会话列表的行相同；显示给它的列表本身
 */
public class AdViewsListAdapter extends SessionAdapter {

	public AdViewsListAdapter(Context context, List<NewlyContactsDto> list) {
		super(context);
		// Rows come straight from the passed list through SessionAdapter.notifyData.
		notifyData(list);
	}
}
