/*
 * Downloads a shared collection whose contents are described by a tree of file nodes. download
 * checks the task, then picks a walk by content type. FILE mirrors the whole tree with a
 * subdirectory per directory node, while PHOTO and MUSIC fetch only the root's direct children
 * into the target directory. Each file goes through downloadFile, which requests it from the task
 * URL with query parameters, reads the returned range and hands the body to saveResponse; that
 * method streams it into a temp file and renames it to its final path. A DownloadProgress per file
 * counts that file's bytes, and the task's completed length grows only after each file finishes.
 */
package com.lenovo.anyshare;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;

class CollectionDownloadExecutor extends AbstractDownloadExecutor {
    private static final String LOGTAG = "Task.Scheduler.Download.Executor.Collection";

    CollectionDownloadExecutor(ExecutorContext context) {
        super(context);
    }

    /**
     * Flat download: each direct child is saved under its name in downloadDir, requested with the
     * collection's own content type. It gets the node's last-modified time when that is positive.
     * Children are never descended into.
     */
    private void downloadNode(CollectionFileNode downloadNode, ContentType contentType, File downloadDir,
            DownloadTask task) throws DownloadException {
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        List<CollectionFileNode> childNodes = downloadNode.getChildren();
        for (CollectionFileNode childNode : childNodes) {
            File file = resolveChild(downloadDir, childNode.getName());
            String fileUri = childNode.getMetadataId();
            downloadFile(fileUri, contentType, file, task);
            if (childNode.getLastModified() > 0) {
                file.setLastModified(childNode.getLastModified());
            }
        }
    }

    /**
     * Recursive download, depth-first in child order: directory nodes become subdirectories, each
     * checked by resolveChild, and every other node is fetched as FILE content.
     */
    private void downloadTree(CollectionFileNode downloadNode, File downloadDir, DownloadTask task)
            throws DownloadException {
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        List<CollectionFileNode> childNodes = downloadNode.getChildren();
        for (CollectionFileNode childNode : childNodes) {
            if (childNode.isDirectory()) {
                String dirName = childNode.getName();
                File subDownloadDir = resolveChild(downloadDir, dirName);
                downloadTree(childNode, subDownloadDir, task);
            } else {
                String fileUri = childNode.getMetadataId();
                File file = resolveChild(downloadDir, childNode.getName());
                downloadFile(fileUri, ContentType.FILE, file, task);
            }
        }
    }

