/*
 * Sends data-request tasks to seven separate AsyncDataRequest pools and relays each task's
 * lifecycle to Android Handlers as Messages. Each submit method stamps the task with a fresh
 * index, a priority number (0 to 6) that also records which pool it went to, and the shared
 * listener. It then registers the caller's handler under that index, announces REQUEST_ADDED and
 * hands the task to its pool. Tasks report back through mDataRequestListener, which messages the
 * handler for the task's index, the handlers attached by URL to a running image task, and the
 * handlers registered for the task's category. Terminal events drop the index and URL
 * registrations, while category registrations stay until removeObserver; all three observer maps
 * are read and written only inside synchronized engine methods.
 */
package com.calterio.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.calterio.base.engine.DataRequest.AsyncDataRequest;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataRequestEngine {

    /**
     * Message.what codes sent to observers: ADDED when a task is announced, SUCCESS, FAILURE or
     * CANCEL from the three terminal callbacks, and the two progress codes, which carry done in
     * arg1 and total in arg2 for index and category observers.
     */
    public static final int REQUEST_ADDED = 1;
    public static final int REQUEST_SUCCESS = 2;
    public static final int REQUEST_FAILURE = 3;
    public static final int REQUEST_CANCEL = 4;
    public static final int REQUEST_INPROGRESS = 5;
    public static final int RESPONSE_INPROGRESS = 6;

    /**
     * Lazily created shared instance, guarded by the static synchronized getInstance.
     */
    private static DataRequestEngine mInstance = null;

    /**
     * One pool per request kind; the priority number each submit method writes into the task tells
     * cancelTask(DataRequestTask) which of these fields to use.
     */
    private AsyncDataRequest mBackgroundRequest = null;   //后台请求
    private AsyncDataRequest mFileImageRequest = null;     //文件Iamge请求
    private AsyncDataRequest mHttpImageRequest = null;   //网络图片请求
    private AsyncDataRequest mDownloadRequest = null;     //下载请求
    private AsyncDataRequest mUploadRequest = null;  //上载请求
    private AsyncDataRequest mDownFileRequest = null;      //下载的请求
    private AsyncDataRequest mCacheRequest = null;      //缓存的请求

    /**
     * Request category to handlers; addTaskCategoryObserver keeps each handler at most once per
     * category, and entries live until removeObserver.
     */
    private ConcurrentHashMap<String, ArrayList<Handler>> mTaskCategoryObservers;
    /**
     * Task index to its single observer; one entry per submitted task that had a handler, removed
     * when that task completes, fails or is canceled.
     */
    @SuppressLint("UseSparseArrays")
    private SparseArray<Handler> mTaskIndexObservers;

    /**
     * URL to handlers that asked for an image while a task for that URL was already running; they
     * share that task's messages.
     */
    private ConcurrentHashMap<String, ArrayList<Handler>> extraTaskObservers;

    /**
     * Last index handed out; getTaskIndex pre-increments it, so the first task gets 1.
     */
    private int nTaskIndex = 0;

    private static final int WARNING_POINT = 3000;

    /**
     * Each request kind gets its own AsyncDataRequest, so cancelTask(int) and cancelAllTask have
     * to fan out over all seven.
     */
    protected DataRequestEngine() {

        mBackgroundRequest = new AsyncDataRequest(2);

        mFileImageRequest = new AsyncDataRequest(4);

        mHttpImageRequest = new AsyncDataRequest(4);

        mDownloadRequest = new AsyncDataRequest(4);

        mUploadRequest = new AsyncDataRequest(2);

        mDownFileRequest = new AsyncDataRequest(3);

        mCacheRequest = new AsyncDataRequest(4);

        mTaskCategoryObservers = new ConcurrentHashMap<String, ArrayList<Handler>>();
        mTaskIndexObservers = new SparseArray<Handler>();

        extraTaskObservers = new ConcurrentHashMap<String, ArrayList<Handler>>();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two engines with separate
     * observer maps and counters.
     */
    public synchronized static DataRequestEngine getInstance() {
        if (mInstance == null) {
            mInstance = new DataRequestEngine();
        }
        return mInstance;
    }

    /**
     * The same five steps appear in every plain submit method: index, priority (pool tag),
     * listener, index observer, then the added notice before queueing.
     */
    public void backgroundRequest(DataRequestTask task, Handler observer) {
        if (task != null) {
            task.setIndex(getTaskIndex());
            task.setPriority(0);
            task.setTaskListener(mDataRequestListener);
            // The handler is registered before onRequestAdded and before the pool sees the task,
            // so the REQUEST_ADDED message and any early callback can find it.
            if (observer != null)
                setTaskIndexObserver(task.getIndex(), observer);

            // Called directly, so REQUEST_ADDED messages are sent on the caller's thread before
            // the task is queued.
            mDataRequestListener.onRequestAdded(task);
            mBackgroundRequest.request(task);
        }
    }

    /**
     * 异步图片装载请求
     */
    public synchronized void requestFileImage(DataRequestTask task, Handler observer) {
        if (task != null) {
            // A second request for a URL that already has a running file-image task is not queued
            // and gets no index. Its observer is attached to the running task by URL and receives
            // that task's messages, with the running task in Message.obj. The lock keeps the
            // running task from taking its URL observers between the check and the attach.
            DataRequestTask runningTask = mFileImageRequest.getRunningTask(task.getUrl());
            if (runningTask != null) {
                addExtrasTaskObserver(task.getUrl(), observer);
            } else {
                task.setIndex(getTaskIndex());
                task.setPriority(1);
                task.setTaskListener(mDataRequestListener);
                if (observer != null)
                    setTaskIndexObserver(task.getIndex(), observer);

                mDataRequestListener.onRequestAdded(task);
                mFileImageRequest.request(task);
            }
        }

    }

    /**
     * Same URL sharing as requestFileImage, but it only checks running tasks in the HTTP image
     * pool, and it tags tasks with priority 2.
     */
    public synchronized void requestHttpImage(DataRequestTask task, Handler observer) {
        if (task != null) {
            DataRequestTask runningTask = mHttpImageRequest.getRunningTask(task.getUrl());
            if (runningTask != null) {
                addExtrasTaskObserver(task.getUrl(), observer);
            } else {
                task.setIndex(getTaskIndex());
                task.setPriority(2);
                task.setTaskListener(mDataRequestListener);
                if (observer != null)
                    setTaskIndexObserver(task.getIndex(), observer);

                mDataRequestListener.onRequestAdded(task);
                mHttpImageRequest.request(task);
            }
        }
    }

    /**
     * Unlike the image requests, there is no check for a running task with the same URL, so
     * repeated calls queue repeated tasks.
     */
    public void requestData(DataRequestTask task, Handler observer) {
        if (task != null) {
            task.setIndex(getTaskIndex());
            task.setPriority(3);
            task.setTaskListener(mDataRequestListener);
            if (observer != null)
                setTaskIndexObserver(task.getIndex(), observer);

            mDataRequestListener.onRequestAdded(task);
            mDownloadRequest.request(task);
        }
    }

    /**
     * Priority 5 routes later cancelTask calls to the cache pool.
     */
    public void requestCache(DataRequestTask task, Handler observer) {
        if (task != null) {
            task.setIndex(getTaskIndex());
            task.setPriority(5);
            task.setTaskListener(mDataRequestListener);
            if (observer != null)
                setTaskIndexObserver(task.getIndex(), observer);

            mDataRequestListener.onRequestAdded(task);
            mCacheRequest.request(task);
        }
    }

    /**
     * Priority 6 is the tag for mDownFileRequest, not the next pool in field order; cancelTask
     * maps it back the same way.
     */
    public void requestHttpFile(DataRequestTask task, Handler observer) {
        if (task != null) {

            task.setIndex(getTaskIndex());
            task.setPriority(6);
            task.setTaskListener(mDataRequestListener);
            if (observer != null)
                setTaskIndexObserver(task.getIndex(), observer);

            mDataRequestListener.onRequestAdded(task);
            mDownFileRequest.request(task);
        }
    }

    /**
     * Upload uses priority 4, which cancelTask maps to mUploadRequest.
     */
    public void uploadData(DataRequestTask task, Handler observer) {
        if (task != null) {
            task.setIndex(getTaskIndex());
            task.setPriority(4);
            task.setTaskListener(mDataRequestListener);
            if (observer != null)
                setTaskIndexObserver(task.getIndex(), observer);

            mDataRequestListener.onRequestAdded(task);
            mUploadRequest.request(task);
        }
    }

    /**
     * Works out the owning pool from the priority the submit method stored; for example, a task
     * from requestHttpFile has priority 6, so only mDownFileRequest is asked to cancel it.
     */
    public void cancelTask(DataRequestTask task) {
        if (task != null) {
            switch (task.getPriority()) {
                case 0:
                    mBackgroundRequest.cancelTask(task);
                    break;
                case 1:
                    mFileImageRequest.cancelTask(task);
                    break;
                case 2:
                    mHttpImageRequest.cancelTask(task);
                    break;
                case 3:
                    mDownloadRequest.cancelTask(task);
                    break;
                case 4:
                    mUploadRequest.cancelTask(task);
                    break;
                case 5:
                    mCacheRequest.cancelTask(task);
                    break;
                case 6:
                    mDownFileRequest.cancelTask(task);
                    break;
                // A task whose priority is outside 0 to 6, such as one never sent through this
                // engine, is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * The index alone does not say which pool holds the task, so every pool is asked; indexes come
     * from one counter, so they do not clash between pools.
     */
    public void cancelTask(int index) {
        mBackgroundRequest.cancelTaskByIndex(index);
        mFileImageRequest.cancelTaskByIndex(index);
        mHttpImageRequest.cancelTaskByIndex(index);
        mDownloadRequest.cancelTaskByIndex(index);
        mUploadRequest.cancelTaskByIndex(index);
        mDownFileRequest.cancelTaskByIndex(index);
        mCacheRequest.cancelTaskByIndex(index);
    }

    /**
     * Cancels across all seven pools; the observer maps are not cleared here, so whatever cleanup
     * happens depends on the canceled tasks calling back.
     */
    public void cancelAllTask() {
        mBackgroundRequest.cancelAllTask();
        mFileImageRequest.cancelAllTask();
        mHttpImageRequest.cancelAllTask();
        mDownloadRequest.cancelAllTask();
        mUploadRequest.cancelAllTask();
        mDownFileRequest.cancelAllTask();
        mCacheRequest.cancelAllTask();
    }

    /**
     * requestCategory must not be null, because ConcurrentHashMap rejects null keys; the same
     * handler added twice under one category is stored once.
     */
    public synchronized void addTaskCategoryObserver(String requestCategory,
                                        Handler observer) {
        ArrayList<Handler> observers = mTaskCategoryObservers
                .get(requestCategory);
        boolean addHandler = true;

        if (observers != null) {
            for (Handler handler : observers) {
                // equals, not identity, decides duplicates.
                if (handler.equals(observer)) {
                    addHandler = false;
                    break;
                }
            }
        } else {
            observers = new ArrayList<Handler>();
            mTaskCategoryObservers.put(requestCategory, observers);
        }

        if (addHandler)
            observers.add(observer);
    }

    /**
     * Detaches the handler from every category and from every task index it watches; URL observers
     * in extraTaskObservers are left untouched.
     */
    public synchronized void removeObserver(Handler observer) {
        for (Map.Entry<String, ArrayList<Handler>> entry : mTaskCategoryObservers
                .entrySet()) {
            ArrayList<Handler> observers = entry.getValue();
            if (observers != null)
                observers.remove(observer);
        }

        removeTaskIndexObserver(observer);
    }

    /**
     * Checks the HTTP-file pool first, then the data pool; returns the first task found for the
     * URL, or null if neither has one.
     */
    public DataRequestTask isInDownloadQueue(String url) {
        DataRequestTask task = mDownFileRequest.isInQueue(url);
        if (task == null)
            task = mDownloadRequest.isInQueue(url);
        return task;
    }

    /**
     * put replaces any handler already stored for the index, so each task has at most one index
     * observer.
     */
    private synchronized void setTaskIndexObserver(int nIndex, Handler observer) {
        mTaskIndexObservers.put(nIndex, observer);
    }

    /**
     * Called by the terminal callbacks after the last message is sent, so finished tasks do not
     * pile up in the map.
     */
    private synchronized void resetTaskIndexObserver(int nIndex) {
        mTaskIndexObservers.remove(nIndex);
    }

    /**
     * Removes every index mapped to this handler, one per task it observes.
     */
    private synchronized void removeTaskIndexObserver(Handler observer) {
        int index;
        // SparseArray.indexOfValue compares with ==, not equals, and removing a key moves the
        // others, so the search starts over after each removal until it returns -1.
        while ((index = mTaskIndexObservers.indexOfValue(observer)) != -1) {
            int key = mTaskIndexObservers.keyAt(index);
            mTaskIndexObservers.remove(key);
        }
    }

    /**
     * Returns a snapshot so the callbacks can loop outside the lock while addTaskCategoryObserver
     * changes the stored list; null when the category is null or has no handlers.
     */
    private synchronized CopyOnWriteArrayList<Handler> getTaskCategoryObserver(
            String requestCategory) {
        CopyOnWriteArrayList<Handler> observers = null;
        if (requestCategory != null) {
            ArrayList<Handler> registered = mTaskCategoryObservers
                    .get(requestCategory);
            if (registered != null)
                observers = new CopyOnWriteArrayList<Handler>(
                        registered);
        }
        return observers;
    }

    private synchronized void addExtrasTaskObserver(String url, Handler observer) {
        // a null handler would break the callback loops later
        if (observer == null)
            return;
        // No duplicate check here: a handler added twice for one URL gets each message twice.
        ArrayList<Handler> extras = extraTaskObservers.get(url);
        if (extras == null) {
            extras = new ArrayList<Handler>();
            extraTaskObservers.put(url, extras);
        }
        extras.add(observer);
    }

    /**
     * Taking the list out of the map means a later request for the same URL, after the task ends,
     * finds no stale observers; null or empty URLs never reach the map.
     */
    private synchronized ArrayList<Handler> removeExtrasTaskObserver(String url) {
        return (url == null || url.equals("")) ? null : extraTaskObservers.remove(url);
    }

    /**
     * Returns a copy, so a worker iterates its own list while requests attach more observers.
     */
    private synchronized ArrayList<Handler> getExtrasTaskObserver(String url) {
        // A null or empty URL yields null, which the callbacks read as having no URL observers.
        ArrayList<Handler> extras = (url == null || url.equals("")) ? null : extraTaskObservers.get(url);
        return extras == null ? null : new ArrayList<Handler>(extras);
    }

    private synchronized Handler getTaskIndexObserver(int nIndex) {
        return mTaskIndexObservers.get(nIndex);
    }

    /**
     * Synchronized so two concurrent submits cannot get the same index; after Integer.MAX_VALUE
     * the int wraps to negative values.
     */
    private synchronized int getTaskIndex() {
        return ++nTaskIndex;
    }

    enum ApiErrorCode {

        TIMEOUT(2),
        FAILED(1),
        WARNING(0);

        int code;

        ApiErrorCode(int code) {
            this.code = code;
        }

    }

    /**
     * The one listener every submitted task gets; each callback sends to the three observer groups
     * in the same order: index, URL, category.
     */
    private DataRequestTaskListener mDataRequestListener = new DataRequestTaskListener() {

        @Override
        public void onRequestAdded(DataRequestTask task) {
            Handler requestObserver;
            Message message;
            // Every handler gets its own Message.obtain(), because a Message can be in only one
            // queue at a time.
            requestObserver = getTaskIndexObserver(task.getIndex());
            if (requestObserver != null) {
                message = Message.obtain();
                message.obj = task;
                message.what = REQUEST_ADDED;
                requestObserver.sendMessage(message);
            }

            // URL observers already attached for this task's URL also hear about the new task.
            ArrayList<Handler> extrasCallBack = getExtrasTaskObserver(task.getUrl());
            if (extrasCallBack != null) {
                for (Handler h : extrasCallBack) {
                    message = Message.obtain();
                    message.obj = task;
                    message.what = REQUEST_ADDED;
                    h.sendMessage(message);
                }
            }

            // Category observers are only told when the task allows it; category lookup then
            // happens on each event.
            if (task.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(task
                        .getRequestCategory());
                if (observers != null) {
                    for (Handler observer : observers) {
                        message = Message.obtain();
                        message.obj = task;
                        message.what = REQUEST_ADDED;
                        observer.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onRequestComplete(DataRequestTask task) {
            Handler requestObserver;
            Message message;
            requestObserver = getTaskIndexObserver(task.getIndex());
            if (requestObserver != null) {
                message = Message.obtain();
                message.obj = task;
                message.what = REQUEST_SUCCESS;
                requestObserver.sendMessage(message);
            }

            // On a terminal event the URL observers are removed while being read, so each gets
            // only one final message.
            ArrayList<Handler> extrasCallBack = removeExtrasTaskObserver(task.getUrl());
            if (extrasCallBack != null) {
                for (Handler h : extrasCallBack) {
                    message = Message.obtain();
                    message.obj = task;
                    message.what = REQUEST_SUCCESS;
                    h.sendMessage(message);
                }
            }

            if (task.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(task
                        .getRequestCategory());
                if (observers != null) {
                    for (Handler observer : observers) {
                        message = Message.obtain();
                        message.obj = task;
                        message.what = REQUEST_SUCCESS;
                        observer.sendMessage(message);
                    }
                }
            }
            // Dropped only after the index observer was sent its final message.
            resetTaskIndexObserver(task.getIndex());
        }

        @Override
        public void onRequestException(DataRequestTask task) {
            Handler requestObserver;
            Message message;
            requestObserver = getTaskIndexObserver(task.getIndex());
            if (requestObserver != null) {
                message = Message.obtain();
                message.obj = task;
                message.what = REQUEST_FAILURE;
                requestObserver.sendMessage(message);
            }

            ArrayList<Handler> extrasCallBack = removeExtrasTaskObserver(task.getUrl());
            if (extrasCallBack != null) {
                for (Handler h : extrasCallBack) {
                    message = Message.obtain();
                    message.obj = task;
                    message.what = REQUEST_FAILURE;
                    h.sendMessage(message);
                }
            }

            if (task.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(task
                        .getRequestCategory());
                if (observers != null) {
                    for (Handler observer : observers) {
                        message = Message.obtain();
                        message.obj = task;
                        message.what = REQUEST_FAILURE;
                        observer.sendMessage(message);
                    }
                }
            }
            resetTaskIndexObserver(task.getIndex());
        }

        @Override
        public void onRequestCanceled(DataRequestTask task) {
            Handler requestObserver;
            Message message;
            requestObserver = getTaskIndexObserver(task.getIndex());
            if (requestObserver != null) {
                message = Message.obtain();
                message.obj = task;
                message.what = REQUEST_CANCEL;
                requestObserver.sendMessage(message);
            }

            ArrayList<Handler> extrasCallBack = removeExtrasTaskObserver(task.getUrl());
            if (extrasCallBack != null) {
                for (Handler h : extrasCallBack) {
                    message = Message.obtain();
                    message.obj = task;
                    message.what = REQUEST_CANCEL;
                    h.sendMessage(message);
                }
            }

            if (task.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(task
                        .getRequestCategory());
                if (observers != null) {
                    for (Handler observer : observers) {
                        message = Message.obtain();
                        message.obj = task;
                        message.what = REQUEST_CANCEL;
                        observer.sendMessage(message);
                    }
                }
            }
            resetTaskIndexObserver(task.getIndex());
        }

        // Progress is not terminal, so the index and URL registrations stay in place for later
        // events.
        @Override
        public void onRequestProgress(DataRequestTask task, int done,
                                      int total) {
            Handler requestObserver;
            Message message;
            requestObserver = getTaskIndexObserver(task.getIndex());
            if (requestObserver != null) {
                message = Message.obtain();
                message.obj = task;
                message.arg1 = done;
                message.arg2 = total;
                message.what = REQUEST_INPROGRESS;
                requestObserver.sendMessage(message);
            }

            // URL observers get only what and the task; done and total are not copied into arg1
            // and arg2 for them.
            ArrayList<Handler> extrasCallBack = getExtrasTaskObserver(task.getUrl());
            if (extrasCallBack != null) {
                for (Handler h : extrasCallBack) {
                    message = Message.obtain();
                    message.obj = task;
                    message.what = REQUEST_INPROGRESS;
                    h.sendMessage(message);
                }
            }

            if (task.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(task
                        .getRequestCategory());
                if (observers != null) {
                    for (Handler observer : observers) {
                        message = Message.obtain();
                        message.obj = task;
                        message.arg1 = done;
                        message.arg2 = total;
                        message.what = REQUEST_INPROGRESS;
                        observer.sendMessage(message);
                    }
                }
            }

        }

        @Override
        public void onResponseProgress(DataRequestTask task,
                                       int done, int total) {
            Handler requestObserver;
            Message message;
            requestObserver = getTaskIndexObserver(task.getIndex());
            if (requestObserver != null) {
                message = Message.obtain();
                message.obj = task;
                message.arg1 = done;
                message.arg2 = total;
                message.what = RESPONSE_INPROGRESS;
                requestObserver.sendMessage(message);
            }

            ArrayList<Handler> extrasCallBack = getExtrasTaskObserver(task.getUrl());
            if (extrasCallBack != null) {
                for (Handler h : extrasCallBack) {
                    message = Message.obtain();
                    message.obj = task;
                    message.what = RESPONSE_INPROGRESS;
                    h.sendMessage(message);
                }
            }
            if (task.canCallBackByCategory()) {
                CopyOnWriteArrayList<Handler> observers = getTaskCategoryObserver(task
                        .getRequestCategory());
                if (observers != null) {
                    for (Handler observer : observers) {
                        message = Message.obtain();
                        message.obj = task;
                        message.arg1 = done;
                        message.arg2 = total;
                        message.what = RESPONSE_INPROGRESS;
                        observer.sendMessage(message);
                    }
                }
            }
        }
    };

}
