/*
 * A started service that runs package synchronization. A start intent whose string extra "update"
 * equals "true" launches a SyncData pass on a background thread, and destroying the service asks
 * that pass to stop.
 */
package com.calterio.voiceguide.service.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calterio.voiceguide.Config;

public class SyncService extends Service {
	public static final String COMMAND_INTENT = "com.calterio.voiceguide.service.sync.SyncService";
	public static final String COMMAND = "commend";
	public static final int COMMAND_PAUSE = 0;
	public static final int COMMAND_RESUME = 1;
	
	private SyncData sync;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && "true".equals(intent.getStringExtra("update")))
			startSync();
		return super.onStartCommand(intent, flags, startId);
	}

	private void startSync() {
		// One SyncData is kept for the service's lifetime, so its syncing flag turns away a
		// repeated start while a pass is still running.
		if(sync == null) {
			sync = new SyncData(this, "sync_state", Config.DEVICE_ID);
			sync.startInThread(true);
		}
		
		sync.startSync();
	}
	
	@Override
	public void onDestroy() {
		if(sync != null)
			sync.stop();
		Log.d("SyncService", "start onDestroy~~~");
		super.onDestroy();
	}
}