    /**
     * Rejects any name whose canonical path leaves dir. With dir /sd/dl, "../a" resolves to /sd/a
     * and throws code 0, while "x/y" resolves to /sd/dl/x/y and passes. Adding the separator to
     * the prefix stops /sd/dl2 from matching /sd/dl, and a name resolving to dir itself is
     * allowed. Canonicalization errors give code 1.
     */
    private static File resolveChild(File dir, String name) throws DownloadException {
        File child = new File(dir, name);
        String base;
        String path;
        try {
            base = dir.getCanonicalPath();
            path = child.getCanonicalPath();
        } catch (IOException e) {
            throw new DownloadException(1, e);
        }
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new DownloadException(0, name);
        }
        return child;
    }

    private void downloadFile(String fileUri, ContentType contentType, File file, DownloadTask task)
            throws DownloadException {
        int max_try = 3;
        DownloadProgress progress = new DownloadProgress(this);
        HttpGet request = null;
        // Only a failure to encode the URL leads to another attempt; every other error is thrown.
        for (int i = 0; i < max_try; i++) {
            try {
                String urlstr = String.format("%s?metadatatype=%s&metadataid=%s&filetype=%s&collection_share_id=%s",
                        task.getUrl(), contentType.toString(), URLEncoder.encode(fileUri, "UTF-8"), "raw",
                        task.getItem().getId());
                request = new HttpGet(urlstr);
                request.setHeader("Accept-Ranges", "bytes");
                // A Range header is sent only once progress holds bytes, asking the server to
                // continue from that offset.
                if (progress.downloadedLength > 0) {
                    String range = String.format("bytes=%s-", progress.downloadedLength);
                    request.setHeader("Range", range);
                }

                // Setting the default proxy to NO_HOST sends the request directly, overriding any
                // proxy set on the client.
                request.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                HttpResponse response = getHttpClient().execute(request);

                int statuscode = response.getStatusLine().getStatusCode();
                Logger.debug(LOGTAG, "download status code:" + statuscode);
                // Only 200 and 206 are accepted; 404 maps to code 5 and every other status to code
                // 0.
                if (!(200 == statuscode || 206 == statuscode)) {
                    int errorcode = 0;
                    if (404 == statuscode) {
                        errorcode = 5;
                    }

                    throw new DownloadException(errorcode, urlstr);
                } else {
                    long size = response.getEntity().getContentLength();
                    Map<String, String> headers = HttpUtils.getHeaders(response);
                    long start = 0L;
                    long total = size;
                    // For a partial reply, the start and full size come from Content-Range: "bytes
                    // 100-199/1000" gives start 100 and total 1000. Without the "/size" part,
                    // total is the body length plus start, so a 100-byte body from offset 100
                    // gives 200. A missing header gives code 0, and unparsable numbers reach code
                    // 0 through the RuntimeException handler.
                    if (statuscode == 206) {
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
                                    "Content-Range not found in a range download response, url = " + urlstr);
                            throw new DownloadException(0, urlstr);
                        }
                    }

                    progress.downloadedLength = start;
                    progress.totalLength = total;
                    Logger.debug(LOGTAG, "start:" + start + ", length=" + total + " <- " + urlstr);
                    // A 200 reply of unknown length reports -1, so total is negative and the file
                    // fails with code 0 instead of being saved.
                    if (total < 0L) {
                        throw new DownloadException(0, "");
                    } else {
                        saveResponse(response, task, progress, file);
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Logger.warn(LOGTAG, e.toString());
            } catch (FileNotFoundException fe) {
                // FileNotFoundException is caught before its parent IOException, so failing to
                // open the temp file gives code 5 and other I/O errors give code 1.
                throw new DownloadException(5, fe);
            } catch (IOException e) {
                throw new DownloadException(1, e);
            } catch (RuntimeException re) {
                throw new DownloadException(0, re);
            } finally {
                // Each attempt is aborted here, including a successful one, whose body
                // saveResponse has already read.
                if (request != null) {
                    request.abort();
                }

            }
        }

        // If the stream ended or was interrupted before totalLength, downloadedLength is short and
        // the file fails with code 1. Otherwise the file's full size is added to the task's
        // completed length and progress is reported.
        if (progress.downloadedLength < progress.totalLength) {
            throw new DownloadException(1, "network is failed!");
        } else {
            task.setCompletedLength(task.getCompletedLength() + progress.totalLength);
            reportProgress(task, task.getTotalLength(), task.getCompletedLength());
        }
    }

    private void saveResponse(HttpResponse response, DownloadTask task, DownloadProgress progress, File file)
            throws IOException, DownloadException {
        File tmpFile = null;
        RandomAccessFile writer = null;

        try {
            // The temp name comes from the task's target file, not from file, so every file of the
            // collection passes through the same temp path in turn.
            tmpFile = StorageUtils.getTempFile(task.getTargetFile().getName() + ".tmp");
            writer = new RandomAccessFile(tmpFile, "rw");
            writer.seek(progress.downloadedLength);
            // Bytes past the start offset, left by an earlier run on the same temp name, are cut off.
            writer.setLength(progress.downloadedLength);
            SpeedCalculator speedCalculator = new SpeedCalculator(
                    progress.totalLength, progress.downloadedLength);
            InputStream is = response.getEntity().getContent();
            byte[] buffer = new byte[65536];
            int bytesRead;
            // An interrupt ends the loop without an exception; the count is then short, so the
            // rename below is skipped and downloadFile fails afterwards.
            while (!Thread.currentThread().isInterrupted()
                    && (bytesRead = is.read(buffer)) != -1) {
                if (task.isCancelled()) {
                    throw new DownloadException(8, "");
                }

                if (bytesRead != 0) {
                    try {
                        writer.write(buffer, 0, bytesRead);
                    } catch (IOException e) {
                        throw new DownloadException(7, e);
                    }

                    progress.downloadedLength += bytesRead;
                    // Progress is measured against the whole task: bytes of files already finished
                    // plus this file's bytes so far, reported when speedCalculator says an update
                    // is due.
                    if (speedCalculator.needsUpdate(task.getCompletedLength() + progress.downloadedLength)) {
                        long totalLength = task.getTotalLength();
                        long acquireSum = task.getCompletedLength();
                        reportProgress(task, totalLength, acquireSum
                                + progress.downloadedLength);
                        speedCalculator.markUpdated(task.getCompletedLength() + progress.downloadedLength);
                    }
                }
            }

            Logger.info(LOGTAG, speedCalculator.getSpeed(task.getCompletedLength())
                    + " bytes/s, Download " + task.getTargetFile().getName() + " completed and save at "
                    + task.getTargetFile().toString());
        } finally {
            AppUtils.closeQuietly(writer);
            // The temp file becomes the final file only when the byte count matches the total
            // exactly. Otherwise it stays under its temp name; a failed rename is code 7.
            if (tmpFile != null && progress.totalLength == progress.downloadedLength
                    && !tmpFile.renameTo(file)) {
                throw new DownloadException(7, file.toString());
            }
        }
    }

    /**
     * A cancelled task gives code 8 and an empty URL gives code 0, both before any request. Other
     * content types return without downloading anything, and the elapsed time is logged in
     * finally, on failure as well.
     */
    @Override
    void download(DownloadTask task) throws DownloadException {
        Stopwatch stopwatch = new Stopwatch();

        try {
            if (task.isCancelled()) {
                throw new DownloadException(8, "");
            }

            String url = task.getUrl();
            if (TextUtils.isEmpty(url)) {
                Logger.debug(LOGTAG, "download collection url is empty!");
                throw new DownloadException(0, "");
            }
            // The task's item must be a CollectionItem; any other type throws ClassCastException
            // here.
            CollectionItem cloudFileInfo = (CollectionItem) task.getItem();
            ResourceInfo ri = cloudFileInfo.getResourceInfo();
            switch (ri.getContentType()) {
            case FILE:
                downloadTree(ri.getRootNode(), task.getTargetFile(), task);
                return;
            case PHOTO:
                downloadNode(ri.getRootNode(), ri.getContentType(), task.getTargetFile(), task);
                return;
            case MUSIC:
                downloadNode(ri.getRootNode(), ri.getContentType(), task.getTargetFile(), task);
                return;
            }
        } finally {
            Logger.debug(LOGTAG, "download time spend: " + stopwatch.getElapsed() + " ms");
        }
    }

}
