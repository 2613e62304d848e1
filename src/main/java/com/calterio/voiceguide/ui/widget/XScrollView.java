/*
 * Coordinates this outer ScrollView with an inner scrolling child (currentView, a ScrollView or
 * ListView) placed under a header view (theTitle). onOverScrolled trims downward scrolling so the
 * header's screen top stops at getTopHeight, which is the status bar plus title height plus
 * extraHeight. dispatchTouchEvent decides on each move whether the child or this view handles the
 * gesture. Once the header is pinned and the child can take the move, the move is rewritten as a
 * DOWN one time and parent interception is blocked. The context must be an Activity.
 */
package com.calterio.voiceguide.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.utility.helper.PositionUtils;

public class XScrollView extends ScrollView {

    /**
     * When null, currentView's screen position is used instead, so one of the two must be set
     * before touches or scrolling reach getTheTitleLocation.
     */
    private View theTitle;
    private View currentView;
    private float downY;
    private float curScrollPositionY;
    private float downX;
    private float curMoveY;
    private boolean listViewInTop = true; // true表示listView滑动到顶部 false表示不在顶部
    private ScrollViewEventListener eventListener;
    /**
     * Whether the synthetic DOWN has already been sent to the child in this gesture.
     */
    private boolean hasDispatchDownEventToSub = true;
    private int extraHeight;
    private View title;
    private boolean disallowInterceptTouchEvent;
    private int firstVisibleItemTop = -1;
    /**
     * Cleared after the synthetic DOWN so the following UP is not dispatched; any move of more
     * than 3 px sets it again.
     */
    private boolean allowDispatchKeyUp = true;
    
    private Activity mActivity;

    public XScrollView(Context context) {
        super(context);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        // A context that is not an Activity makes this cast throw.
        mActivity = (Activity)context;
    }
    
    private int getTopHeight() {
        int height = 0;
        // The status bar height is read from the decor view's visible frame and cached in Config.
        // A frame top of 0 leaves it at 0, so the lookup repeats on the next call. Example: bar
        // 72, title 144 and extraHeight 0 give 216.
        if (Config.STATUS_BAR_HEIGHT == 0) {
        	Rect frame = new Rect();
        	mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        	Config.STATUS_BAR_HEIGHT = frame.top;
        }
        
        if (title != null)
            height = title.getHeight();
        else
            height = 0;
        return Config.STATUS_BAR_HEIGHT + height + extraHeight;
    }
    
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (MfwCommon.DEBUG) {
            MfwLog.d("RoadBookCoverScrollView", "onOverScrolled -->>" + scrollY);
        }
        int newScrollY = scrollY;
        if (this.eventListener != null) {
            // The listener receives the requested scrollY, before the trim below.
            this.eventListener.onOverScrolled(scrollX, newScrollY, clampedX, clampedY);
        }

        // Only steps that scroll further down are trimmed. Example: header top 400, top height
        // 216, scroll from 100 to 400: temp is 100, so newScrollY becomes 400 - 116 = 284 and the
        // header lands at 216.
        if (newScrollY > this.curScrollPositionY) {
            int[] location = getTheTitleLocation();
            // When the header is already pinned the step is dropped: super is not called and
            // curScrollPositionY keeps its value.
            if (location[1] <= getTopHeight()) {
                return;
            }

            int temp = (int) (location[1] - (newScrollY - curScrollPositionY));

            if (temp < getTopHeight()) {
                newScrollY -= (getTopHeight() - temp);
            }
        }

