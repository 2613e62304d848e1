/*
 * Downloads a URL into a temporary file in the info's tmp path and can resume a partial download,
 * then moves the finished file to the target path. start() derives the names of the data file and
 * its state file, which holds a serialized DownloadInfo. If the state file exists, start() reloads
 * it and resumes from the size of the data already on disk; otherwise it creates an empty data
 * file. downloadByRange sends a ranged GET, appends each chunk and reports to the listener. The
 * state file is written when data starts and on failure, and removed on completion. stop() may be
 * called from another thread, and start() must run first because the publish methods use the file
 * names it sets.
 */
package com.calterio.voiceguide.utility.net;

import android.content.Context;

import com.calterio.voiceguide.utility.file.FileHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class DownloadTask {
    public static final String INTENT_DOWNLOAD_PROGRESS = "com.calterio.utility.net.DownloadTask";
    public static final String INTENT_KEY_CURRENT = "current";
    public static final String INTENT_KEY_LENGTH = "length";
    /**
     * Each read takes up to 2048 bytes, so progress is reported once per chunk at most.
     */
    private static final int buffer_size = 2 * 1024;
    private static final String InfoFormat = ".info";
    private static final String DownloadFormat = ".download";
    /**
     * This is the fraction of the total, from 0 to 1, that the next progress callback waits for.
     */
    private double nextProgress = 0;
    /**
     * On resume this is replaced by the object read from the state file, so later updates go to
     * that object.
     */
    private DownloadInfo info;
    private DownloadListener listener;
    /**
     * It is volatile so that a stop() from another thread is seen by the read loop.
     */
    private volatile boolean isStop;
    private Context context;
    /**
     * Both names are set by start() and resolved against the tmp path.
     */
    private String downloadInfoFile;
    private String downloadFile;

    public DownloadTask(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
    }

    /**
     * Case-insensitive exact match of entry names in one directory. File.listFiles returns null
     * when infoPath is not a directory, which the caller treats as no match.
     */
    private File[] findFileByName(String infoPath, final String name) {
        File path = new File(infoPath);
        return path.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String pathName) {
                return pathName.equalsIgnoreCase(name);
            }
        });
    }

    public void setDownlaodListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the whole download on the calling thread and returns only after it completes, stops or
     * fails.
     */
    public void start() throws Exception {
        // resume from a saved info file if one exists, otherwise start a fresh download
        downloadInfoFile = String.format("%s%s%s", info.getTargetFile(), DownloadFormat, InfoFormat);
        downloadFile = String.format("%s%s", info.getTargetFile(), DownloadFormat);
        // check if has download file: 01.mp4.download, 01.mp4.download.info

        File downloadInfo = null;
        File downloadData;
        File[] filtedFileInfo = findFileByName(this.info.getTmpPath(), downloadInfoFile);
        // Only exactly one match counts as a resume. No match, or a missing directory, starts
        // fresh.
        if (filtedFileInfo != null && filtedFileInfo.length == 1) {
            downloadInfo = filtedFileInfo[0];
            info = loadDownloadInfo(downloadInfo);
            downloadData = new File(this.info.getTmpPath(), downloadFile);
            if (downloadData.exists()) {
                // The resume offset is the size of the partial data on disk, not the size saved in
                // the state file.
                info.setDownloadSize(downloadData.length());
            } else {
                info.setDownloadSize(0);
                File tmpPath = new File(info.getTmpPath());
                // The directory is created first so that createNewFile has a parent. Delete plus
                // create leaves an empty data file.
                if(!tmpPath.exists()) tmpPath.mkdirs();
                downloadData.delete();
                downloadData.createNewFile();
            }
        } else {
            info.setDownloadSize(0);
            File tmpPath = new File(info.getTmpPath());
            if(!tmpPath.exists()) tmpPath.mkdirs();
            downloadData = new File(info.getTmpPath(), downloadFile);
            downloadData.delete();
            downloadData.createNewFile();
        }

        // The total size, whether saved or supplied by the caller, becomes the end of the
        // requested range.
        downloadByRange(new URI(info.getUrl()), info.getDownloadSize(), info.getTotalSize(), downloadData);
    }

    private DownloadInfo loadDownloadInfo(File downloadInfo) throws Exception {
        // The cast fails with ClassCastException if the file holds some other type.
        return (DownloadInfo) FileHandler.readObjectFromFile(downloadInfo);
    }

    private void saveDownloadInfo(File downloadInfo, DownloadInfo info) throws Exception {
        downloadInfo.delete();
        FileHandler.writeObjectToFile(downloadInfo, info);
    }
    private void cleanDownloadInfo(File info) {
        info.delete();
    }

    public void stop() {
        // This only sets a flag. The loop ends after the current read returns, and a stalled read
        // can block up to the 15-second socket timeout.
        this.isStop = true;
    }

    // only notify the listener once per 1% of progress
    private void publishProgressUpdate(long current, long length) {
        // At most one notification per chunk, and the threshold moves by only 1% each time. With
        // length 1000 and 20-byte chunks, calls at 20 and 40 both notify and nextProgress reaches 0.02.
        if(current / ((double)length ) >= nextProgress) {
            if (listener != null) {
                listener.onProgressUpdate(current, length);
            }

            nextProgress += 0.01d;
        }
    }
    private void publishStarted(DownloadInfo info) throws Exception {
        // The state is saved before the first byte is read, so an interrupted download can be
        // resumed by a later start().
        saveDownloadInfo(new File(info.getTmpPath(), downloadInfoFile), info);
        if (listener != null) listener.onStarted(info);
    }

    private void publishComplete(DownloadInfo info) throws IOException {
        File downloadTmp = new File(info.getTmpPath(), downloadFile);
        File targetPath = new File(info.getTargetPath());
        targetPath.mkdirs();
        // A failed move keeps the data under its download name and ends as an exception.
        if (!downloadTmp.renameTo(new File(targetPath.getAbsolutePath(), info.getTargetFile()))) {
            throw new IOException("The download could not be moved to " + targetPath);
        }
        downloadTmp.delete();
        // Removing the state file makes a later start() for the same target begin fresh.
        cleanDownloadInfo(new File(info.getTmpPath(), downloadInfoFile));
        if (listener != null) {
            listener.onComplete(info);
        }
    }
    private void publishException(DownloadInfo info, String message) throws Exception {
        // Saves the progress reached so far so that the next start() resumes from it.
        saveDownloadInfo(new File(info.getTmpPath(), downloadInfoFile), info);
        if (listener != null) listener.onException(info, message);
    }
    private void downloadByRange(URI uri, long begin, long end, File f) throws Exception {
        HttpGet mHttpGet = new HttpGet(uri);
        // A known total closes the range. For example, begin 4000 and total 10000 send
        // "bytes=4000-10000". A total of 0 or less asks for everything from begin onward.
        if (end > 0) {
            mHttpGet.setHeader("Range", String.format("bytes=%d-%d", begin, end));
        } else {
            mHttpGet.setHeader("Range", String.format("bytes=%d-", begin));
        }
        // begin connection to download data
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        // This counts the bytes in the file, starting at the resume offset.
        long total = begin;
        try {
            HttpParams mHttpParams = new BasicHttpParams();
            int timeout_connect = 15000;
            HttpConnectionParams
                    .setConnectionTimeout(mHttpParams, timeout_connect);
            int timeout_socket = 15000;
            HttpConnectionParams.setSoTimeout(mHttpParams, timeout_socket);

            HttpClient mHttpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
            int status = mHttpResponse.getStatusLine().getStatusCode();
            // Any other status, such as 416, raises an IOException that the catch below reports
            // through publishException.
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("The server answered " + status);
            }
            // A 200 answer ignored the range and sends the whole file, which replaces the partial data.
            if (status == HttpStatus.SC_OK) {
                begin = 0;
                total = 0;
            }
            HttpEntity entity = mHttpResponse.getEntity();
            // A ranged response's length covers only the remaining bytes. For example, begin 4000
            // plus content length 6000 gives 10000. An unknown length (-1) stays -1.
            long total_length = entity.getContentLength() < 0 ? -1 : begin + entity.getContentLength();

            entity.getContentType().getValue();
            // The response-derived size overwrites the stored total and is saved by
            // publishStarted.
            info.setTotalSize(total_length);

            bis = new BufferedInputStream(entity.getContent());
            // Opened in append mode when resuming, so new bytes follow the existing partial data.
            fos = new FileOutputStream(f, begin > 0);

            byte[] buffer = new byte[buffer_size];
            int offset = -1;
            publishStarted(info);
            while ((offset = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, offset);
                total += offset;
                info.setDownloadSize(total);
                publishProgressUpdate(total, total_length);

                // The flag is checked after the chunk is written and counted, so the saved size
                // matches the file.
                if (isStop) {
                    break;
                }
            }

            // Only an exact byte count, or the end of a body of unknown length, completes. A manual
            // stop leaves the partial file and info in place and makes no callback.
            if (total == total_length || (total_length < 0 && !isStop)) {
                publishComplete(info);
            } else {
                // not completed: a manual stop keeps the partial download file
                if (!isStop) {
                    // This exception is caught below, which saves the info, calls onException and
                    // rethrows.
                    throw new IOException("The download not complete due to network problem or manual stop");
                }
            }
        } catch (IllegalStateException e) {
            this.publishException(info, e.getMessage());
            throw e;
        } catch (IOException e) {
            this.publishException(info, e.getMessage());
            throw e;
        } finally {
            // Errors while flushing or closing are swallowed so they do not replace an exception
            // already thrown.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
