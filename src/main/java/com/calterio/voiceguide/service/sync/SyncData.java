/*
 * Refreshes the local package catalogue. sync polls a sync state kept in SharedPreferences. When
 * that state is not marked ongoing and the network is usable, it downloads the package lists of
 * types 0, 1 and 2, writes them into the "pkg" table and the star ratings into the "pkg_star"
 * preferences. It then broadcasts intents to RECEIVER_INTENT_NAME that lock and unlock the screen,
 * show toasts, and tell receivers to reload each type and the commend data. startSync runs one
 * such pass on the caller's thread or a new thread, guarded by the syncing flag, and stop() ends
 * the polling loop at its next check.
 */
package com.calterio.voiceguide.service.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.data.request.GetPackage;
import com.calterio.voiceguide.data.response.PkgList;
import com.calterio.voiceguide.db.DBAdapter;
import com.calterio.voiceguide.service.api.ServiceImp;
import com.calterio.voiceguide.utility.helper.NetStatusHelper;
import com.calterio.voiceguide.utility.net.HttpHandler;

import java.util.ArrayList;

public final class SyncData {
	
	/**
	 * Values stored under PRE_SYNC_STATE; a stored STATE_ONGONING keeps sync waiting.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_ONGONING = 1;
	
	private static final String PRE_SYNC_STATE = "state";
	private static final String PRE_SLEEP_TIME = "sleepTime";
	
	private static final long DEFAULT_SLEEP_DURATION = 60 * 1000;
	private static final long DEFAULT_CHECKSTATE_DURATION = 1000;
	
	private boolean isStop = false;
	
	private boolean startInThread;
	private boolean syncing = false;
	
	private long sleepTime = DEFAULT_SLEEP_DURATION;
	
	private int currentState;
	
	private SharedPreferences preference;
	private ServiceImp serviceApi;
	private Context context;
	
	public static final String RECEIVER_INTENT_NAME = "com.calterio.voiceguide.service.sync.SyncData";
	public static final String SYN_INTENT_KEY_PACKAGE_TYPE = "type";
	public static final String SYN_INTENT_KEY_MSG = "message";
	public static final String SYN_INTENT_KEY_COMMEND_UPDATE = "commend";
	public static final String SYN_INTENT_KEY_TOASTMSG = "toast";
	public static final String SYN_INTENT_KEY_SCREEN = "screen";
	
	private String deviceId;
	
	public SyncData(Context context, String preferenceName, String deviceId) {
		this.context = context;
		this.preference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.serviceApi = ServiceImp.getInstance();
		this.deviceId = deviceId;
	}
	
	/**
	 * True once anything has been written to this preference file, for example after the first
	 * saveState.
	 */
	public boolean hasPreference() {
		return preference.getAll().size() > 0;
	}
	
	/**
	 * Also writes back the in-memory state, because saveState always stores both keys.
	 */
	public void setSyncDuration(long duration) {
		sleepTime = duration;
		
		saveState();
	}
	
	public void stop() {
		isStop = true;
	}
	
	public void startInThread(boolean inThread) {
		startInThread = inThread;
	}
	
	public void startSync() {
		// syncing blocks a second start on this instance. It is cleared when a pass ends, however
		// it ends, and a new start clears an earlier stop.
		if(!syncing) {
			syncing = true;
			isStop = false;
			
			if(startInThread) {
				Thread thread = new Thread() {
					public void run() {
						sync();
						syncing = false;
					}
				};
				
				thread.start();
			}
			else {
				sync();
				syncing = false;
			}
		}
	}
	
