// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

/**
 * Paces progress reports (at most every 500 ms) and measures bytes per second.
 */
public class SpeedCalculator {

    private final long mStartLength;
    private final long mStartTime = System.currentTimeMillis();
    private long mLastUpdate = 0;

    public SpeedCalculator(long total, long start) {
        mStartLength = start;
    }

    public boolean needsUpdate(long done) {
        return System.currentTimeMillis() - mLastUpdate >= 500;
    }

    public void markUpdated(long done) {
        mLastUpdate = System.currentTimeMillis();
    }

    public long getSpeed(long done) {
        long elapsed = Math.max(1, System.currentTimeMillis() - mStartTime);
        return (done - mStartLength) * 1000 / elapsed;
    }
}
