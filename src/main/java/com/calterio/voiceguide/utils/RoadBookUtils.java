/*
 * Reports whether the package com.calterio.roadbook is installed by asking the application's
 * PackageManager for its info; any lookup failure yields false.
 */
package com.calterio.voiceguide.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calterio.voiceguide.VoiceGuideApplication;

public class RoadBookUtils {

	public static boolean isRBAppAvailable() {
		PackageManager pm = VoiceGuideApplication.getInstance()
				.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo("com.calterio.roadbook",
					PackageManager.GET_META_DATA);
			return info != null;
		} catch (Exception e) {
			return false;
		}
	}
}
