/*
 * WebImageView with rounded corners that makes file, local and HTTP image requests with option -1.
 * setImageBitmap first shows the bitmap and then replaces it with a rounded copy, unless it is a
 * cached default. decodeBitmap rounds the decoded resource before both caching and returning it,
 * so the cached bitmap and the returned one are the same object.
 */
package com.calterio.voiceguide.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.utils.ImageUtils;
import com.calterio.base.widget.WebImageView;

public class MyWebImageView extends WebImageView {

	/**
	 * Passed to every task factory in this class, including the HTTP request overridden below.
	 */
	private int option = -1;
	
	public MyWebImageView(Context context) {
		super(context);
	}
	
	public MyWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			if (bm != null) {
			super.setImageBitmap(bm);
			try {
				if (defaultBitmaps.contains(bm)) {
					super.setImageBitmap(bm);
				} else {
					// If rounding throws, the unrounded bitmap set just above stays in place.
					super.setImageBitmap(ImageUtils.getRoundCornerBitmap(bm,mRadiusPx,mRadiusPx,mRadiusPx,mRadiusPx));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			}
		}
	}
	
	@Override
	protected Bitmap decodeBitmap(int id) {
		Bitmap b = null;
		try {
			// If decoding or rounding throws, b stays null, so nothing is cached and null is
			// returned.
			b = ImageUtils.getRoundCornerBitmap(BitmapFactory.decodeResource(getResources(), id),mRadiusPx,mRadiusPx,mRadiusPx,mRadiusPx);
			defaultBitmaps.put(id, b);
		} catch (Throwable e) {
			if (MfwCommon.DEBUG)
				e.printStackTrace();
		}
		

		return b;
	}
	
    public void requestFileImage(String url) {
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

    @Override
    protected void requestHttpImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            DataRequestTask task = com.calterio.base.widget.WebImage.makeImageHttpTask(url, mMaxSize, option);
            DataRequestEngine.getInstance().requestHttpImage(task, mHandler);
        }
    }
}
