/*
 * Stand-in for the sign-in screen (sign-in service, not rebuilt here): an account and a password
 * field; a non-empty pair signs in through the ILoginService stand-in and answers result 2000, an
 * empty field toasts and the screen stays.
 */
package com.jh.common.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.news.R;

public class LoginActivity extends Activity {
	public static final int RESULT_LOGIN = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText account = (EditText) findViewById(R.id.et_account);
		final EditText password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = account.getText().toString().trim();
				String secret = password.getText().toString();
				if (name.length() == 0 || secret.length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.login_input_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				ILoginService.getIntance().login(LoginActivity.this, name, secret);
				setResult(RESULT_LOGIN);
				finish();
			}
		});
	}
}
