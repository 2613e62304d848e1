/*
 * Runs DataRequestTasks in arrival order on a bounded set of daemon threads and tracks which tasks
 * are queued and which are running. request wraps each task's listener in a QueueListener, queues
 * the task and starts a worker when the idle ones cannot cover the queue. Workers move tasks from
 * mQueue to mRunning and call deal() outside the lock. The lists and counters are guarded by the
 * instance monitor, which is also what idle workers wait on. The cancel methods copy the lists
 * under the lock and report from cancelTask outside it.
 */
package com.calterio.base.engine.DataRequest;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskListener;
import com.calterio.base.utils.MfwLog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A FIFO queue of tasks served by up to workerThreads daemon threads, each running deal() of one
 * task at a time. Threads are started as the queue needs them and then wait for more work.
 */
public class AsyncDataRequest {

    private static final String TAG = "AsyncDataRequest";

    private final int mMaxWorkers;
    /**
     * Threads started and not yet exited; request never lets it pass mMaxWorkers.
     */
    private int mWorkers = 0;
    /**
     * Workers currently blocked in wait() on an empty queue.
     */
    private int mIdleWorkers = 0;
    private final LinkedList<DataRequestTask> mQueue = new LinkedList<DataRequestTask>();
    private final ArrayList<DataRequestTask> mRunning = new ArrayList<DataRequestTask>();

    public AsyncDataRequest(int workerThreads) {
        mMaxWorkers = workerThreads;
    }

    public synchronized void request(DataRequestTask task) {
        // The wrapper is set before queuing because a worker may start deal() as soon as the lock
        // is released; the caller's listener becomes its delegate.
        task.setTaskListener(new QueueListener(task.getTaskListener()));
        mQueue.add(task);
        // A thread is added only when the queue holds more tasks than the idle workers can take.
        // For example, with 1 idle worker and this task making 2 queued, 2 > 1, so a thread starts
        // if mWorkers is below mMaxWorkers.
        if (mQueue.size() > mIdleWorkers && mWorkers < mMaxWorkers) {
            mWorkers++;
            Thread worker = new Thread(mWorker, TAG + "-" + mWorkers);
            worker.setDaemon(true);
            worker.start();
        }
        // Wakes one idle worker. If none is waiting, the signal is lost without harm, because a
        // worker checks mQueue under the lock before it waits.
        notify();
    }

    /**
     * The running task whose URL equals url, or null.
     */
    public synchronized DataRequestTask getRunningTask(String url) {
        return find(mRunning, url);
    }

    /**
     * The queued or running task whose URL equals url, or null.
     */
    public synchronized DataRequestTask isInQueue(String url) {
        // Running tasks are searched first, so a URL found in both lists yields the running task.
        DataRequestTask task = find(mRunning, url);
        return task != null ? task : find(mQueue, url);
    }

    /**
     * A queued task leaves the queue and is reported canceled; a running one is asked to stop and
     * reports canceled itself.
     */
    public void cancelTask(DataRequestTask task) {
        boolean removed;
        synchronized (this) {
            removed = mQueue.remove(task);
            // A running task only gets its flag set. Its deal() notices isCanceled() and reports
            // through the QueueListener, which also drops it from mRunning. A task in neither list
            // is left untouched.
            if (!removed && mRunning.contains(task)) {
                task.cancel();
            }
        }
        // A task removed from the queue never reaches deal(), so canceled is reported here,
        // outside the lock, through the QueueListener set in request.
        if (removed) {
            task.cancel();
            task.getTaskListener().onRequestCanceled(task);
        }
    }

    public void cancelTaskByIndex(int index) {
        ArrayList<DataRequestTask> tasks;
        synchronized (this) {
            // The snapshot is needed because cancelTask removes from mQueue, and iterating the
            // live list would fail; tasks that finish between snapshot and cancel fall through
            // cancelTask untouched.
            tasks = new ArrayList<DataRequestTask>(mQueue);
            tasks.addAll(mRunning);
        }
        for (DataRequestTask task : tasks) {
            if (task.getIndex() == index) {
                cancelTask(task);
            }
        }
    }

    public void cancelAllTask() {
        ArrayList<DataRequestTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<DataRequestTask>(mQueue);
            tasks.addAll(mRunning);
        }
        for (DataRequestTask task : tasks) {
            cancelTask(task);
        }
    }

    private static DataRequestTask find(Iterable<DataRequestTask> tasks, String url) {
        // A null url matches nothing, not even a task whose URL is null.
        if (url == null) {
            return null;
        }
        for (DataRequestTask task : tasks) {
            if (url.equals(task.getUrl())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Called by QueueListener on the final event and again by the worker's finally block; the
     * second remove finds nothing.
     */
    private synchronized void finished(DataRequestTask task) {
        mRunning.remove(task);
    }

    /**
     * Takes a task out of the running list before its final event is passed on, so that whoever
     * handles that event no longer finds it through isInQueue or getRunningTask.
     */
    private class QueueListener implements DataRequestTaskListener {
        private final DataRequestTaskListener mListener;

        QueueListener(DataRequestTaskListener listener) {
            mListener = listener;
        }

        @Override
        public void onRequestAdded(DataRequestTask task) {
            mListener.onRequestAdded(task);
        }

        @Override
        public void onRequestComplete(DataRequestTask task) {
            finished(task);
            mListener.onRequestComplete(task);
        }

        @Override
        public void onRequestException(DataRequestTask task) {
            finished(task);
            mListener.onRequestException(task);
        }

        @Override
        public void onRequestCanceled(DataRequestTask task) {
            finished(task);
            mListener.onRequestCanceled(task);
        }

        @Override
        public void onRequestProgress(DataRequestTask task, int done, int total) {
            mListener.onRequestProgress(task, done, total);
        }

        @Override
        public void onResponseProgress(DataRequestTask task, int done, int total) {
            mListener.onResponseProgress(task, done, total);
        }
    }

    private final Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            // Each worker loops for good. It exits only when interrupted while waiting, and it
            // undoes both counters before it does.
            while (true) {
                DataRequestTask task;
                synchronized (AsyncDataRequest.this) {
                    // A while loop, not an if, because a woken worker can find the queue already
                    // emptied by another worker, and wait() can wake spuriously.
                    while (mQueue.isEmpty()) {
                        mIdleWorkers++;
                        try {
                            AsyncDataRequest.this.wait();
                        } catch (InterruptedException e) {
                            mIdleWorkers--;
                            mWorkers--;
                            return;
                        }
                        mIdleWorkers--;
                    }
                    // Removing and adding in one locked block means a task is always in one of the
                    // two lists until it finishes, so isInQueue never misses it in between.
                    task = mQueue.removeFirst();
                    mRunning.add(task);
                }
                try {
                    // deal() runs without the lock so that request, cancel and other workers are
                    // not blocked during I/O.
                    task.deal();
                } catch (RuntimeException e) {
                    MfwLog.e(TAG, "task failed: " + e);
                    task.getTaskListener().onRequestException(task);
                } finally {
                    // Takes the task out of mRunning even when deal() returns without reporting a
                    // final event.
                    finished(task);
                }
            }
        }
    };
}
