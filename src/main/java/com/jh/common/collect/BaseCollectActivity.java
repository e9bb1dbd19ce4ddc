package com.jh.common.collect;

import com.jh.app.util.BaseActivity;

/**
 * 记录界面访问的Activity；访问记录由基类完成
 */
public class BaseCollectActivity extends BaseActivity {
}
