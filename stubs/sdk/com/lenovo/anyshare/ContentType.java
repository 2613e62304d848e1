// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

public enum ContentType {
    FILE, PHOTO, MUSIC
}
