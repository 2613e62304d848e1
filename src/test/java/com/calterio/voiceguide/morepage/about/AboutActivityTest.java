/*
 * Opens About from the More screen and checks the version text, the toast from the follow row, and
 * the website row. It reaches More through MoreActivityTest.openMore, which leaves a MainTab open,
 * so tearDown must call closeMainTab.
 */
package com.calterio.voiceguide.morepage.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.morepage.MoreActivityTest;
import com.calterio.voiceguide.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J17: About. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@After
	public void tearDown() {
		MoreActivityTest.closeMainTab();
	}

	@Test
	public void aboutShowsTheVersionFollowsOnWeiboAndOpensTheWebsite() {
		MoreActivity more = MoreActivityTest.openMore();
		more.findViewById(R.id.more_about_layout).performClick();
		// follow returns the About activity that the click started.
		AboutActivity about = AppTestSupport.follow(more, AboutActivity.class);
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());

		about.findViewById(R.id.about_weibo_tv).performClick();
		// Idles for 100 ms before reading the latest toast, because the follow result is not
		// asserted synchronously.
		AppTestSupport.idle(100);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.about_mfw_layout).performClick();
		// The website row is expected to open WebViewActivity, with the site address passed in the
		// "url" extra.
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.travelguide.example/", web.getStringExtra("url"));
	}
}
