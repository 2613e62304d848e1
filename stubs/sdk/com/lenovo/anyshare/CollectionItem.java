// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

public class CollectionItem {

    private String mId;
    private ResourceInfo mResourceInfo;

    public String getId() {
        return mId;
    }

    public ResourceInfo getResourceInfo() {
        return mResourceInfo;
    }
}
