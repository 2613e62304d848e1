// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

import java.io.File;

public class DownloadTask {

    private String mUrl;
    private CollectionItem mItem;
    private File mTargetFile;
    private volatile boolean mCancelled;
    private long mCompletedLength;
    private long mTotalLength;
    long cachedLength;

    public String getUrl() {
        return mUrl;
    }

    public CollectionItem getItem() {
        return mItem;
    }

    public File getTargetFile() {
        return mTargetFile;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public long getCompletedLength() {
        return mCompletedLength;
    }

    public void setCompletedLength(long length) {
        mCompletedLength = length;
    }

    public long getTotalLength() {
        return mTotalLength;
    }

    public void setTotalLength(long length) {
        mTotalLength = length;
    }

    public void restoreCompletedLength(long length) {
        mCompletedLength = length;
    }
}
