/*
 * Extends WebImageView so every bitmap it receives is drawn through a single custom drawable. That
 * drawable stretches the whole bitmap over its bounds and falls back to the view's default bitmap
 * when none is set.
 */
package com.calterio.voiceguide.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.calterio.base.widget.WebImageView;

public class MyWebImageView extends WebImageView{
	public MyWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyWebImageView(Context context) {
		super(context);		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		final Drawable d = getDrawable();
		// Reusing the current drawable swaps only its bitmap and invalidates it, instead of
		// installing a new drawable for every bitmap.
		if (d instanceof MyWebImageView.WebImageDrawable) {
			((MyWebImageView.WebImageDrawable) d).updata(bm);
		} else {
			setImageDrawable(new MyWebImageView.WebImageDrawable(bm));
		}
	}
	
	class WebImageDrawable extends Drawable {
		public WebImageDrawable(Bitmap bm) {
			mBitmap = bm;
			paint = new Paint();
			paint.setAntiAlias(true);
			invalidateSelf();
		}

		public void updata(Bitmap bm) {
			mBitmap = null;
			mBitmap = bm;
			invalidateSelf();
		}

		private Bitmap mBitmap;

		private Paint paint;

		@Override
		public void draw(Canvas canvas) {
			// fall back to the view's default bitmap when none was set
			if (this.mBitmap != null || (mBitmap = getDefaultBitmap()) != null) {
				final Rect src = new Rect();
				src.left = 0;
				src.top = 0;
				src.right = mBitmap.getWidth();
				src.bottom = mBitmap.getHeight();
				// The source rect covers the full bitmap, so a 200x100 bitmap drawn into 400x400
				// bounds is stretched without keeping its aspect ratio.
				canvas.drawBitmap(mBitmap, src, getBounds(), paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}

	}

}
