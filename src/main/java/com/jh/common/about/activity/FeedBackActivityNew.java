package com.jh.common.about.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.service.AboutService;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * 意见反馈：输入内容后提交到服务器
 */
public class FeedBackActivityNew extends BaseActivity {
	private static final int NOTIFY_ID = 11231;
	private EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_feedback_layout);
		content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty.
				send(content.getText().toString().trim());
			}
		});
	}

	private void send(final String description) {
		if (TextUtils.isEmpty(description)) {
			BaseToast.getInstance(this, R.string.feedback_empty).show();
			return;
		}
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
			@Override
			public void prepareTask(Void... params) {
				// Called on the main thread before doTask, so the loading box may be shown here.
				showLoading(getString(R.string.feedback_sending));
			}

			@Override
			public void doTask() throws JHException {
				// Runs on a worker thread. A JHException thrown here makes the task call fail.
				new AboutService().setUserFeed(description);
			}

			@Override
			public void success() {
				hideLoading();
				BaseToast.getInstance(FeedBackActivityNew.this, R.string.feedback_success).show();
				// The screen closes only after the feedback was sent.
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				// super.fail marks the task failed, so success is not called after fail was called
				// in doTask.
				super.fail(errorMessage);
				hideLoading();
				BaseToast.getInstance(FeedBackActivityNew.this, R.string.feedback_fail).show();
			}
		});
	}

	/**
	 * 收到反馈消息时通知，点击后打开反馈界面
	 */
	public static void sendNotifcation(Context context, String id, String type) {
		String text = context.getString(R.string.feedback_new_message);
		// Every notification uses the same NOTIFY_ID.
		NotifyManager.getManager().notifyMessageToActivity(text, context.getApplicationInfo().icon,
				context.getString(R.string.feedback_title), text, new Intent(context, FeedBackActivityNew.class), 0, NOTIFY_ID,
				null);
	}
}
