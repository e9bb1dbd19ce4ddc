package com.jh.app.util;

import com.jh.fragment.JHFragmentActivity;

/**
 * 框架Activity基类，对话框、采集与退出由JHFragmentActivity提供
 */
public class BaseActivity extends JHFragmentActivity {
}
