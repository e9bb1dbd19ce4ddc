package com.jh.news.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 举报新闻：extra "NewsID"、"NewsTitle"；选一个原因、可写说明，提交到新闻服务器，成功后关闭
 */
public class NewsReportActivity extends BaseActivity {
	public static final String NEWS_ID = "NewsID";
	public static final String NEWS_TITLE = "NewsTitle";
	/** 举报新闻 */
	static final String URL_REPORT_NEWS = "Pelmedor.AMP.News.SV.AppNews3SV.svc/ReportNews";
	/**
	 * The last entry is the fallback when no valid reason is checked.
	 */
	private static final String[] REASONS = { "色情低俗", "虚假谣言", "广告推销", "其他" };

	private String newsId;
	private String newsTitle;
	private RadioGroup reasons;
	private EditText description;
	private Button submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsId = getIntent().getStringExtra(NEWS_ID);
		newsTitle = getIntent().getStringExtra(NEWS_TITLE);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = createTitledPage("举报");

		TextView news = new TextView(this);
		news.setText(newsTitle == null ? "" : newsTitle);
		news.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		news.setPadding(pad, pad, pad, pad);
		root.addView(news, matchWrap());

		reasons = new RadioGroup(this);
		reasons.setPadding(pad, 0, pad, 0);
		for (int i = 0; i < REASONS.length; i++) {
			RadioButton reason = new RadioButton(this);
			// Ids are index + 1, and report() maps them back with checked - 1; e.g. id 2 gives
			// REASONS[1].
			reason.setId(i + 1);
			reason.setText(REASONS[i]);
			reasons.addView(reason);
		}
		// The first reason is checked by default.
		reasons.check(1);
		root.addView(reasons, matchWrap());

		description = new EditText(this);
		description.setHint("补充说明（选填）");
		description.setMinLines(3);
		description.setGravity(Gravity.TOP);
		root.addView(description, matchWrap());

		submit = new Button(this);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
			}
		});
		root.addView(submit, matchWrap());
		setContentView(root);
	}

	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void report() {
		// A missing news id stops before any network call.
		if (TextUtils.isEmpty(newsId)) {
			showToastShort("没有要举报的新闻");
			return;
		}
		// Stops when checkNewWork(true) reports no network.
		if (!checkNewWork(true)) {
			return;
		}
		int checked = reasons.getCheckedRadioButtonId();
		// An out-of-range id, e.g. -1 when nothing is checked, falls back to the last reason.
		final String reason = checked >= 1 && checked <= REASONS.length ? REASONS[checked - 1] : REASONS[REASONS.length - 1];
		final String content = description.getText().toString().trim();
		// Disabled while the request runs so a second tap can't submit again; fail() re-enables
		// it.
		submit.setEnabled(false);
		showLoading("正在提交...");
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("newsId", newsId);
				body.put("newsTitle", newsTitle);
				body.put("userId", ContextDTO.getUserId());
				body.put("appId", AppSystem.getInstance().getAppId());
				body.put("reason", reason);
				body.put("content", content);
				String json;
				try {
					json = ContextDTO.getWebClient().request(HttpUtil.URL_BASE + URL_REPORT_NEWS, GsonUtil.format(body));
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
				ReportAnswer answer = GsonUtil.parseMessage(json, ReportAnswer.class);
				// A null answer or IsSuccess false marks the task as unsuccessful.
				if (answer == null || !answer.IsSuccess) {
					setSuccessFlag(false);
				}
			}

			@Override
			public void success() {
				hideLoading();
				showToastShort("举报成功");
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				hideLoading();
				submit.setEnabled(true);
				showToastShort("举报失败，请重试");
			}
		});
	}

	/**
	 * Only IsSuccess is read from the answer; it stays false when the field is absent.
	 */
	private static class ReportAnswer {
		boolean IsSuccess;
	}
}
