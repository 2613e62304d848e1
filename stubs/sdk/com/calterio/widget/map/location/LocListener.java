// Stand-in for the device location widget library (com.calterio.widget.map.location): the
// callback of LocManager.getLocation.
package com.calterio.widget.map.location;

import android.location.Location;

public interface LocListener {

    void onSuccess(double latitude, double longitude, Location location);

    void onFail();
}
