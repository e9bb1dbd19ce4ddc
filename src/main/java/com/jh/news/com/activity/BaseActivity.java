package com.jh.news.com.activity;

/**
 * 新闻客户端界面的基类
 */
public class BaseActivity extends com.jh.app.util.BaseActivity {
}
