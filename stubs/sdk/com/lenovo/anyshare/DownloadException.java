// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

public class DownloadException extends Exception {

    private final int mCode;

    public DownloadException(int code, String message) {
        super(message);
        mCode = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        mCode = code;
    }
}
