/*
 * Static entry point that turns a request model into a task and hands it to the shared
 * DataRequestEngine, taking either the network path or the cache path. The task it returns is what
 * cancelTask later takes.
 */
package com.calterio.voiceguide.data.request;

import android.os.Handler;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;

public class RequestController {

    public static final int REQUESTTYPE_HTTP = 1;

    public static final int REQUESTTYPE_CACHE = 2;

    public static final int REQUESTTYPE_HTTP_GETMORE = 3;

    public static DataRequestTask requestData(BaseRequestModel model, int requestType,
            Handler mHandler) {
        if (MfwCommon.DEBUG) {
            MfwLog.d("RequestController", "requestData -->>" + requestType);
        }
        DataRequestTask task = null;
        // Maps the public constants to engine request type codes: REQUESTTYPE_HTTP to 0,
        // REQUESTTYPE_HTTP_GETMORE to 1 and REQUESTTYPE_CACHE to 2. Both network kinds build their
        // task with makeRequestTask.
        switch (requestType) {
            case REQUESTTYPE_HTTP:
                task = model.makeRequestTask();
                task.setRequestType(0);
                break;
            case REQUESTTYPE_HTTP_GETMORE:
                task = model.makeRequestTask();
                task.setRequestType(1);
                break;
            case REQUESTTYPE_CACHE:
                task = model.makeCacheRequestTask();
                task.setRequestType(2);
                break;
            default:
                break;
        }

        // Only the cache kind goes to requestCache. Every other value goes to requestData,
        // including a value that matched no case and so left task null.
        if (requestType == REQUESTTYPE_CACHE) {
            DataRequestEngine.getInstance().requestCache(task, mHandler);
        } else {
            DataRequestEngine.getInstance().requestData(task, mHandler);
        }
        return task;
    }
    
    public static void cancelTask(DataRequestTask task) {
        DataRequestEngine.getInstance().cancelTask(task);
    }

}
