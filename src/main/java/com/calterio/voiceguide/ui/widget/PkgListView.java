/*
 * Stretches a footer below the last list item as the user drags upward, then collapses it when the
 * finger lifts. onTouchEvent starts a pull once the footer is fully on screen and sizes the footer
 * to the upward travel. Releasing starts a Scroller, which computeScroll steps each frame.
 */
package com.calterio.voiceguide.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.calterio.voiceguide.R;

/**
 * 上拉时展开footer、松手后回弹收起的ListView.
 */
public class PkgListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "PkgListView";

    public PkgListView(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }

    public PkgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
    }

    private void addFooter(Context context) {
        mFooter = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.home_list_footer, null);
        // Measuring with zero specs gives the layout's natural height, which becomes the cap for
        // the pulled footer; the footer is then shrunk to 1 px.
        mFooter.measure(0, 0);
        mFooterHeight = mFooter.getMeasuredHeight();
        mFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addFooterView(mFooter);
    }

    private void init(Context context) {
        addFooter(context);
        // Calls the super setter directly, so this list registers itself as its own scroll
        // listener.
        super.setOnScrollListener(this);
        mScroller = new Scroller(context, new DecelerateInterpolator());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
        mItemIndex = getLastVisiblePosition();
    }

    @Override
    public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // getCount includes the footer row, so this fires only when the footer is the last
            // visible row. A pull starts only when the footer's bottom is within the list.
            if (!mPullUp && getLastVisiblePosition() == getCount() - 1) {
                if (mFooter == null || mFooter.getBottom() > getBottom()) {
                    break;
                }
                mPullUpY = event.getY();
                mPullUp = true;
                break;
            }

            if (mPullUp) {
                // Upward travel since the pull began. Example: footer height 120, start Y 800,
                // current Y 750 gives 50, so the footer becomes 50 px tall. Y 850 gives -50, which
                // takes the branch below and sets the full 120.
                int deltaY = -(int) (event.getY() - mPullUpY);
                if (deltaY < 0 || deltaY >= mFooterHeight) {
                    mFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
                    lastDeltaY = mFooterHeight;
                    break;
                }
                mFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, deltaY));
                lastDeltaY = deltaY;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mPullUp) {
                mPullUp = false;
                // Animates from the last applied height down to 0 over SCROLL_DURATION ms;
                // invalidate leads to computeScroll.
                mScroller.startScroll(0, lastDeltaY, 0, -lastDeltaY, SCROLL_DURATION);
                invalidate();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, the list is scrolled to its current value, another frame is
        // requested and the footer is set back to 1 px.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            mFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
        super.computeScroll();
    }

    private static final int SCROLL_DURATION = 400;
    private LinearLayout mFooter;
    private int mItemIndex;
    private int mFooterHeight = 1;
    private boolean mPullUp;
    private float mPullUpY;
    private Scroller mScroller;
    private int lastDeltaY = 0;
    private Context mContext;
}
