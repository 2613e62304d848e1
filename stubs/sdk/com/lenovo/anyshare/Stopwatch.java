// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

public class Stopwatch {

    private final long mStart = System.currentTimeMillis();

    public long getElapsed() {
        return System.currentTimeMillis() - mStart;
    }
}
