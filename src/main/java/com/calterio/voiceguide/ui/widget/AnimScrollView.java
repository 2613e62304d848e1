/*
 * Lets an optional listener see every over-scroll and every touch event before the ScrollView
 * handles it. Both hooks call the listener only when one is set and then call the superclass, so
 * scrolling itself is unchanged. With no listener set, the view acts as a plain ScrollView.
 */
package com.calterio.voiceguide.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports over-scroll and touch events to a listener.
 */
public class AnimScrollView extends ScrollView {

	private Activity mActivity;

	private ScrollViewEventListener eventListener;

	public AnimScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AnimScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AnimScrollView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The cast requires the view to be created with an Activity context; any other Context
		// throws ClassCastException while the view is being constructed.
		mActivity = (Activity) context;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		
		if(eventListener!=null){
			eventListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
		
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public ScrollViewEventListener getEventListener() {
		return eventListener;
	}

	public void setEventListener(ScrollViewEventListener eventListener) {
		this.eventListener = eventListener;
	}



	public interface ScrollViewEventListener{
		
		abstract void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
				boolean clampedY);

		/**
		 * Gets every event that passes through dispatchTouchEvent, not only moves, before the view
		 * or its children see it.
		 */
		public abstract void eventMove(MotionEvent ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(eventListener!=null){
			eventListener.eventMove(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	


}
