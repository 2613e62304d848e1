// Stand-in for the device location widget library (com.calterio.widget.map.location): no location
// source here, so every request reports onFail().
package com.calterio.widget.map.location;

import android.content.Context;

public class LocManager {

    private static LocManager mInstance;

    public static synchronized LocManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocManager();
        }
        return mInstance;
    }

    public void getLocation(Context context, LocListener listener, boolean once) {
        listener.onFail();
    }
}
