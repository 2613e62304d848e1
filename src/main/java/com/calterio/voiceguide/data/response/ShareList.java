/*
 * Collects share entries keyed by id from the response message and returns them sorted with the
 * highest id first. The list is created in onInit because the ResponseData constructor fills it
 * before this constructor's body runs.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.voiceguide.data.request.ShareListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareList extends ResponseData {
    private ArrayList<ShareListItem> mShareList;

    public ShareList(String data) throws ResponseDataException {
        super(data);
    }

    protected void onInit() {
        mShareList = new ArrayList<ShareListItem>();
    }

    public ArrayList<ShareListItem> getShareList() {
        // Sorts the stored list in place on every call and returns that same list, so callers
        // share it and may change it.
        Collections.sort(mShareList, new SortShareById());
        return mShareList;
    }

    protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String id = iter.next().toString();
                JSONObject shareInfo = jsonObject.getJSONObject(id);
                mShareList.add(new ShareListItem(id, shareInfo));
            }
    }

    // Sorts by share id, descending
    private class SortShareById implements Comparator<ShareListItem> {
        public int compare(ShareListItem lhs, ShareListItem rhs) {
            // Ids compare as integers, so "12", "7", "3" is the resulting order rather than the
            // text order. A non-numeric id throws NumberFormatException during sorting.
            int lhsInt = Integer.parseInt(lhs.getShareId());
            int rhsInt = Integer.parseInt(rhs.getShareId());
            return lhsInt > rhsInt ? -1 : (lhsInt < rhsInt ? 1 : 0);
        }
    }
}
