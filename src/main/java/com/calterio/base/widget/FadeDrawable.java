/*
 * Draws a placeholder bitmap and, once a real bitmap is set, cross-fades from the placeholder to
 * it inside a WebImageView. The setters store the bitmaps and build their drawing matrices through
 * configDefaultBounds and configBounds. Those matrices are rebuilt again on bounds changes, on
 * becoming visible and on scale type updates. When fading, setBitmap posts a handler message that
 * lowers the placeholder paint alpha and raises the bitmap paint alpha by one step, then
 * invalidates. While the bitmap alpha stays below 255, draw reports progress and queues the next
 * step; at full alpha it drops the placeholder and reports completion.
 */
package com.calterio.base.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.utils.MfwLog;

public class FadeDrawable extends Drawable {

    /**
     * With this step the bitmap alpha goes 0, 30, ..., 240, then is clamped to 255, so nine
     * handler messages complete a fade; the placeholder falls from 255 to 15 and is clamped to 0
     * at the same ninth step.
     */
    private static final int ALPHA_STEP = 30;
    /**
     * Delay in milliseconds between a draw that finds the bitmap still translucent and the next
     * fade step.
     */
    private static final int DRAW_INTERVAL = 5;
    private Paint dPaint = new Paint(); // Paint for draw defaultBitmap
    private Paint paint = new Paint(); // Paint for draw bitmap
	private Bitmap defaultBitmap; // defaultBitmap
    /**
     * Only D_CENTER builds defaultMaxtrix; any other value leaves it null, so draw stretches dRect
     * over the bounds.
     */
    private int defaultBitmapScaleType = WebImageView.D_FIT_XY; // 1 stretches the default bitmap to the bounds, 2 fits it inside and centers it
	/**
	 * Null means draw stretches rect over the whole bounds instead of using a matrix.
	 */
	private Matrix mMatrix; // scale matrix
    private Matrix defaultMaxtrix; // default bitmap matrix
	private Bitmap bitmap; // current Bitmap
	private Rect dRect; // Rect for draw defaultBitmap
	private Rect rect; // Rect for draw bitmap
	private Rect bounds;
	private boolean needFade;
	private int alpha;
	private int dAlpha;
    private WebImageView.OnDrawBitmapListener onDrawBitmapListener;
    private WebImageView webImageView;
    private ScaleType scaleType;
    /**
     * Each message performs exactly one fade step; the following step is queued from draw, so the
     * fade advances only as frames are drawn.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int da = dPaint.getAlpha();
            da -= ALPHA_STEP;
            if (da < 0) {
                da = 0;
            }
            dPaint.setAlpha(da);

            int a = paint.getAlpha();
            a += ALPHA_STEP;
            if (a > 255) {
                a = 255;
            }
            paint.setAlpha(a);

            invalidateSelf();
        }
    };

	public FadeDrawable(WebImageView webImageView, boolean needFade) {
		super();
		this.needFade = needFade;
		this.webImageView = webImageView;
		init();
	}

    public void setOnDrawBitmapListener(WebImageView.OnDrawBitmapListener onDrawBitmapListener) {
        this.onDrawBitmapListener = onDrawBitmapListener;
    }

	/**
	 * Set defaultBitmap to the FadeDrawable. This method will call invalidateSelf and make it
	 * redraw.
	 * 
	 * @param defaultBitmap if the param is null, means you want to clear the original bitmap
	 */
	public void setDefaultBitmap(Bitmap defaultBitmap) {
        // Setting a placeholder discards any shown bitmap, and the placeholder alpha is restored
        // because a fade or a non-fading setBitmap may have left it at 0.
        this.defaultBitmap = defaultBitmap;
        if (bitmap != null) {
            bitmap = null;
        }
		dPaint.setAlpha(255);
		if (defaultBitmap != null) {
			configDefaultBounds();
			// Source rect for the stretched draw path, covering the whole placeholder.
			dRect = new Rect(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
		}
		invalidateSelf();
	}

    /**
     * Unlike setScaleType, this rebuilds both matrices at once so the new type shows on the next
     * frame.
     */
    public void updateScaleType(ImageView.ScaleType type) {
        this.scaleType = type;
        configDefaultBounds();
        configBounds();
        invalidateSelf();
    }
	
	/**
	 * Set bitmap to the FadeDrawable. This method will call invalidateSelf and make it
	 * redraw.
	 * 
	 * @param bitmap the bitmap to show; null only triggers a redraw
	 */
	public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
		// A null bitmap keeps the previous mMatrix and rect; only the redraw happens.
		if (bitmap != null) {
			configBounds();
            if (onDrawBitmapListener != null) {
                onDrawBitmapListener.onDrawStart(webImageView);
            }
			// The matrix is rebuilt first so the listener and the first frame see geometry for the
			// new bitmap.
			rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			if (needFade) {
				// Starting from 0, the first message runs right away and brings the bitmap to
				// alpha 30.
				paint.setAlpha(0);
                handler.sendEmptyMessage(0);
			} else {
				// Without fading, the first draw sees alpha 255 and so drops the placeholder and
				// reports completion right away.
				dPaint.setAlpha(0);
				paint.setAlpha(255);
				invalidateSelf();
			}
		} else {
            invalidateSelf();
        }
	}
	
