/*
 * Copies a local file into the task's response in 8 KB reads. It ends with one final event:
 * canceled, complete with the bytes, or an exception for any I/O failure, including a missing
 * file.
 */
package com.calterio.base.engine.DataRequestTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the file at getUrl() into the response.
 */
public class FileRequestTask extends DataRequestTask {

    public FileRequestTask() {
    }

    @Override
    public void deal() {
        mTaskException = null;
        try {
            InputStream in = new FileInputStream(getUrl());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                // The flag is checked before each read, so a cancel stops the copy within one 8 KB
                // block.
                while (!isCanceled() && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Closing in finally releases the file even when read throws; that IOException
                // then reaches the outer catch and becomes an exception event.
                in.close();
            }
            if (isCanceled()) {
                mTaskListener.onRequestCanceled(this);
                return;
            }
            setResponse(out.toByteArray());
            mTaskListener.onRequestComplete(this);
        } catch (IOException e) {
            mTaskException = new DataRequestTaskException(String.valueOf(e));
            mTaskListener.onRequestException(this);
        }
    }
}
