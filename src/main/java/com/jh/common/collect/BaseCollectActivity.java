package com.jh.common.collect;

import android.app.Activity;
import android.os.Bundle;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;

/**
 * 记录界面访问的Activity，并在后台线程执行任务
 */
public class BaseCollectActivity extends Activity {
	private long stopTime = System.currentTimeMillis();
	private CollectUtil collectUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		collectUtil = CollectUtil.newInstanceFromActivity(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		collectUtil.resetRecord(stopTime);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		collectUtil.endRecord();
		super.onDestroy();
	}

	/** doTask在后台线程执行，其余回调在主线程 */
	public void excuteTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().addTask(task);
	}
}