	private void init() {
		dPaint.setAntiAlias(true);
		dPaint.setAlpha(255);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setAlpha(0);
	}

	@Override
	public void draw(Canvas canvas) {
		// The placeholder is painted first so the bitmap is composited over it during the fade.
		if (defaultBitmap != null) {
            if (defaultMaxtrix != null) {
                canvas.drawBitmap(defaultBitmap, defaultMaxtrix, dPaint);
            } else {
                canvas.drawBitmap(defaultBitmap, dRect, getBounds(), dPaint);
            }
		}
        if (bitmap != null) {
            if (mMatrix != null) {
                canvas.drawBitmap(bitmap, mMatrix, paint);
            } else {
                canvas.drawBitmap(bitmap, rect, getBounds(), paint);
            }
            // Each frame drawn below full alpha queues another step, whose invalidateSelf leads to
            // the next draw, so the loop ends only at 255.
            int a = paint.getAlpha();
            if (a < 255) {
                if (onDrawBitmapListener != null) {
                    onDrawBitmapListener.onDraw(webImageView, a);
                }
                handler.sendEmptyMessageDelayed(0, DRAW_INTERVAL);
            } else {
                // Once the bitmap is opaque the placeholder is released; later draws keep taking
                // this branch and call onDrawComplete each time.
                defaultBitmap = null;
                if(onDrawBitmapListener != null) {
                    onDrawBitmapListener.onDrawComplete(webImageView);
                }
            }
        }
    }

    /**
     * Example: bounds 200x100 with a 400x100 placeholder give xScale 0.5 and yScale 1, so scale
     * 0.5 and dy = (100 - 50) * 0.5 = 25; a 50x50 placeholder gives scale 2, which is not applied,
     * so it is centered at dx 75, dy 25.
     */
    private void configDefaultBounds() {
        if (defaultBitmapScaleType == WebImageView.D_CENTER) {
            int dWidth = getBounds().width();
            int dHeight = getBounds().height();

            int bWidth = defaultBitmap != null ? defaultBitmap.getWidth() : 0;
            int bHeight = defaultBitmap != null ? defaultBitmap.getHeight() : 0;

            if (bHeight > 0 && bWidth > 0) {
                float xScale = ((float) dWidth) / bWidth;
                float yScale = ((float) dHeight) / bHeight;

                boolean baseX = xScale < yScale;
                float scale = baseX ? xScale : yScale;
                float dx = 0;
                float dy = 0;

                defaultMaxtrix = new Matrix();
                if (scale < 1) {
                    defaultMaxtrix.setScale(scale, scale);
                    if (baseX) {
                        dy = (dHeight - bHeight * scale) * 0.5f;
                    } else {
                        dx = (dWidth - bWidth * scale) * 0.5f;

                    }
                } else {
                    dx = (dWidth - bWidth) * 0.5f;
                    dy = (dHeight - bHeight) * 0.5f;
                }

                // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
                defaultMaxtrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            } else {
                defaultMaxtrix = null;
            }
        } else {
            defaultMaxtrix = null;
        }
    }
	
