package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.adapter.CommentReplyMeAdapter;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论/收藏：从新闻服务器取当前用户发表的评论、别人回复我的评论和收藏的新闻，分三页显示；
 * 点一条打开阅读页（NewsContentActivity_to_My），收藏的新闻已被删除时从列表中去掉
 */
public class MyCommentAndFavouriteActivity extends BaseActivity {
	/** 从我的评论打开阅读页时的来源 */
	public static final String FROM_MY_COMMENT = "from_my_comment";
	/**
	 * Request codes for the reader page; onActivityResult reloads or trims the matching list.
	 */
	public static final int REQUEST_COMMENT = 7001;
	public static final int REQUEST_FAVOURITE = 7002;
	/**
	 * Only page 1 is fetched, so each list shows at most 50 items.
	 */
	private static final int PAGE_SIZE = 50;

	/**
	 * Backs commentAdapter directly; every change must be followed by notifyDataSetChanged.
	 */
	private final List<ReturnCommentDTO> comments = new ArrayList<ReturnCommentDTO>();
	private final List<ReturnNewsDTO> favourites = new ArrayList<ReturnNewsDTO>();
	private Button commentTab;
	private Button favouriteTab;
	private Button replyTab;
	/** 评论页显示的是回复我的评论 */
	private boolean showReplies;
	private TextView state;
	private ExpandableListView commentList;
	private ListView favouriteList;
	private CommentReplyMeAdapter commentAdapter;
	private ArrayAdapter<String> favouriteAdapter;
	private boolean showFavourite;
	/** 每页的加载状态：null加载中，""加载成功，其余为要显示的提示 */
	private String commentState;
	private String favouriteState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 12dp in pixels, e.g. 24px at density 2.0.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = createTitledPage("我的评论/收藏");

