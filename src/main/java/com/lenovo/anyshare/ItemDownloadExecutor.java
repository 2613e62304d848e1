/*
 * Downloads one item from the task URL into the task's target file, resuming where an earlier
 * attempt stopped. download restores any cached length, asks for the remaining bytes with a Range
 * header, takes the real start and total from the response and stores both on the task.
 * saveResponse then streams the body into a temp file at that offset, adds each chunk to the
 * task's completed length, and renames the temp file once the counts match. All progress lives on
 * the task, which both methods share.
 */
package com.lenovo.anyshare;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;

class ItemDownloadExecutor extends AbstractDownloadExecutor {
    private static final String LOGTAG = "Task.Scheduler.Download.Executor.Item";

    ItemDownloadExecutor(ExecutorContext context) {
        super(context);
    }

    /**
     * length is the offset where the response body begins in the temp file, equal to the start
     * download just stored as the completed length.
     */
    private void saveResponse(HttpResponse response, DownloadTask task, long length)
            throws IOException, DownloadException {
        File tmpFile = null;
        RandomAccessFile writer = null;

        try {
            tmpFile = StorageUtils.getTempFile(task.getTargetFile().getName() + ".tmp");
            writer = new RandomAccessFile(tmpFile, "rw");
            writer.seek(length);
            // Bytes past the start offset, left by an earlier run on the same temp name, are cut off.
            writer.setLength(length);
            SpeedCalculator speedCalculator = new SpeedCalculator(task.getTotalLength(),
                    task.getCompletedLength());
            InputStream is = response.getEntity().getContent();
            byte[] buffer = new byte[65536];
            int bytesRead;
            // An interrupt ends the loop without an exception; the counts then differ, so no
            // rename happens.
            while (!Thread.currentThread().isInterrupted()
                    && (bytesRead = is.read(buffer)) != -1) {
                // Cancellation is checked once per chunk and gives code 8; a failed write gives
                // code 7.
                if (task.isCancelled()) {
                    throw new DownloadException(8, "");
                }

                if (bytesRead != 0) {
                    try {
                        writer.write(buffer, 0, bytesRead);
                    } catch (IOException e) {
                        throw new DownloadException(7, e);
                    }

                    task.setCompletedLength(task.getCompletedLength() + bytesRead);
                    if (speedCalculator.needsUpdate(task.getCompletedLength())) {
                        reportProgress(task, task.getTotalLength(), task.getCompletedLength());
                        speedCalculator.markUpdated(task.getCompletedLength());
                    }
                }
            }

            Logger.info(LOGTAG, speedCalculator.getSpeed(task.getCompletedLength())
                    + " bytes/s, Download " + task.getTargetFile().getName() + " completed and save at "
                    + task.getTargetFile().toString());
        } finally {
            AppUtils.closeQuietly(writer);
            // A partial temp file is kept under its temp name for a later resume; a failed rename
            // is code 7.
            if (tmpFile != null && task.getTotalLength() == task.getCompletedLength()
                    && !tmpFile.renameTo(task.getTargetFile())) {
                throw new DownloadException(7, task.getTargetFile().toString());
            }
        }
    }

    @Override
    void download(DownloadTask task) throws DownloadException {
        // A positive cached length is restored first, so the Range header below resumes from it.
        if (task.cachedLength > 0L) {
            task.restoreCompletedLength(task.cachedLength);
        }

        HttpGet request = null;
        Stopwatch stopwatch = new Stopwatch();

        try {
            if (task.isCancelled()) {
                throw new DownloadException(8, "");
            }

            String url = task.getUrl();
            if (TextUtils.isEmpty(url)) {
                Logger.debug(LOGTAG, "download url is empty!");
                throw new DownloadException(0, "");
            }

            Logger.debug(LOGTAG, "Ready to download " + url);
            request = new HttpGet(url);
            request.setHeader("Accept-Ranges", "bytes");
            // With 4096 bytes completed, this sends "Range: bytes=4096-". A 206 reply with "bytes
            // 4096-9999/10000" gives start 4096 and total 10000. A 200 reply that ignores the
            // range gives start 0, which resets the completed length, so the temp file is
            // truncated and rewritten from the beginning.
            if (task.getCompletedLength() > 0L) {
                String range = String.format("bytes=%s-", task.getCompletedLength());
                request.setHeader("Range", range);
            }

            // NO_HOST as default proxy makes the request go direct, overriding any client proxy.
            request.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
            HttpResponse response = getHttpClient().execute(request);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            Logger.debug(LOGTAG, "download status code:" + statusCode);
            // 404 maps to code 5; any other status except 200 and 206 maps to code 0.
            if (!(200 == statusCode || 206 == statusCode)) {
                int errorcode = 0;
                if (404 == statusCode) {
                    errorcode = 5;
                }

                throw new DownloadException(errorcode, url);
            }

            long size = response.getEntity().getContentLength();
            Map<String, String> headers = HttpUtils.getHeaders(response);
            long start = 0L;
            long total = size;
            if (statusCode == 206) {
                String range = headers.get("Content-Range");
                if (range != null && range.length() != 0) {
                    String rangeSpec = range.replace("bytes ", "").trim();
                    int index = rangeSpec.indexOf('-');
                    int index2 = rangeSpec.indexOf('/');
                    start = Long.parseLong(index >= 0 ? rangeSpec.substring(0, index) : rangeSpec);
                    if (index2 >= 0) {
                        total = Long.parseLong(rangeSpec.substring(index2 + 1));
                    } else {
                        total += start;
                    }
                } else {
                    Logger.warn(LOGTAG,
                            "Content-Range not found in a range download response, url = " + url);
                    throw new DownloadException(0, url);
                }
            }

            task.setCompletedLength(start);
            Logger.debug(LOGTAG, "start:" + start + ", length=" + total + " <- " + url);
            // A negative total, as when a 200 reply has no known length, falls through to code 0.
            if (total >= 0L) {
                task.setTotalLength(total);
                saveResponse(response, task, start);
                return;
            }

            throw new DownloadException(0, "");
        } catch (FileNotFoundException fe) {
            throw new DownloadException(5, fe);
        } catch (IOException e) {
            throw new DownloadException(1, e);
        } catch (RuntimeException re) {
            throw new DownloadException(0, re);
        } finally {
            Logger.debug(LOGTAG, "download time spend: " + stopwatch.getElapsed() + " ms");
            if (request != null) {
                request.abort();
            }

        }
    }
}
