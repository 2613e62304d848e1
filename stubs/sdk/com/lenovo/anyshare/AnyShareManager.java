// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
// AnyShareManager.dataCollection is a no-op here.
package com.lenovo.anyshare;

import android.content.Context;

public class AnyShareManager {

    public static void dataCollection(Context context) {
    }
}