	private void sync() {
		// With Config.isEnableNetwork false the loop never starts and nothing is saved.
		while(!isStop && Config.isEnableNetwork) {
			// Reloading on every turn picks up changes made to the preference file during the
			// wait. This class only ever stores STATE_DONE, so a stored STATE_ONGONING keeps the
			// loop polling once a second until stop() or the Config switch ends it.
			loadState();
			
			waitForWhile(DEFAULT_CHECKSTATE_DURATION);
			// state is on going, check again later
			if(currentState == STATE_ONGONING) {
				continue;
			}
			else if(isStopSync()){
				currentState = STATE_DONE;
				saveState();
				Log.i("SyncData", "sync finish !!!!!!");
				return;
			} else {
				Log.i("Voiceguide", "Start sync data !!!!");
				sendToastMessageIntent("开始同步数据,请稍候....");
				
				sendLockScreenIntent("正在更新语言包列表..");
				
				Log.i("Voiceguide" , "sync newest data!!!!!!");
				// Each type opens and closes its own database connection. syncPackageData swallows
				// a failure in one type, so the later types and the broadcasts still go out.
				syncPackageData(0);
				Log.i("Voiceguide" , "sync inchina data!!!!!!");
				syncPackageData(1);
				Log.i("Voiceguide" , "sync abroad data!!!!!!");
				syncPackageData(2);
				
				sendUnlockScreenIntent();
				
				// Reload broadcasts go out in the order 1, 2, 0 with 500 ms between them, followed
				// by the commend update.
				sendPackageSyncIntent(1);
				waitForWhile(500);
				sendPackageSyncIntent(2);
				waitForWhile(500);
				sendPackageSyncIntent(0);
				waitForWhile(500);
				sendCommendUpdate();
				
				waitForWhile(500);
				// Both checkpoints and the final fall-through end the same way: they store
				// STATE_DONE and send the closing toast. The checkpoints differ only in not
				// clearing syncing here, which startSync does after sync returns.
				if (isStopSync()) {
					currentState = STATE_DONE;
					saveState();
					Log.i("SyncData", "sync finish !!!!!!");
					sendToastMessageIntent("数据同步结束");
					return;
				}
				
				waitForWhile(500);
				if (isStopSync()) {
					currentState = STATE_DONE;
					saveState();
					Log.i("SyncData", "sync finish !!!!!!");
					sendToastMessageIntent("数据同步结束");
					return;
				}
				
				syncing = false;
				currentState = STATE_DONE;
				saveState();
				Log.i("SyncData", "sync finish !!!!!!");
				sendToastMessageIntent("数据同步结束");
				return;
			}
		}
	}
	
	private boolean isStopSync() {
		// Any one of a stop request, the Config switch or a failed NetStatusHelper check counts as
		// stopped.
		return isStop || !Config.isEnableNetwork || !NetStatusHelper.checkNetwork(context);
	}
	
	private void waitForWhile(long waitTime) {
		// An interrupt ends the wait early and is ignored.
		try{Thread.sleep(waitTime);}catch(Exception e){}
	}
	
	/**
	 * Receivers tell these intents apart by their extras: SYN_INTENT_KEY_TOASTMSG set to true
	 * marks a toast whose text is under SYN_INTENT_KEY_MSG.
	 */
	private void sendToastMessageIntent(String msg) {
		Intent i = new Intent(RECEIVER_INTENT_NAME);
		i.putExtra(SYN_INTENT_KEY_TOASTMSG, true);
		i.putExtra(SYN_INTENT_KEY_MSG, msg);
		context.sendBroadcast(i);
	}
	
	private void sendPackageSyncIntent(int type) {
		Intent cIntent = new Intent(RECEIVER_INTENT_NAME);
		cIntent.putExtra(SYN_INTENT_KEY_PACKAGE_TYPE, type);
		context.sendBroadcast(cIntent);
	}
	
	private void sendCommendUpdate() {
		Intent cIntent = new Intent(RECEIVER_INTENT_NAME);
		cIntent.putExtra(SYN_INTENT_KEY_COMMEND_UPDATE, true);
		context.sendBroadcast(cIntent);
	}
	
