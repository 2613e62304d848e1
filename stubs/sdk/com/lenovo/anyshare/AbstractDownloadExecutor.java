// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public abstract class AbstractDownloadExecutor {

    private final ExecutorContext mContext;
    private HttpClient mHttpClient;

    AbstractDownloadExecutor(ExecutorContext context) {
        mContext = context;
    }

    abstract void download(DownloadTask task) throws DownloadException;

    synchronized HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = HttpClients.createDefault();
        }
        return mHttpClient;
    }

    void reportProgress(DownloadTask task, long total, long done) {
        Logger.debug("Download", task.getUrl() + " " + done + "/" + total);
    }
}
