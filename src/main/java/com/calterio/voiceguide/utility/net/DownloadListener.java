/*
 * Callbacks that a DownloadTask makes to report a download's start, progress, completion and
 * failure.
 */
package com.calterio.voiceguide.utility.net;

public interface DownloadListener {
    void onComplete(DownloadInfo info);
    void onException(DownloadInfo info, String message);
    void onProgressUpdate(long current, long length);
    void onStarted(DownloadInfo info);
}
