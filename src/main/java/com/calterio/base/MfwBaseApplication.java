/*
 * Makes the running Application reachable through a static set in onCreate, for code without a
 * Context such as ConfigUtility.
 */
package com.calterio.base;

import android.app.Application;

public class MfwBaseApplication extends Application {

    private static MfwBaseApplication mInstance;

    public static MfwBaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
