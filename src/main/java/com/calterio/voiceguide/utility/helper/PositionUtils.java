package com.calterio.voiceguide.utility.helper;

import android.view.View;

public class PositionUtils {

	/**
	 * Whether the screen point (rawX, rawY) falls inside the view's on-screen bounds.
	 */
	public static boolean checkPositionInView(View view, float rawX, float rawY) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return rawX >= location[0] && rawX <= location[0] + view.getWidth()
				&& rawY >= location[1] && rawY <= location[1] + view.getHeight();
	}
}