	/**
	 * SYN_INTENT_KEY_SCREEN is 1 to lock, sent with the message to show, and 0 to unlock in
	 * sendUnlockScreenIntent.
	 */
	private void sendLockScreenIntent(String msg) {
		Intent cIntent = new Intent(RECEIVER_INTENT_NAME);
		cIntent.putExtra(SYN_INTENT_KEY_SCREEN, 1);
		cIntent.putExtra(SYN_INTENT_KEY_MSG, msg);
		context.sendBroadcast(cIntent);
	}
	
	private void sendUnlockScreenIntent() {
		Intent cIntent = new Intent(RECEIVER_INTENT_NAME);
		cIntent.putExtra(SYN_INTENT_KEY_SCREEN, 0);
		context.sendBroadcast(cIntent);
	}
	
	/**
	 * Fetches one package list and upserts it row by row into "pkg". New ids are inserted with
	 * defaults and a downloaded icon, and ids whose stored lasttime is numerically equal are
	 * skipped. The rest get a fresh icon and an update. Any exception, such as a network error or
	 * an unparsable number, abandons this type's remaining packages, and the finally block still
	 * closes the database.
	 */
	private void syncPackageData(int type) {
		DBAdapter db = null;
		try{
			GetPackage reqObj = new GetPackage(deviceId, type);
			PkgList pkgListObj = serviceApi.getPackageList(reqObj);
			ArrayList<PkgList.Package> pkgArray = pkgListObj.getListOfPackage();
			
			db = new DBAdapter();
			db.openDb();
			
			for(PkgList.Package p : pkgArray){
				// stored star info in sharedPreferences
				SharedPreferences sp = context.getSharedPreferences("pkg_star", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(p.getId(), p.getStar());
				editor.commit();
				
				ContentValues values = new ContentValues();
				values.put("uId", p.getId());
				values.put("name", p.getName());
				values.put("cost", p.getFee());
				values.put("type", p.getType());
				values.put("lanId", p.getLangId());
				values.put("download", Long.valueOf(p.getDownload()));
				values.put("lasttime", p.getLasttime());

				// escape quotes of the server-supplied id inside the SQL literal
				String safeId = p.getId() == null ? null : p.getId().replace("'", "''");
				// For id a'b the condition reads uId='a''b'.
				String condition = String.format("%s='%s'", "uId", safeId);
				// A null result is taken to mean the package has no stored row yet.
				String lastTime = db.selectString("pkg", "lasttime", condition);
				
				HttpHandler handler = new HttpHandler(p.getCover());
				byte icon[] = null;
				if(lastTime == null) {
					values.put("isCommend", "0");
					values.put("isInstalled", "0");
					// A fee that parses to zero makes the package available, e.g. "0.00" gives "1"
					// and "1.5" gives "0". A non-numeric fee throws and ends this type's loop.
					values.put("avail", "" + (Double.parseDouble(p.getFee()) == 0.0 ? "1" : "0"));
					icon = handler.executeByteResponse();
					values.put("icon", icon);
					values.put("iconLen", icon.length);
					db.insert("pkg", values);
					continue;
				} else if(Integer.parseInt(p.getLasttime()) == Integer.parseInt(lastTime))
					continue;

				// Reached only when the stored and received lasttime differ as integers ("0042"
				// counts as equal to "42" and is skipped). The icon is downloaded again and the
				// row updated.
				icon = handler.executeByteResponse();
				values.put("icon", icon);
				values.put("iconLen", icon.length);
				db.update("pkg", condition, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (db != null) {
				db.closeDb();
			}
		}
	}
	
	private void saveState() {
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt(PRE_SYNC_STATE, currentState);
		editor.putLong(PRE_SLEEP_TIME, sleepTime);
		
		editor.commit();
	}
	
	/**
	 * Missing keys default to STATE_DONE and 60 seconds, so a fresh preference file lets the first
	 * pass proceed.
	 */
	private void loadState() {
		currentState = preference.getInt(PRE_SYNC_STATE, STATE_DONE);
		sleepTime = preference.getLong(PRE_SLEEP_TIME, DEFAULT_SLEEP_DURATION);
	}
}
