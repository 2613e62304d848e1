// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

import java.io.File;

public class StorageUtils {

    public static File getTempFile(String name) {
        return new File(System.getProperty("java.io.tmpdir"), name);
    }
}
