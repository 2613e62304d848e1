/*
 * Image view that loads its drawable from a custom src attribute and starts it if it is
 * frame-animated; only the attribute-reading constructors do this.
 */
package com.calterio.voiceguide.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calterio.base.R;

public class MfwImageView extends ImageView {
	public MfwImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MfwImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.image);
		// retry once after a GC if decoding the drawable runs out of memory
		for (int i = 0; i < 2; i++) {
			try { 
				Drawable d = typedArray.getDrawable(R.styleable.image_src);
				// A missing attribute leaves the view empty, and the loop still breaks, since only
				// an out-of-memory error triggers the second try.
				if (d != null) {
					setImageDrawable(d);
					if (d instanceof AnimationDrawable) {
						((AnimationDrawable) d).start();
					}
				}
				break;
			} catch (OutOfMemoryError oom) {
				System.gc();
			}
		}		
		// Recycled after the loop whether or not either attempt succeeded.
		typedArray.recycle();
	}

	public MfwImageView(Context context) {
		super(context);
	};
}
