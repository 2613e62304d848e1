/*
 * Checks SyncData across a lost network. A startSync made while offline must not stop a later
 * startSync, made once online, from broadcasting the package lists. Success is any broadcast from
 * the application that carries SYN_INTENT_KEY_PACKAGE_TYPE.
 */
package com.calterio.voiceguide.service.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calterio.voiceguide.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The package-list sync that SyncService runs. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

	@Test
	public void aPassEndedByALostNetworkLetsTheNextStartSync() {
		AppTestSupport.phone();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be put back after the offline pass.
		NetworkInfo online = cm.getActiveNetworkInfo();
		SyncData sync = new SyncData(app, "sync_state", "device");
		// A null active network makes the first pass run offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		sync.startSync();

		shadowOf(cm).setActiveNetworkInfo(online);
		sync.startSync();
		boolean listed = false;
		// Scans every broadcast the application has sent; any one carrying the package-type extra
		// counts.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			listed |= i.hasExtra(SyncData.SYN_INTENT_KEY_PACKAGE_TYPE);
		}
		assertTrue("the package lists were synced", listed);
	}
}
