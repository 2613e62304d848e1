/*
 * Called from the thread running deal(). A task canceled while still queued is instead reported
 * from the thread that cancels it, and exactly one of complete, exception or canceled ends each
 * run.
 */
package com.calterio.base.engine.DataRequestTask;

/**
 * Events of a task. The two progress calls pass (bytes done, bytes total).
 */
public interface DataRequestTaskListener {

    void onRequestAdded(DataRequestTask task);

    void onRequestComplete(DataRequestTask task);

    void onRequestException(DataRequestTask task);

    void onRequestCanceled(DataRequestTask task);

    void onRequestProgress(DataRequestTask task, int done, int total);

    void onResponseProgress(DataRequestTask task, int done, int total);
}
