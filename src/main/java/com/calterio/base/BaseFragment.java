/*
 * Gives fragments a root view that is built once per host activity and handed back on later
 * onCreateView calls, plus a handler that forwards engine task results to subclasses. onAttach
 * drops the kept view when the host activity changes. onCreateView then either detaches and
 * returns the kept view, or inflates a new one and calls init(). mDataRequestHandler passes
 * DataRequestTask messages to handleDataRequestTaskMessage only while getActivity() is non-null.
 */
package com.calterio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;

/**
 * A fragment whose root view is inflated from getLayoutId(); init() runs once the view is set.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Host activity from the last onAttach, compared on each attach to decide whether view may be
     * kept.
     */
    protected Activity activity;
    protected View view;

    protected abstract int getLayoutId();

    protected abstract void init();

    public abstract String getPageName();

    /**
     * true: when the fragment is added again to the same activity, its earlier view is detached from
     * its old parent and reused as it is; false: a new view is inflated and init() runs again.
     */
    public boolean needRemove() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // a view built for another activity is not reused
        if (this.activity != activity) {
            view = null;
        }
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the kept view must leave its old container before
        // the fragment manager adds it to the new one.
        if (view != null && needRemove()) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(getLayoutId(), container, false);
        init();
        return view;
    }

    /**
     * Engine results; dropped while the fragment is not attached to an activity.
     */
    protected Handler mDataRequestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null && msg.obj instanceof DataRequestTask) {
                handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
            }
        }
    };

    /**
     * Receives msg.what and the task on the handler's thread; does nothing unless a subclass
     * overrides it.
     */
    protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {

    }
}
