package com.jh.news.org;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.DensityUtil;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 机构信息：向服务器查询本应用所属机构的名称和简介并显示
 */
public class GetOrgInfoActivity extends BaseActivity {
	/** 查询应用所属机构信息 */
	private static final String URL_GET_ORG_INFO = HttpUtil.URL_BASE + "/Pelmedor.AMP.News.SV.AppNews3SV.svc/GetOrgInfo";

	private TextView nameView;
	private TextView descriptionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 12 dp, used for the page padding and for the vertical padding of the name.
		int padding = DensityUtil.dip2px(this, 12);
		LinearLayout root = createPaddedPage("机构信息", padding);
		nameView = new TextView(this);
		nameView.setTextSize(16);
		nameView.setPadding(0, padding, 0, padding);
		root.addView(nameView);
		descriptionView = new TextView(this);
		descriptionView.setText("正在加载…");
		root.addView(descriptionView);
		// Wrapped in a ScrollView so a long description can scroll.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);

		excuteTask(new BaseTask() {
			// These fields carry the result from doTask to success.
			private String name;
			private String description;

			@Override
			public void doTask() throws JHException {
				Map<String, Object> body = new HashMap<String, Object>();
				body.put("AppId", AppSystem.getInstance().getAppId());
				String answer = new JHHttpClient().request(URL_GET_ORG_INFO, GsonUtil.format(body));
				try {
					JSONObject json = new JSONObject(answer);
					JSONObject data = json.optJSONObject("Data");
					// IsSuccess false or no Data goes to fail, which shows the failure text and
					// leaves the name empty.
					if (!json.optBoolean("IsSuccess") || data == null) {
						setSuccessFlag(false);
						return;
					}
					// Missing keys become empty strings; an empty description is shown as 暂无简介.
					name = data.optString("OrgName", "");
					description = data.optString("Description", "");
				} catch (Exception e) {
					// A reply that is not JSON is rethrown as JHException.
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				nameView.setText(name);
				descriptionView.setText(TextUtils.isEmpty(description) ? "暂无简介" : description);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				descriptionView.setText("机构信息加载失败");
			}
		});
	}
}
