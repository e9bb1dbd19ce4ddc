package com.jh.news.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.DensityUtil;

/**
 * 账户管理：当前用户的名字和个性签名，点签名进入修改签名，另可切换账户
 */
public class AccountManageActivity extends BaseActivity {
	private TextView nameView;
	private TextView signView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = DensityUtil.dip2px(this, 12);
		LinearLayout root = createPaddedPage("账户管理", padding);
		nameView = new TextView(this);
		nameView.setTextSize(16);
		nameView.setPadding(0, padding, 0, padding);
		root.addView(nameView);
		signView = new TextView(this);
		signView.setPadding(0, padding, 0, padding);
		signView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning from this screen calls onResume, which shows the new signature.
				startActivity(new Intent(AccountManageActivity.this, SettingSignActivity.class));
			}
		});
		root.addView(signView);
		Button change = new Button(this);
		change.setText("切换账户");
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onResume reloads the user, so a changed account shows on return.
				User.login(AccountManageActivity.this);
			}
		});
		root.addView(change);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume instead of in onCreate, so changes made on other screens appear.
		ReturnUserDTO user = NewsApplication.getUser_2().getReturnUserDTO();
		nameView.setText(user.getUserName());
		// An empty or null signature is shown as 未设置.
		signView.setText("个性签名：" + (TextUtils.isEmpty(user.getPersonalized()) ? "未设置" : user.getPersonalized()));
	}
}
