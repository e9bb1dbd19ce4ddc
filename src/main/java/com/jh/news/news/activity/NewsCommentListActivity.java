package com.jh.news.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 一篇新闻的全部评论：extra "news"，第一页评论，最新的在前
 */
public class NewsCommentListActivity extends BaseActivity {

	public static void startActivityWithName(Context context, ReturnNewsDTO news) {
		Intent intent = new Intent(context, NewsCommentListActivity.class);
		intent.putExtra("news", news);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the "news" extra that startActivityWithName puts in.
		final ReturnNewsDTO news = (ReturnNewsDTO) getIntent().getSerializableExtra("news");
		setTitle(news.getTitle());
		final List<String> rows = new ArrayList<String>();
		final ListView list = new ListView(this);
		setContentView(list);
		// Only page 1 is fetched; rows are built and the adapter set inside the callback, after
		// the comments arrive.
		news.queryRefreshNewsCommentList(this, 1, new Runnable() {
			@Override
			public void run() {
				for (ReturnCommentDTO comment : news.getReturnCommentsDTO().getNewsInfoDTOs()) {
					rows.add(comment.getUserName() + "：" + comment.getContent());
				}
				list.setAdapter(new ArrayAdapter<String>(NewsCommentListActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}
		});
	}
}
