package com.jh.news.disclose.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.disclose.controller.GetDiscloseInfoTask;
import com.jh.news.disclose.controller.IGetDisclosedInfoResult;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的爆料：先显示缓存的爆料和回复，再向服务器拉取最新的20条并缓存；进入后清除"有新回复"标记
 */
public class NewsDisclosedActivity extends BaseActivity {
	private ArrayAdapter<String> adapter;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = DensityUtil.dip2px(this, 12);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("我的爆料");
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding, padding, padding);
		root.addView(title);
		emptyView = new TextView(this);
		emptyView.setText("正在加载…");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setPadding(padding, padding, padding, padding);
		root.addView(emptyView);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// Clear the new-reply mark on entry, before any result arrives.
		UserSettingHelper.setHasNewDiscloseMessage(this, false);
		// The cache is read before the request, so cached items can show while the server is
		// queried.
		loadCache();
		excuteTask(new GetDiscloseInfoTask(null, 20, 0, new IGetDisclosedInfoResult() {
			@Override
			public void success(List<DisclosedInfoDTO> disclosedInfoList) {
				UserSettingHelper.setBgGetDiscloseSuccess(NewsDisclosedActivity.this, true);
				// Server data replaces whatever the cache showed.
				show(disclosedInfoList);
				for (final DisclosedInfoDTO info : disclosedInfoList) {
					// Update when the item already exists, otherwise insert, so refetched items
					// are not stored twice.
					RevelationDBHelper.getInstance().contain(info, new QueryCallBack<Boolean>() {
						@Override
						public void finish(Object result) {
							if (Boolean.TRUE.equals(getData())) {
								RevelationDBHelper.getInstance().update(info);
							} else {
								RevelationDBHelper.getInstance().insert(info);
							}
						}
					});
				}
			}

			@Override
			public void fail() {
				UserSettingHelper.setBgGetDiscloseSuccess(NewsDisclosedActivity.this, false);
				// Cached items stay on screen. The error shows only when nothing is listed.
				if (adapter.getCount() == 0) {
					emptyView.setText("加载失败，请检查网络");
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}));
	}

	private void loadCache() {
		RevelationDBHelper.getInstance().getDisclosedList(ContextDTO.getCurrentUserId(),
				new QueryCallBack<List<DisclosedInfoDTO>>() {
					@Override
					public void finish(Object result) {
						final List<DisclosedInfoDTO> list = getData();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 服务器的结果先到时不再用缓存覆盖
								if (list != null && !list.isEmpty() && adapter.getCount() == 0) {
									show(list);
								}
							}
						});
					}
				});
	}

	private void show(List<DisclosedInfoDTO> list) {
		adapter.clear();
		for (DisclosedInfoDTO info : list) {
			// Null content shows as empty text, and a reply is appended on its own line.
			String text = info.getContent() == null ? "" : info.getContent();
			if (!TextUtils.isEmpty(info.getReplyContent())) {
				text += "\n回复：" + info.getReplyContent();
			}
			adapter.add(text);
		}
		adapter.notifyDataSetChanged();
		// An empty result from either source shows the "none" text instead of an empty list.
		if (list.isEmpty()) {
			emptyView.setText("暂无爆料");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
}
