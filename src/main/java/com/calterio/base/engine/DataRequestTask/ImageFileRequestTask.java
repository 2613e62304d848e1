/*
 * Loads a bitmap from a local file in two BitmapFactory passes: the first reads only the bounds,
 * the second decodes at the power-of-two sample size chosen by sampleSize. decode does the same
 * for a byte array and is shared with HttpImageRequestTask. deal ends with canceled, with complete
 * when a bitmap was produced, or with an exception otherwise.
 */
package com.calterio.base.engine.DataRequestTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes the image file at getUrl(), down-sampled so that its longer side is at most maxSize.
 * A missing or undecodable file is reported as an exception.
 */
public class ImageFileRequestTask extends DataRequestTask {

    private final int mMaxSize;
    private boolean mLocal;
    private int mOption;
    private Bitmap mBitmap;

    public ImageFileRequestTask(int maxSize) {
        this(maxSize, false);
    }

    /**
     * local is true for tasks made by WebImage.makeLocalImageTask(url, size, option).
     */
    public ImageFileRequestTask(int maxSize, boolean local) {
        mMaxSize = maxSize;
        mLocal = local;
    }

    public void setOption(int option) {
        mOption = option;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void deal() {
        mTaskException = null;
        if (!isCanceled()) {
            String path = getUrl();
            // A null path, a directory or a missing file skips decoding and leaves mBitmap null,
            // so the exception branch below is taken.
            if (path != null && new File(path).isFile()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This pass fills outWidth and outHeight without allocating pixels, which is what
                // sampleSize needs.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                opts.inSampleSize = sampleSize(opts, mMaxSize);
                opts.inJustDecodeBounds = false;
                mBitmap = BitmapFactory.decodeFile(path, opts);
            }
        }
        // The flag is checked again after decoding, so a cancel during decode discards the result
        // and reports canceled.
        if (isCanceled()) {
            mTaskListener.onRequestCanceled(this);
        } else if (mBitmap != null) {
            mTaskListener.onRequestComplete(this);
        } else {
            mTaskException = new DataRequestTaskException("can not decode image " + getUrl());
            mTaskListener.onRequestException(this);
        }
    }

    static Bitmap decode(byte[] data, int maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, maxSize);
        opts.inJustDecodeBounds = false;
        // Returns null when the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * The power of two that brings the longer side down to maxSize or below (1 when maxSize <= 0).
     */
    static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        // For example, a 4000x3000 image with maxSize 1000: 4000/1 and 4000/2 are above 1000,
        // 4000/4 is not, so the sample is 4 and the result is about 1000x750.
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        if (maxSize > 0) {
            while (longer / sample > maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }
}
