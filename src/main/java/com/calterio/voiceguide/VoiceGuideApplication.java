/*
 * Runs once per process before any screen. It fills the MfwCommon device and app statics, gives
 * the device an id that lasts across launches, keeps Config._isLogin current through an activity
 * lifecycle callback and then starts the click agent. Screens reach the single instance through
 * getInstance() and share the current package and voice archive through its getters and setters.
 */
package com.calterio.voiceguide;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calterio.base.MfwBaseApplication;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.statistics.agent.MfwClickAgent;
import com.calterio.base.utils.ConfigUtility;
import com.calterio.voiceguide.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.data.response.PkgModelItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The application: sets the MfwCommon statics before the first screen and holds the package the
 * user is looking at.
 */
public class VoiceGuideApplication extends MfwBaseApplication {

	public static final boolean DEBUG = MfwCommon.DEBUG;

	private static VoiceGuideApplication mInstance;

	/**
	 * Holds weak references, so a listed activity can still be collected after it is destroyed.
	 */
	private final ArrayList<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

	private VoiceArchive mVoiceArchive;

	private PkgModelItem mCurrentPkgItem;

	public static VoiceGuideApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set right after super.onCreate(); getInstance() returns null before this point.
		mInstance = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		MfwCommon._Density = dm.density;
		MfwCommon._ScreenWidth = dm.widthPixels;
		MfwCommon._ScreenHeight = dm.heightPixels;
		MfwCommon._SysVer = Build.VERSION.RELEASE;
		MfwCommon._AppCode = "voiceguide";
		// The default channel; a channel entry in the manifest meta-data replaces it below.
		MfwCommon._Channel = "official";
		// If the package lookup fails, the version name and code are not set here and the channel
		// stays at the default.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			MfwCommon._AppVerName = info.versionName;
			MfwCommon._AppVerCode = info.versionCode;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Both checks are needed: metaData is null when the manifest declares none, and a
			// missing key would otherwise overwrite the channel with null.
			if (appInfo.metaData != null && appInfo.metaData.getString("UMENG_CHANNEL") != null) {
				MfwCommon._Channel = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The id is generated once, as a random UUID on first launch, and stored through
		// ConfigUtility so that later launches reuse it.
		String openUdid = ConfigUtility.getString("open_udid", "");
		if (TextUtils.isEmpty(openUdid)) {
			openUdid = UUID.randomUUID().toString();
			ConfigUtility.putString("open_udid", openUdid);
		}
		MfwCommon._OpenUuid = openUdid;
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID is preferred; when it is empty or null, the stored UUID is used for DEVICE_ID
		// instead.
		MfwCommon.DEVICE_ID = TextUtils.isEmpty(androidId) ? openUdid : androidId;

		// Reads the login state once at start-up, so Config._isLogin is right before the first
		// screen resumes.
		Config.getLoginState();
		// Refreshes Config._isLogin whenever a screen comes back, e.g. after the login screen.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				Config.getLoginState();
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});

		// Runs last, after every MfwCommon static above has been set.
		MfwClickAgent.onStart(this);
	}

	public void addActivity(Activity activity) {
		mActivities.add(new WeakReference<Activity>(activity));
	}

	public VoiceArchive getmVoiceArchive() {
		return mVoiceArchive;
	}

	public void setmVoiceArchive(VoiceArchive voiceArchive) {
		mVoiceArchive = voiceArchive;
	}

	public PkgModelItem getCurrentPkgItem() {
		return mCurrentPkgItem;
	}

	public void setCurrentPkgItem(PkgModelItem item) {
		mCurrentPkgItem = item;
	}
}
