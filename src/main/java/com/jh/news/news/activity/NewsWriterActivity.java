package com.jh.news.news.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 作者的文章：extra "NewsWriterID"、"NewsOrgID"；列出这位作者发表的新闻，点一条打开阅读页
 */
public class NewsWriterActivity extends BaseActivity {
	public static final String WRITER_ID = "NewsWriterID";
	public static final String ORG_ID = "NewsOrgID";
	/** 按作者查新闻 */
	static final String URL_QUERY_NEWS_BY_WRITER = "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryNewsByWriter";

	private String writerId;
	private String orgId;
	private final List<ReturnNewsDTO> newsList = new ArrayList<ReturnNewsDTO>();
	private ArrayAdapter<String> adapter;
	private TextView state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		writerId = getIntent().getStringExtra(WRITER_ID);
		orgId = getIntent().getStringExtra(ORG_ID);

		LinearLayout root = createTitledPage("作者文章");

		state = new TextView(this);
		state.setGravity(Gravity.CENTER);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		state.setPadding(pad, pad, pad, pad);
		// Tapping the state line reloads; it stays visible with the empty or failure text and is
		// hidden only when there are results.
		state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		root.addView(state, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A copy is passed so a later reload doesn't change the list the reader got.
				NewsContentActivity.startNewsContentActivity(NewsWriterActivity.this,
						new ArrayList<ReturnNewsDTO>(newsList), position,
						"作者文章", NewsContentActivity.FROM_NEWSWRITER, 0);
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		load();
	}

	private void load() {
		// Shown again on every load, because success hides it when there are results.
		state.setVisibility(View.VISIBLE);
		state.setText("正在加载...");
		excuteTask(new BaseTask() {
			private List<ReturnNewsDTO> result;

			@Override
			public void doTask() throws JHException {
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("writerId", writerId);
				body.put("orgId", orgId);
				body.put("appId", AppSystem.getInstance().getAppId());
				body.put("pageIndex", 1);
				// Only page 1 is fetched, so at most 50 articles are listed.
				body.put("pageSize", 50);
				String json;
				try {
					json = ContextDTO.getWebClient().request(HttpUtil.URL_BASE + URL_QUERY_NEWS_BY_WRITER,
							GsonUtil.format(body));
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
				result = GsonUtil.parseList(json, ReturnNewsDTO.class);
			}

			@Override
			public void success() {
				// newsList and the adapter are refilled together, skipping null entries, so
				// positions match.
				newsList.clear();
				adapter.clear();
				if (result != null) {
					for (ReturnNewsDTO news : result) {
						if (news != null) {
							newsList.add(news);
							adapter.add(news.getTitle() == null ? "" : news.getTitle());
						}
					}
				}
				adapter.notifyDataSetChanged();
				if (newsList.isEmpty()) {
					state.setText("这位作者还没有文章");
				} else {
					state.setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				// On failure the earlier rows stay; only the state text changes.
				state.setText("加载失败，点击重试");
			}
		});
	}
}
