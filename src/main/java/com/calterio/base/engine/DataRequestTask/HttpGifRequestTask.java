/*
 * Extends the HTTP task to turn a downloaded body into a GifDrawable and keep the bytes in the
 * disk cache for later file-based loads.
 */
package com.calterio.base.engine.DataRequestTask;

import com.calterio.base.utils.ImageCache;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Fetches a GIF by GET, opens it and stores the bytes in the ImageCache disk cache under the URL.
 */
public class HttpGifRequestTask extends HttpRequestTask {

    private GifDrawable mGifDrawable;

    public HttpGifRequestTask() {
    }

    public GifDrawable getGifDrawable() {
        return mGifDrawable;
    }

    @Override
    protected void onResponse(byte[] data) throws IOException {
        // Decoding comes first, so a body that GifDrawable rejects throws an IOException, ends as
        // an exception event and is never cached.
        mGifDrawable = new GifDrawable(data);
        ImageCache.getInstance().putToDisk(getUrl(), data);
    }
}
