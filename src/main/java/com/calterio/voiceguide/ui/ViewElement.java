/*
 * Base for one screen section inside an Activity. The constructor inflates a layout against the
 * ViewAnimator panel, links the view back to this element, and prepares a weak map of bitmaps that
 * cleanUpBitmap recycles. Messages posted to mDataRequestHandler reach
 * handleDataRequestTaskMessage, which subclasses override. When isMeiZu() is true, the title bar
 * is moved into the action bar.
 */
package com.calterio.voiceguide.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.utility.helper.NetStatusHelper;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 
 * Element of the entire view<br>
 * Activity{ViewElement+}
 * 
 */
public abstract class ViewElement {
	
	public interface OnShowingListener {
		public void onShowing();
	}

	protected ViewAnimator contentPanel;
	protected Activity context;
	protected View view;
	protected LayoutInflater inflater;
	protected WeakHashMap<String, Bitmap> bitmapManager;
	protected OnShowingListener onShowingListener;
	protected Object data;
	protected RelativeLayout titleView;
	
	@SuppressLint("HandlerLeak")
	protected Handler mDataRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
		}
	};  

	public ViewElement(Activity context,  int layout,ViewAnimator panel) {
		contentPanel =panel;
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The panel only supplies layout parameters; attachToRoot is false, so the caller must add
		// the view to the animator itself.
		view = inflater.inflate(layout, panel,false);
		// Lets code holding only the View recover its ViewElement.
		view.setTag(this);
		// Keys are held weakly, so an entry can disappear once nothing else references its key
		// string.
		bitmapManager = new WeakHashMap<String, Bitmap>();	
		titleView = (RelativeLayout) view.findViewById(R.id.view_title_bar);
		//MeiZu : remove title bar
		if (isMeiZu()) {
			try {
				((RelativeLayout) titleView.getParent()).removeView(titleView);
				context.getActionBar().setCustomView(titleView);			
			} catch (Exception e) {
				Log.e("ViewElement", "title remove failed----");
			}
		}
	}
	
	public final void setOnShowingListener(OnShowingListener listener) {
		onShowingListener = listener;
	}
	
	public final void invokeOnShowingListener() {
		if (onShowingListener != null)
			onShowingListener.onShowing();
	}
	
	public final void setData(Object data) {
		this.data = data;
	}	
	
	public final Object getData() {
		return data;
	}
	
	public final  View getView() {
		return view;
	}

	public void cleanUpBitmap(){
		Set<Entry<String, Bitmap>> set = bitmapManager.entrySet();		
	    Iterator<Entry<String, Bitmap>> iter = set.iterator();
  		    // Every non-null bitmap is recycled before the map is cleared, so none may be drawn
  		    // afterwards.
  		    while (iter.hasNext()) {
  		      Entry<String, Bitmap> entry =  iter.next();
  		      if (entry.getValue() != null) {
  		    	  entry.getValue().recycle();
  		      }
  		    }
  		bitmapManager.clear();
	}
	
	protected boolean checkNetworkStatus() {
		return NetStatusHelper.checkNetwork(context);
	}
	
	protected void showMessageBox(String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.confirm, null).create().show();
	}
	
	protected ProgressDialog createProgressDialog(String msg) {
		ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setMessage(msg);
		// The back key cannot dismiss the dialog, so the caller must close it.
		mDialog.setCancelable(false);
		return mDialog;
	}
	
	public boolean isMeiZu() {
		// The constant is on the left, so a null channel gives false instead of throwing.
		return "MeiZu".equalsIgnoreCase(Config._Channel) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Default does nothing, so subclasses override it to react to task results.
	 */
	protected void handleDataRequestTaskMessage(int what,
			final DataRequestTask task) {
	}

}
