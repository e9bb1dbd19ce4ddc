package com.jh.news.com.activity;

import android.content.Intent;
import android.text.Selection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.net.NetStatus;

/**
 * 新闻客户端界面的基类：打开界面、提示、网络检查和任务执行
 */
public class BaseActivity extends com.jh.app.util.BaseActivity {
	/** onPause之后为true，onResume之后为false */
	protected boolean isPaused;
	/**
	 * Null until setMaxThread is called. Until then, getExcutor returns the parent's executor.
	 */
	private ConcurrenceExcutor excutor;

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	/** 打开cls界面 */
	public void show(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showToastShort(String text) {
		BaseToast.getInstance(this, text).show();
	}

	public void showToast(String text) {
		showToastShort(text);
	}

	public void showToastLong(String text) {
		BaseToast toast = BaseToast.getInstance(this, text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 网络是否可用；不可用且showToast为true时提示网络连接失败
	 */
	public boolean checkNewWork(boolean showToast) {
		boolean hasNet = NetStatus.hasNet(this);
		if (!hasNet && showToast) {
			showToastShort("网络连接失败，请检查网络");
		}
		return hasNet;
	}

	/** 光标移到输入框文字的末尾 */
	public void setEditTextCursorLocation(EditText editText) {
		// length() is the text length, so the cursor lands after the last character.
		Selection.setSelection(editText.getText(), editText.length());
	}

	/** 本界面的任务改由一个最多threads个线程的执行器执行 */
	public void setMaxThread(int threads) {
		// Each call replaces the executor for tasks started afterwards.
		excutor = new ConcurrenceExcutor(threads);
	}

	/** 同一任务已在排队或运行时不再执行 */
	public void executeTaskIfNotExist(BaseTask task) {
		executeExclude(task);
	}

	@Override
	protected ConcurrenceExcutor getExcutor() {
		return excutor != null ? excutor : super.getExcutor();
	}

	/** 竖排的页面，第一行是返回按钮和标题；其余内容加在返回的布局里 */
	protected LinearLayout createTitledPage(String titleText) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(back);
		TextView title = new TextView(this);
		title.setText(titleText);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		// Zero width with weight 1 gives the title the space beside the back button, so it is
		// centered in that space, not across the whole bar.
		titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/** 竖排、四边留白的页面，第一行是标题；其余内容加在返回的布局里 */
	protected LinearLayout createPaddedPage(String titleText, int padding) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// padding is in pixels.
		root.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText(titleText);
		// setTextSize(float) also uses sp, so both page builders use 18sp titles.
		title.setTextSize(18);
		root.addView(title);
		return root;
	}
}
