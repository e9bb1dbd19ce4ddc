package com.jh.news.more.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.DensityUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻搜索：按关键字搜索本应用的新闻；带extra "tag"打开时按该标签搜索。点一条结果打开正文
 */
public class NewsSearchActivity extends BaseActivity {
	/**
	 * Only page 1 is requested, so a search shows at most 20 results and there is no paging.
	 */
	private static final int PAGE_SIZE = 20;

	private EditText keyEdit;
	private TextView statusView;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in the same order as the adapter rows, so a list position indexes straight into this
	 * list.
	 */
	private final ArrayList<ReturnNewsDTO> results = new ArrayList<ReturnNewsDTO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = DensityUtil.dip2px(this, 8);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		keyEdit = new EditText(this);
		keyEdit.setHint("请输入关键字");
		keyEdit.setSingleLine(true);
		// Width 0 with weight 1 lets the edit box take all the space the button leaves.
		bar.addView(keyEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button searchButton = new Button(this);
		searchButton.setText("搜索");
		bar.addView(searchButton);
		root.addView(bar);

		statusView = new TextView(this);
		statusView.setPadding(0, padding, 0, padding);
		statusView.setVisibility(View.GONE);
		root.addView(statusView);

		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		// Height 0 with weight 1 makes the list fill the space below the bar and the status line.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that input of only spaces counts as empty and is never sent.
				String key = keyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					showStatus("请输入关键字");
				} else {
					search(key, false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsContentActivity.startNewsContentActivity(NewsSearchActivity.this, results, position, "搜索",
						NewsContentActivity.FROM_HOME_LIST, null);
			}
		});

		// The tag search runs once on open; a later button press searches by keyword, not by tag.
		String tag = getIntent().getStringExtra("tag");
		if (!TextUtils.isEmpty(tag)) {
			keyEdit.setText(tag);
			search(tag, true);
		}
	}

	private void showStatus(String text) {
		statusView.setText(text);
		statusView.setVisibility(View.VISIBLE);
	}

	/**
	 * 搜索：byTag为true时按标签查，否则按关键字查本应用的新闻
	 */
	private void search(final String key, final boolean byTag) {
		showStatus("正在搜索…");
		excuteTask(new BaseTask() {
			private List<ReturnNewsDTO> found;

			@Override
			public void doTask() throws JHException {
				Map<String, Object> body = new HashMap<String, Object>();
				body.put("AppId", AppSystem.getInstance().getAppId());
				// The field name follows the mode: "Tag" for a tag search, "Key" for a keyword
				// search.
				body.put(byTag ? "Tag" : "Key", key);
				body.put("PageIndex", 1);
				body.put("PageSize", PAGE_SIZE);
				String url = byTag ? HttpUtil.URL_SEARCH_NEWS_SPECIL_BY_TAG : HttpUtil.URL_SEARCH_NEWS_SPECIL;
				String answer = new JHHttpClient().request(url, GsonUtil.format(body));
				found = GsonUtil.parseList(answer, ReturnNewsDTO.class);
			}

			@Override
			public void success() {
				// Both lists are cleared and refilled together so they keep the same length and
				// order; a null title becomes an empty row so positions don't shift.
				results.clear();
				adapter.clear();
				if (found != null) {
					for (ReturnNewsDTO news : found) {
						results.add(news);
						adapter.add(news.getTitle() == null ? "" : news.getTitle());
					}
				}
				adapter.notifyDataSetChanged();
				// A null or empty answer shows the "not found" message instead of a blank list.
				if (results.isEmpty()) {
					showStatus("没有找到相关新闻");
				} else {
					statusView.setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				// On failure the previous results stay listed; only the status line changes.
				showStatus("搜索失败，请检查网络");
			}
		});
	}
}
