/*
 * Checks MainTab's update check at start. A newer server version must bring up an upgrade dialog
 * whose confirm button opens the download page with ACTION_VIEW, while the same or an older
 * version must show nothing. Every MainTab is closed through close before the next is built.
 */
package com.calterio.voiceguide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calterio.voiceguide.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ApiServer;

/** J2: the update check MainTab makes at start (the app is 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class MainTabUpdateTest {

	@Test
	public void aNewerVersionShowsTheUpgradeDialogWhoseButtonOpensTheLink() {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
		MainTab main = controller.get();
		// The check is asynchronous, so runUntil waits up to 10 s for the dialog.
		AppTestSupport.runUntil("the upgrade dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增韩语包，修正若干问题。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle(50);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The link opened is the download page on the test server.
		assertEquals(server.getBaseUrl() + "/files/web/index.html", open.getDataString());
		close(controller);
	}

	@Test
	public void theSameOrAnOlderVersionShowsNothing() {
		ApiServer server = AppTestSupport.phone();
		try {
			// "1.0" must count as the same version as the app's 1.0.0, and "0.9" as an older one.
			for (String ver : new String[] {"1.0", "0.9"}) {
				server.setLatestVersion(ver);
				ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
				// the stand-in answers on loopback within milliseconds (the newer case shows its dialog at once)
				long end = System.currentTimeMillis() + 2000;
				AppTestSupport.runUntil("two seconds", 10000,
						() -> ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > end);
				close(controller);
				// Checked after close, so a dialog that appeared during the wait fails the test.
				assertNull("server version " + ver, ShadowAlertDialog.getLatestAlertDialog());
			}
		} finally {
			// The reset undoes setLatestVersion so later tests see the default version.
			server.reset();
		}
	}

	/** Home and the other tabs are app-wide fragments: the next MainTab takes them fresh once this one is gone. */
	private static void close(ActivityController<MainTab> controller) {
		// The MainTab is finished and then walked down to destroy.
		controller.get().finish();
		controller.pause().stop().destroy();
	}
}
