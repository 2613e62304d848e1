// Stand-in for iFlytek's com.iflytek.cloud.SpeechUtility (vendor SDK, not fetchable): nothing to set up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	/**
	 * Ignores params, which iFlytek's SDK reads its appid from.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