	/**
	 * WRAP_CONTENT sides are resized to the bitmap and written back into the layout params before
	 * a relayout; MATCH_PARENT keeps the current bounds; fixed sizes use the size minus padding.
	 * setBounds here re-enters onBoundsChange when the bounds differ, and because the WRAP_CONTENT
	 * sizes were rewritten, that nested pass takes the fixed-size branch.
	 */
	private void configBounds() {
		int dWidth = getBounds().width();
		int dHeight = getBounds().height();
		
		int bWidth = bitmap != null? bitmap.getWidth() : 0;
		int bHeight = bitmap != null? bitmap.getHeight() : 0;
		
		if (bHeight <= 0 || bWidth <= 0) {
			mMatrix = null;
        } else {

            ViewGroup.LayoutParams lp = webImageView.getLayoutParams();
            if (lp != null) {
                if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
                        || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        dWidth = bWidth;
                        lp.width = bWidth;
                    }
                    if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        dHeight = bHeight;
                        lp.height = bHeight;
                    }
                    setBounds(0, 0, dWidth, dHeight);
                    webImageView.requestLayout();

                } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                        || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                } else {
                    dWidth =
                            lp.width - webImageView.getPaddingLeft() - webImageView.getPaddingRight();
                    dHeight =
                            lp.height - webImageView.getPaddingTop()
                                    - webImageView.getPaddingBottom();
                    // The view draws its drawable inside the padding already, so the bounds start
                    // at 0 and take the content size.
                    setBounds(0, 0, dWidth, dHeight);

                }
            }
            if (MfwCommon.DEBUG)
                MfwLog.d("FadeDrawable", "configBounds " + "bWidth = " + bWidth + ";bHeight="
                        + bHeight + ";dWidth=" + dWidth + ";dHeight=" + dHeight + "; ");

            if (scaleType == ScaleType.FIT_XY) {
                mMatrix = null;
            } else if (scaleType == ScaleType.CENTER_CROP) {
                mMatrix = new Matrix();

                float scale;
                float dx = 0;
                float dy = 0;

                // Aspect ratios are compared by cross-multiplying; a 400x200 bitmap in 100x100
                // bounds gives 40000 > 20000, so scale = 100 / 200 = 0.5, the width becomes 200
                // and dx = (100 - 200) * 0.5 = -50, trimming 50 pixels from each side.
                if (bWidth * dHeight > dWidth * bHeight) {
                    scale = (float) dHeight / (float) bHeight;
                    dx = (dWidth - bWidth * scale) * 0.5f;
                } else {
                    scale = (float) dWidth / (float) bWidth;
                    dy = (dHeight - bHeight * scale) * 0.5f;
                }

                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            } else {

                // The smaller ratio fits the whole bitmap inside the bounds, and the leftover
                // space on the other axis is split evenly.
                float xScale = ((float) dWidth) / bWidth;
                float yScale = ((float) dHeight) / bHeight;

                boolean baseX = xScale < yScale;
                float scale = baseX ? xScale : yScale;
                float dx = 0;
                float dy = 0;

                mMatrix = new Matrix();

                // FIT_CENTER applies the fit scale even above 1. Other types only shrink, so a
                // bitmap smaller than the bounds is centered at its natural size.
                if (scale < 1 || scaleType == ScaleType.FIT_CENTER) {
                    mMatrix.setScale(scale, scale);
                    if (baseX) {
                        dy = (dHeight - bHeight * scale) * 0.5f;
                    } else {
                        dx = (dWidth - bWidth * scale) * 0.5f;
                    }
                } else {
                    dx = (dWidth - bWidth) * 0.5f;
                    dy = (dHeight - bHeight) * 0.5f;
                }

                mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            }
        }
	}
	
	/**
	 * Alpha is driven only by the two fade paints, so an alpha requested from outside has no
	 * effect.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		configDefaultBounds();
		configBounds();
		invalidateSelf();
	}
	
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		// Hiding changes nothing; becoming visible rebuilds both matrices, and true is returned in
		// both cases.
		if(visible == true) {
			configDefaultBounds();
			configBounds();
			invalidateSelf();
		}
		return true;
	}
	
	/**
	 * Only stores the type; the matrix is rebuilt on the next bounds change, visibility change or
	 * bitmap set.
	 */
	public void setScaleType(ScaleType scaleType) {
    	this.scaleType = scaleType;
    }

    public void setDefaultBitmapScaleType(int defaultBitmapScaleType) {
        this.defaultBitmapScaleType = defaultBitmapScaleType;
    }

    public void setNeedFade(boolean needFade) {
        this.needFade = needFade;
    }

	/**
	 * @return the bitmap, or the default bitmap if no bitmap is set; null if neither is set
	 */
	public Bitmap getBitmap() {
		return bitmap != null ? bitmap : defaultBitmap;
	}
}
