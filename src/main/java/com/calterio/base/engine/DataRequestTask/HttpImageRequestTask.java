/*
 * Turns a fetched body into a down-sampled Bitmap through ImageFileRequestTask.decode, caching the
 * raw bytes only when decoding succeeded.
 */
package com.calterio.base.engine.DataRequestTask;

import android.graphics.Bitmap;

import com.calterio.base.utils.ImageCache;

/**
 * Fetches an image by GET, decodes it down-sampled to maxSize and stores the bytes in the
 * ImageCache disk cache under the URL, where the FILEIMAGE tasks look first.
 */
public class HttpImageRequestTask extends HttpRequestTask {

    /**
     * Longest-side bound passed to decode; 0 or less keeps full size.
     */
    private final int mMaxSize;
    private int mOption;
    private Bitmap mBitmap;

    public HttpImageRequestTask(int maxSize) {
        mMaxSize = maxSize;
    }

    public void setOption(int option) {
        mOption = option;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onResponse(byte[] data) {
        // An empty body skips decoding. When decoding fails, mBitmap stays null, nothing is cached
        // and completion is still reported, so callers check getBitmap() for null.
        mBitmap = data.length > 0 ? ImageFileRequestTask.decode(data, mMaxSize) : null;
        if (mBitmap != null) {
            ImageCache.getInstance().putToDisk(getUrl(), data);
        }
    }
}
