/*
 * Robolectric test that opens the share-account screen from the More page. It checks that binding
 * and unbinding the Sina account flips that account's state text and button label. The Tencent
 * account stays unbound throughout.
 */
package com.calterio.voiceguide.ui.share.sdk;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.morepage.MoreActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J22: binding and unbinding the share accounts. */
@RunWith(RobolectricTestRunner.class)
public class ShareAuthActivityTest {

	@After
	public void tearDown() {
		// MainTab is closed after each test so that the next test's More page starts without
		// leftover tab state.
		MoreActivityTest.closeMainTab();
	}

	@Test
	public void aPlatformBindsAndUnbindsAlone() {
		MoreActivity more = MoreActivityTest.openMore();
		more.findViewById(R.id.more_share_layout).performClick();
		ShareAuthActivity auth = AppTestSupport.follow(more, ShareAuthActivity.class);
		assertEquals("未绑定", text(auth, R.id.share_auth_sina_state_tv));

		auth.findViewById(R.id.share_auth_sina_btn).performClick();
		// Binding completes asynchronously: the toast and the new labels appear only after the
		// looper idles.
		AppTestSupport.idle(100);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已绑定", text(auth, R.id.share_auth_sina_state_tv));
		assertEquals("解除绑定", text(auth, R.id.share_auth_sina_btn));
		assertEquals("未绑定", text(auth, R.id.share_auth_tencent_state_tv));

		// The second click on the same button unbinds, and its labels change at once without
		// idling.
		auth.findViewById(R.id.share_auth_sina_btn).performClick();
		assertEquals("未绑定", text(auth, R.id.share_auth_sina_state_tv));
		assertEquals("绑定", text(auth, R.id.share_auth_sina_btn));
	}

	private static String text(ShareAuthActivity auth, int id) {
		return ((TextView) auth.findViewById(id)).getText().toString();
	}
}
