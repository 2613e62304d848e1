/*
 * Performs one HTTP request on the worker thread. It builds the URL or POST body from mParams,
 * opens an HttpURLConnection, reads the body into memory or appends it to mDownloadFile, and
 * reports progress and one final event. onResponse lets subclasses process an in-memory body
 * before completion; it is not called when a download file is set. Any IOException, including a
 * non-2xx status, becomes an exception event unless the task was canceled, in which case it is
 * reported as canceled.
 */
package com.calterio.base.engine.DataRequestTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * GET (method 0) or POST (method 1) of form-encoded UTF-8 params over HttpURLConnection. Without a
 * download file the body becomes the response; with one the body is written into the file,
 * resuming from the length it already has. Progress goes to onResponseProgress(done, total),
 * counted over the whole file.
 */
public class HttpRequestTask extends DataRequestTask {

    /**
     * 1 sends POST; any other value leaves HttpURLConnection at its default GET.
     */
    private int mHttpMethod = 0;
    private HashMap<String, String> mParams;
    /**
     * When set, the body is written here and no response bytes are stored.
     */
    private File mDownloadFile;

    public HttpRequestTask() {
    }

    public void setHttpMethod(int httpMethod) {
        mHttpMethod = httpMethod;
    }

    public void setParams(HashMap<String, String> params) {
        mParams = params;
    }

    public void setDownloadFile(File file) {
        mDownloadFile = file;
    }

    @Override
    public void deal() {
        mTaskException = null;
        HttpURLConnection conn = null;
        try {
            // Checked before any network work, so a task canceled before it starts opens no
            // connection.
            if (isCanceled()) {
                mTaskListener.onRequestCanceled(this);
                return;
            }
            String body = encodeParams(mParams);
            String url = getUrl();
            // For GET the encoded params are appended; for example, url a?x=1 with params y=2
            // becomes a?x=1&y=2.
            if (mHttpMethod != 1 && body.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + body;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 20 s to connect and 60 s between reads; a timeout surfaces as an IOException.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            long start = 0;
            // Resumes a partial download; for example, a 1000-byte file asks for bytes=1000-.
            if (mDownloadFile != null && mDownloadFile.length() > 0) {
                start = mDownloadFile.length();
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            if (mHttpMethod == 1) {
                byte[] data = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the body without buffering it and sets
                // Content-Length to data.length.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
            }
            int code = conn.getResponseCode();
            // Only 2xx continues; for example, 404 becomes an IOException and so an exception
            // event.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + url);
            }
            // A 200 answer to a Range request carries the whole file, so it is rewritten.
            if (code != 206) {
                start = 0;
            }
            int length = conn.getContentLength();
            // Whole-file size: a 206 carrying 500 more bytes after a 1000-byte file gives total
            // 1500; without a length the total is -1.
            long total = length >= 0 ? start + length : -1;

            ByteArrayOutputStream buffer = null;
            OutputStream out;
            if (mDownloadFile != null) {
                // Appends only when resuming after a 206; otherwise the file is truncated and
                // rewritten.
                out = new FileOutputStream(mDownloadFile, start > 0);
            } else {
                // Presized to the announced length when one is known.
                buffer = new ByteArrayOutputStream(length > 0 ? length : 8192);
                out = buffer;
            }
            InputStream in = conn.getInputStream();
            long done = start;
            try {
                // about one progress report per percent, or per 64 KB when the total is unknown
                long step = total > 0 ? Math.max(total / 100, 8192) : 65536;
                long reported = done;
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked after each read, so the block just read is dropped; a partly written
                    // download file is kept.
                    if (isCanceled()) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // With total 1,000,000, step is max(10,000, 8,192) = 10,000, giving about 100
                    // reports. No report is sent here when done reaches total, because the final
                    // report follows the loop.
                    if (done - reported >= step && done != total) {
                        reported = done;
                        mTaskListener.onResponseProgress(this, (int) done, (int) total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (isCanceled()) {
                mTaskListener.onRequestCanceled(this);
                return;
            }
            // The final report always follows a successful read; with an unknown length, done is
            // also sent as the total.
            mTaskListener.onResponseProgress(this, (int) done, (int) (total >= 0 ? total : done));
            if (buffer != null) {
                byte[] data = buffer.toByteArray();
                setResponse(data);
                // setResponse runs before onResponse, so subclasses may also read getResponse().
                // An IOException thrown by onResponse is reported as an exception instead of
                // completion.
                onResponse(data);
            }
            mTaskListener.onRequestComplete(this);
        } catch (IOException e) {
            // A cancel during I/O may make reads fail; it is still reported as canceled, not as an
            // error.
            if (isCanceled()) {
                mTaskListener.onRequestCanceled(this);
            } else {
                mTaskException = new DataRequestTaskException(String.valueOf(e));
                mTaskListener.onRequestException(this);
            }
        } finally {
            if (conn != null) {
                // The finally block disconnects on every path, including the early canceled
                // returns.
                conn.disconnect();
            }
        }
    }

    /**
     * Runs on the worker after a body has been read and before completion is reported.
     */
    protected void onResponse(byte[] data) throws IOException {
    }

    /**
     * Null or empty params give an empty string. A null value gives key= with nothing after it,
     * and the pair order is the HashMap's unspecified iteration order.
     */
    private static String encodeParams(HashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
