// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.List;

public class CollectionFileNode {

    private String mName;
    private String mMetadataId;
    private long mLastModified;
    private boolean mDirectory;
    private final List<CollectionFileNode> mChildren = new ArrayList<CollectionFileNode>();

    public List<CollectionFileNode> getChildren() {
        return mChildren;
    }

    public String getName() {
        return mName;
    }

    public String getMetadataId() {
        return mMetadataId;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public boolean isDirectory() {
        return mDirectory;
    }
}