        this.curScrollPositionY = newScrollY;
        super.onOverScrolled(scrollX, newScrollY, clampedX, clampedY);
    }

    /**
     * 获取theTitle对应的view的屏幕坐标，theTitle为空时取currentView的坐标
     */
    private int[] getTheTitleLocation() {
        int[] location = new int[2];

        if (theTitle != null) {
            theTitle.getLocationOnScreen(location);
        } else {
            currentView.getLocationOnScreen(location);
        }

        return location;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean consume = true;
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            hasDispatchDownEventToSub = false;
            allowDispatchKeyUp = true;
            curMoveY = downY = e.getRawY();
            downX = e.getRawX();
            break;
        }
        case MotionEvent.ACTION_UP:
            if (MfwCommon.DEBUG) {
                MfwLog.d("RoadBookCoverScrollView", "dispatchTouchEvent ACTION_UP-->>");
            }
            // An UP that follows the synthetic DOWN is swallowed and reported as consumed.
            if (!allowDispatchKeyUp)
                return consume;
            break;
        case MotionEvent.ACTION_MOVE:
            float curY = e.getRawY();
            // offsetY is the travel since the previous MOVE, while offsetX is the travel since
            // DOWN.
            int offsetY = (int) (curY - curMoveY);
            int offsetX = (int) (e.getRawX() - downX);
            curMoveY = curY;

            // Horizontal travel since DOWN is compared with vertical travel since DOWN. A mostly
            // sideways move lets the parent intercept and skips the rest.
            if (Math.abs(offsetX) > Math.abs(curY - downY)) {
                requestDisallowInterceptTouchEvent(false);
                break;
            } else if (Math.abs(offsetY) > 3) {
                allowDispatchKeyUp = true;
            }

            int[] location = getTheTitleLocation();
            if (eventListener != null)
                eventListener.eventMove(e);

            // The child can take the move only when the header is not the child and the gesture
            // did not start inside the header.
            if (theTitle != currentView
                    && (theTitle == null || !PositionUtils.checkPositionInView(theTitle, downX, downY))) {
                boolean childTakesMove = false;

                // An inner ScrollView takes the move when it is scrolled at all, or when it is at
                // its top and the finger moves up.
                if (getCurrentView() instanceof ScrollView) {
                    if (getCurrentView().getScrollY() <= 0 && offsetY < 0) {
                        childTakesMove = true;
                    } else if (getCurrentView().getScrollY() > 0) {
                        childTakesMove = true;
                    } else {
                        childTakesMove = false;
                    }
                }

                else if (getCurrentView() instanceof ListView) {
                    if (getCurrentView().getVisibility() == View.VISIBLE) {
                        // 第一次获取listView第一个item相对与屏幕的位置
                        if (location[1] <= getTopHeight() && firstVisibleItemTop == -1) {
                            int[] firstItemLocation = new int[2];
                            if (((ListView) getCurrentView()).getChildAt(0) != null) {
                                ((ListView) getCurrentView()).getChildAt(0).getLocationOnScreen(firstItemLocation);
                                firstVisibleItemTop = firstItemLocation[1];
                            }
                        }
                        // The list is at its top when it cannot scroll further up.
                        listViewInTop = !getCurrentView().canScrollVertically(-1);
                        if (listViewInTop && offsetY < 0) {
                            childTakesMove = true;
                        } else if (!listViewInTop) {
                            childTakesMove = true;
                        } else {
                            childTakesMove = false;
                        }
                    }
                }
                // Parent interception is blocked when the header is pinned and the child takes the
                // move, or when this view is at its top and the finger moves down.
                if ((location[1] <= getTopHeight() && childTakesMove) || (getScrollY() <= 0 && offsetY > 0)) {
                    if (!hasDispatchDownEventToSub && !disallowInterceptTouchEvent) {
                        hasDispatchDownEventToSub = true;
                        // Rewriting the action in place makes super dispatch a DOWN, so the child
                        // starts tracking from this point; this happens at most once per gesture.
                        e.setAction(MotionEvent.ACTION_DOWN);
                        if (MfwCommon.DEBUG) {
                            MfwLog.d("RoadBookCoverScrollView", "dispatchTouchEvent ACTION_MOVE ACTION_DOWN-->>");
                        }
                        allowDispatchKeyUp = false;
                    }
                    requestDisallowInterceptTouchEvent(true);
                } else {
                    // Resetting lets the next qualifying move send a fresh DOWN.
                    hasDispatchDownEventToSub = false;
                    requestDisallowInterceptTouchEvent(false);
                }
            } else {
                // The parent may intercept again when the header sits below the top height, or
                // when it is pinned and the finger moves down more than 30 px in one step with
                // less horizontal travel since DOWN.
                if (((location[1] <= getTopHeight() && offsetY > 30 && Math.abs(offsetX) < Math.abs(offsetY)) || location[1] > getTopHeight())) {
                    hasDispatchDownEventToSub = false;
                    requestDisallowInterceptTouchEvent(false);
                }
            }
        default:
            break;
        }
        consume = false;
        try {
            // An exception from dispatch is dropped and the event is reported as not consumed.
            consume = super.dispatchTouchEvent(e);
        } catch (Exception e2) {
        }
        return consume;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Mirrors the flag; dispatchTouchEvent sends no synthetic DOWN while interception is
        // blocked.
        disallowInterceptTouchEvent = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public View getTheTitle() {
        return theTitle;
    }

    public void setTheTitle(View theTitle) {
        this.theTitle = theTitle;
    }

    public View getCurrentView() {
        return currentView;
    }

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    public ScrollViewEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ScrollViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface ScrollViewEventListener {
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        public void eventMove(MotionEvent e);
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    public View getTitle() {
        return title;
    }

    public void setTitle(View title) {
        this.title = title;
    }
}
