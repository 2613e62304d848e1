/*
 * Picks the layout inflater that suits a context and inflates a layout resource with it.
 */
package com.calterio.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflaterUtils {

    /**
     * Inflates with the Activity's own inflater when context is an Activity, so that the factory
     * FragmentActivity installs there handles <fragment> tags.
     */
    public static View inflate(Context context, int layoutId, ViewGroup root) {
        LayoutInflater inflater = context instanceof Activity
                ? ((Activity) context).getLayoutInflater() : LayoutInflater.from(context);
        // With a non-null root, the inflated view is attached to root and root is returned; with a
        // null root, the new view itself is returned unattached.
        return inflater.inflate(layoutId, root);
    }
}
