/*
 * Opens a GIF file from disk as a GifDrawable on the worker thread. The cancel flag is checked
 * only once, before opening, so a cancel that arrives later still lets the decode finish and
 * report completion. An open failure is reported as an exception carrying the IOException text.
 */
package com.calterio.base.engine.DataRequestTask;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Opens the GIF file at getUrl() (the ImageCache file of the image URL).
 */
public class GifFileRequestTask extends DataRequestTask {

    private GifDrawable mGifDrawable;

    public GifFileRequestTask() {
    }

    public GifDrawable getGifDrawable() {
        return mGifDrawable;
    }

    @Override
    public void deal() {
        mTaskException = null;
        if (isCanceled()) {
            mTaskListener.onRequestCanceled(this);
            return;
        }
        try {
            mGifDrawable = new GifDrawable(getUrl());
            mTaskListener.onRequestComplete(this);
        } catch (IOException e) {
            mTaskException = new DataRequestTaskException(String.valueOf(e));
            mTaskListener.onRequestException(this);
        }
    }
}