		LinearLayout tabs = new LinearLayout(this);
		commentTab = new Button(this);
		commentTab.setText("我的评论");
		favouriteTab = new Button(this);
		favouriteTab.setText("我的收藏");
		replyTab = new Button(this);
		replyTab.setText("回复我的");
		// The tabs appear in the order comment, reply, favourite, each with an equal share of the
		// width.
		tabs.addView(commentTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(replyTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(favouriteTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(tabs, matchWrap());
		commentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments(false);
			}
		});
		replyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments(true);
			}
		});
		favouriteTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});

		state = new TextView(this);
		state.setGravity(Gravity.CENTER);
		state.setPadding(pad, pad, pad, pad);
		// Always reloads the visible page, whether it is showing an error, an empty message or the
		// loading text.
		state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载失败时点一下重试
				if (showFavourite) {
					loadFavourites();
				} else {
					loadComments();
				}
			}
		});
		root.addView(state, matchWrap());

		commentList = new ExpandableListView(this);
		commentList.setGroupIndicator(null);
		commentAdapter = new CommentReplyMeAdapter(this, comments, null);
		commentList.setAdapter(commentAdapter);
		// Returning true consumes the click, so a group opens its news and never expands.
		commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				openComment(groupPosition);
				return true;
			}
		});
		root.addView(commentList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		favouriteList = new ListView(this);
		favouriteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		favouriteList.setAdapter(favouriteAdapter);
		favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A copy is passed so the reader's list is unaffected when favourites changes
				// later.
				NewsContentActivity_to_My.startNewsContentActivity(MyCommentAndFavouriteActivity.this,
						new ArrayList<ReturnNewsDTO>(favourites), position, "我的收藏",
						NewsContentActivity_to_My.FROM_FAV, REQUEST_FAVOURITE);
			}
		});
		root.addView(favouriteList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// showTab runs before the loads so the comment page is visible while both requests run.
		showTab(false);
		loadComments();
		loadFavourites();
	}

	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 评论页换成我的评论或回复我的，重新加载 */
	private void showComments(boolean replies) {
		// A switch between mine and replies clears the old rows at once so they don't show under
		// the other tab while loading; pressing the current tab only shows it again.
		if (replies != showReplies) {
			showReplies = replies;
			comments.clear();
			commentAdapter.notifyDataSetChanged();
			loadComments();
		}
		showTab(false);
	}

	private void showTab(boolean favourite) {
		showFavourite = favourite;
		// The comment tab is black only for my own comments and the reply tab only for replies;
		// the favourite tab greys both.
		commentTab.setTextColor(favourite || showReplies ? Color.GRAY : Color.BLACK);
		replyTab.setTextColor(!favourite && showReplies ? Color.BLACK : Color.GRAY);
		favouriteTab.setTextColor(favourite ? Color.BLACK : Color.GRAY);
		commentList.setVisibility(favourite ? View.GONE : View.VISIBLE);
		favouriteList.setVisibility(favourite ? View.VISIBLE : View.GONE);
		showState();
	}

	private void showState() {
		// null shows the loading text, "" hides the line, and any other value is shown as is.
		String text = showFavourite ? favouriteState : commentState;
		if (text == null) {
			state.setVisibility(View.VISIBLE);
			state.setText("正在加载...");
		} else if (text.length() == 0) {
			state.setVisibility(View.GONE);
		} else {
			state.setVisibility(View.VISIBLE);
			state.setText(text);
		}
	}

	/** 打开评论所在的新闻 */
	private void openComment(int position) {
		// Builds a one-item list with only the id and title, so the reader opens just this news.
		ReturnCommentDTO comment = comments.get(position);
		ReturnNewsDTO news = new ReturnNewsDTO();
		news.setNewsId(comment.getNewsId());
		news.setTitle(comment.getNewsTitle());
		List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
		list.add(news);
		NewsContentActivity_to_My.startNewsContentActivity(this, list, 0, "我的评论", FROM_MY_COMMENT,
				REQUEST_COMMENT);
	}

	private String request(String url) throws JHException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		// The same body is used for all three lists; only the url differs.
		body.put("userId", ContextDTO.getUserId());
		body.put("appId", AppSystem.getInstance().getAppId());
		body.put("pageIndex", 1);
		body.put("pageSize", PAGE_SIZE);
		try {
			return ContextDTO.getWebClient().request(url, GsonUtil.format(body));
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	private void loadComments() {
		commentState = null;
		showState();
		// Captured so that the result can be checked against the tab shown when it returns.
		final boolean replies = showReplies;
		excuteTask(new BaseTask() {
			private List<ReturnCommentDTO> result;

			@Override
			public void doTask() throws JHException {
				result = GsonUtil.parseList(request(replies ? HttpUtil.URL_QUERY_REPLYMY_COMMENTS
						: HttpUtil.URL_QUERY_MYAPP_COMMENTS), ReturnCommentDTO.class);
			}

			@Override
			public void success() {
				// The tab was switched while loading, so this result belongs to the other list and
				// is dropped.
				if (replies != showReplies) {
					return;
				}
				comments.clear();
				if (result != null) {
					for (ReturnCommentDTO comment : result) {
						// Null entries in the parsed list are skipped.
						if (comment != null) {
							comments.add(comment);
						}
					}
				}
				commentAdapter.notifyDataSetChanged();
				commentState = comments.isEmpty() ? (replies ? "还没有人回复" : "还没有发表过评论") : "";
				showState();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				commentState = "加载失败，点击重试";
				showState();
			}
		});
	}

	private void loadFavourites() {
		favouriteState = null;
		showState();
		excuteTask(new BaseTask() {
			private List<ReturnNewsDTO> result;

			@Override
			public void doTask() throws JHException {
				result = GsonUtil.parseList(request(HttpUtil.URL_QUERY_MY_FAVOURITES), ReturnNewsDTO.class);
			}

			@Override
			public void success() {
				favourites.clear();
				if (result != null) {
					for (ReturnNewsDTO news : result) {
						if (news != null) {
							favourites.add(news);
						}
					}
				}
				showFavourites();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				favouriteState = "加载失败，点击重试";
				showState();
			}
		});
	}

	private void showFavourites() {
		favouriteAdapter.clear();
		for (ReturnNewsDTO news : favourites) {
			favouriteAdapter.add(news.getTitle() == null ? "" : news.getTitle());
		}
		favouriteAdapter.notifyDataSetChanged();
		// "" hides the state line once there is at least one favourite.
		favouriteState = favourites.isEmpty() ? "还没有收藏的新闻" : "";
		showState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FAVOURITE) {
			// With the deleted flag set to 1, only that entry is removed locally; any other return
			// reloads the whole list.
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.getIntExtra(NewsContentActivity_to_My.STATE_DELETED, 0) == 1) {
				// 文章已被删除：去掉这一条
				String newsId = data.getStringExtra("newsID");
				// Only the first match is removed; a null id removes nothing.
				for (int i = 0; i < favourites.size(); i++) {
					if (newsId != null && newsId.equals(favourites.get(i).getNewsId())) {
						favourites.remove(i);
						break;
					}
				}
				showFavourites();
			} else {
				// 阅读时可能取消了收藏
				loadFavourites();
			}
		} else if (requestCode == REQUEST_COMMENT) {
			// Comments are reloaded every time the reader opened from a comment returns.
			loadComments();
		}
	}
}
