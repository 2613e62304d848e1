/*
 * Holds the request description and the results of one engine job. Subclasses implement deal(),
 * which runs on a worker thread, fills the response or other results and reports through
 * mTaskListener. Cancellation is cooperative: cancel() only sets a flag that deal() checks between
 * steps. AsyncDataRequest.request replaces the listener with its own wrapper when it queues the
 * task, so deal() must report through mTaskListener at call time.
 */
package com.calterio.base.engine.DataRequestTask;

import com.calterio.base.model.RequestModel;

/**
 * A unit of work run by the engine on a worker thread. deal() ends with exactly one of
 * onRequestComplete, onRequestException or onRequestCanceled on mTaskListener.
 */
public abstract class DataRequestTask {

    protected DataRequestTaskListener mTaskListener;
    /**
     * The shown subclasses clear this at the start of deal() and set it just before
     * onRequestException.
     */
    protected DataRequestTaskException mTaskException;

    private byte[] mResponse;
    private RequestModel mModel;
    private String mUrl;
    private Object mTag;
    private int mRequestType;
    private String mRequestCategory;
    /**
     * Group number; AsyncDataRequest.cancelTaskByIndex cancels every queued or running task with a
     * matching value.
     */
    private int mIndex;
    private int mPriority;
    /**
     * volatile because cancel() is called from other threads while deal() polls the flag on the
     * worker.
     */
    private volatile boolean mCanceled = false;

    public DataRequestTask() {
    }

    public abstract void deal();

    public byte[] getResponse() {
        return mResponse;
    }

    public void setResponse(byte[] data) {
        mResponse = data;
    }

    public RequestModel getModel() {
        return mModel;
    }

    public void setModel(RequestModel model) {
        mModel = model;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }

    public String getRequestCategory() {
        return mRequestCategory;
    }

    public void setRequestCategory(String requestCategory) {
        mRequestCategory = requestCategory;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public DataRequestTaskListener getTaskListener() {
        return mTaskListener;
    }

    public void setTaskListener(DataRequestTaskListener listener) {
        mTaskListener = listener;
    }

    public boolean canCallBackByCategory() {
        return false;
    }

    /**
     * Asks a running deal() to stop; it then reports onRequestCanceled.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
