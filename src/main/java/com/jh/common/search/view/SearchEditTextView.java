package com.jh.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.more.activity.SearchEditTextActivity;

/**
 * 搜索框：输入框和搜索按钮；点搜索或输入法的搜索键时把输入的文字交给回调
 */
public class SearchEditTextView extends LinearLayout {
	private EditText editText;
	private treatResultCallBack callBack;

	public interface treatResultCallBack {
		void treatResult(String textContent);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Width 0 with weight 1 gives the input all the width the button leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button search = new Button(context);
		search.setText("搜索");
		addView(search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action submits, not only IME search, and returning true consumes
				// it.
				submit();
				return true;
			}
		});
	}

	/** 语音搜索的结果由activity填入输入框；hint为输入框的提示文字 */
	public void setSearchEditActivity(SearchEditTextActivity activity, String hint, treatResultCallBack callBack) {
		activity.setEditText(editText);
		editText.setHint(hint);
		this.callBack = callBack;
	}

	private void submit() {
		if (callBack != null) {
			// The text is trimmed and may be empty. Nothing happens until a callback is set.
			callBack.treatResult(editText.getText().toString().trim());
		}
	}
}
