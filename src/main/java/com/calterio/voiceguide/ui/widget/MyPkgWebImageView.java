/*
 * WebImageView that rounds the corners of loaded bitmaps and of default resource images, and makes
 * file and local image requests with option 2. setImageBitmap rounds any bitmap not found in the
 * inherited defaultBitmaps, using mRadiusPx for all four corners. decodeBitmap caches a rounded
 * copy of the decoded resource but returns the unrounded bitmap. Requests go through
 * DataRequestEngine, which reports back to the inherited mHandler.
 */
package com.calterio.voiceguide.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.utils.ImageUtils;
import com.calterio.base.widget.WebImageView;

public class MyPkgWebImageView extends WebImageView{

	/**
	 * Passed as the last argument to each image task created in this class.
	 */
	private int option = 2;
	
	public MyPkgWebImageView(Context context) {
		super(context);
	}
	
	public MyPkgWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
            // The bitmap is first set without rounding, so if rounding throws, for example with
            // OutOfMemoryError, the plain image stays on screen.
            super.setImageBitmap(bm);
            try {
                // Bitmaps already held in defaultBitmaps are shown as they are and are not rounded
                // again.
                if (defaultBitmaps.contains(bm)) {
                    super.setImageBitmap(bm);
                } else {
                    super.setImageBitmap(ImageUtils.getRoundCornerBitmap(bm,mRadiusPx,mRadiusPx,mRadiusPx,mRadiusPx));
                }
            } catch (Throwable e) {
                Log.e("MyWebImageView", " java.lang.OutOfMemoryError"+e.getMessage());
            }
        }
	}
	
	@Override
	protected Bitmap decodeBitmap(int id) {
		Bitmap b = null;
        try {
            b = BitmapFactory.decodeResource(getResources(), id);
            // The cache gets the rounded copy while the caller gets the original b. If decoding or
            // rounding throws, the caller still receives b, which may be null or unrounded.
            defaultBitmaps.put(id, ImageUtils.getRoundCornerBitmap(b,mRadiusPx,mRadiusPx,mRadiusPx,mRadiusPx));
        } catch (Throwable e) {
            if (MfwCommon.DEBUG)
                e.printStackTrace();
        }

		return b;
	}
	
    public void requestFileImage(String url) {
        // A null or empty url sends no request.
        if (!TextUtils.isEmpty(url)) {
            DataRequestTask task = com.calterio.base.widget.WebImage.makeImageFileTask(url, mMaxSize,option);
            DataRequestEngine.getInstance().requestFileImage(task, mHandler);
        }
    }

    protected void requestLocalImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            DataRequestTask task = com.calterio.base.widget.WebImage.makeLocalImageTask(url, mMaxSize,option);
            DataRequestEngine.getInstance().requestFileImage(task, mHandler);
        }
    }
}
