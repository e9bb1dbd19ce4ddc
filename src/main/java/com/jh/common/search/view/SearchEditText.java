package com.jh.common.search.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jh.app.util.BaseToast;
import com.jh.news.more.activity.SearchEditTextActivity;

/**
 * 可以语音输入的输入框：startSoundSearch打开系统语音识别，识别结果以SEARCH_RESULT请求码回到所在的Activity
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绑定在context（应为Activity）上的语音输入框 */
	public static SearchEditText getInstance(Context context) {
		return new SearchEditText(context);
	}

	/**
	 * 开始语音识别；没有语音识别程序时提示
	 */
	public void startSoundSearch() {
		Context context = getContext();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说话");
		try {
			// A non-Activity context cannot get a result back, so it ends in the same toast as a
			// missing recognizer.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, SearchEditTextActivity.SEARCH_RESULT);
			} else {
				throw new ActivityNotFoundException();
			}
		} catch (ActivityNotFoundException e) {
			BaseToast.getInstance(context, "没有找到语音识别程序").show();
		}
	}
}
