/*
 * Plays two alpha animations back to back on one view: the first resource animation starts at
 * once, and its end listener starts the second, so the view fades through both in order.
 */
package com.calterio.voiceguide.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calterio.voiceguide.R;

final public class AnimHandler {

	public static void startItemAlphaAnim(Context context, final View view) {
		final Animation anim1 = AnimationUtils.loadAnimation(context,
				R.anim.alpha_1);
		final Animation anim2 = AnimationUtils.loadAnimation(context,
				R.anim.alpha_2);

		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the second only here, and not together with the first, keeps it from
				// replacing the first before the first ends.
				view.startAnimation(anim2);
			}
		});
		view.startAnimation(anim1);
	}

}
