/*
 * Sign-in screen: it checks that both fields are filled, calls UniLogin.login directly in the
 * click handler and closes with RESULT_OK when the call returns true.
 */
package com.calterio.voiceguide.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;

/**
 * 登录: signs in with name and password and finishes with RESULT_OK on success.
 */
public class AccountActivity extends VoiceGuideBaseActivity implements View.OnClickListener {

	private EditText mNameEt;
	private EditText mPasswordEt;
	private View mLoginBtn;
	private View mBackBtn;

	/**
	 * The trigger model travels under click_trigger_model, the same key that the other screens'
	 * open methods use.
	 */
	public static void open(Context context, ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra("click_trigger_model", preTriggerModel);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		mNameEt = (EditText) findViewById(R.id.account_name_et);
		mPasswordEt = (EditText) findViewById(R.id.account_password_et);
		mLoginBtn = findViewById(R.id.account_login_btn);
		mLoginBtn.setOnClickListener(this);
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		// Built after the views are bound; it links this screen's event to preTriggerModel.
		trigger = new ClickTriggerModel(AccountActivity.class.getName(), "登录", null, null, preTriggerModel);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mLoginBtn) {
			// The name is trimmed but the password is not, so spaces in a password are kept, while
			// a name of only spaces counts as empty.
			String uname = mNameEt.getText().toString().trim();
			String password = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (UniLogin.login(uname, password)) {
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				// open starts this screen with startActivity, so RESULT_OK reaches only a caller
				// that used startActivityForResult; the resume callback in VoiceGuideApplication
				// still refreshes Config._isLogin when the previous screen comes back.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
