// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

public class ResourceInfo {

    private ContentType mContentType;
    private CollectionFileNode mRootNode;

    public ContentType getContentType() {
        return mContentType;
    }

    public CollectionFileNode getRootNode() {
        return mRootNode;
    }
}
