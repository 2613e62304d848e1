package com.calterio.voiceguide.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.uniloginsdk.LoginCommon;
import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.morepage.MoreActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J21: logging in from More. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@After
	public void tearDown() {
		MoreActivityTest.closeMainTab();
	}

	@Test
	public void loggingInFromMoreShowsTheAccountInItsHeader() {
		UniLogin.Logout();
		ActivityController<MoreActivity> moreCtl = MoreActivityTest.startMore();
		MoreActivity more = moreCtl.get();
		more.findViewById(R.id.my_user_info_layout).performClick();
		AccountActivity account = AppTestSupport.follow(more, AccountActivity.class);
		moreCtl.pause().stop();

		((EditText) account.findViewById(R.id.account_name_et)).setText("小明");
		((EditText) account.findViewById(R.id.account_password_et)).setText("secret");
		account.findViewById(R.id.account_login_btn).performClick();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());

		moreCtl.restart().start().resume();
		assertEquals(View.VISIBLE, more.findViewById(R.id.myMfwInfoLayout).getVisibility());
		assertEquals("小明", ((TextView) more.findViewById(R.id.userName)).getText().toString());
		UniLogin.Logout();
	}

	@Test
	public void anEmptyPasswordIsRefusedAndSignsNobodyIn() {
		UniLogin.Logout();
		AppTestSupport.phone();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((EditText) account.findViewById(R.id.account_name_et)).setText("小明");
		account.findViewById(R.id.account_login_btn).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(account.isFinishing());
		assertFalse(LoginCommon.isLogin());
	}
}
