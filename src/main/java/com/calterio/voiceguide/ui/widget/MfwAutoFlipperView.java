/*
 * Turns a ViewPager into a banner carousel of ad items with dot indicators that advances on its
 * own. Both constructors set the pager height from the screen width and a zoom ratio, and they
 * inflate three reusable page views. updata supplies the items and builds the touch listener,
 * adapter, dots and page listener. With two or more items it also starts one background thread.
 * That thread waits five seconds on its own monitor and then posts a page advance to the UI
 * thread. Touches, pause, onResume and stop change shared flags and notify the thread.
 */
package com.calterio.voiceguide.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.utils.DPIUtil;
import com.calterio.base.utils.MfwLog;
import com.calterio.base.widget.WebImageView;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.advertise.ADsModelItem;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.jump.UrlJump;

import java.util.ArrayList;

public class MfwAutoFlipperView implements Runnable {
	private static final int UNSELECTED_ICON = R.drawable.banner_unselected;
	private static final int SELECTED_ICON = R.drawable.banner_selected;
	private ViewPager mViewPager;// 幻灯片
	private ArrayList<JsonModelItem> mItemList;// 幻灯片内容
	private LinearLayout mCursorView;
	private Context mContext;
	private int size;// 幻灯片个数
	private int height;
	private LayoutInflater mInflater;
	/**
	 * Ratio of pager width to height: the pager height is the screen width divided by this value.
	 */
	private double zoomLevel = 2.5;

	float downX = 0;
	float downY = 0;
	/**
	 * isDown is true while a finger is on the pager. waitOnce makes the thread skip one advance
	 * after a release. stop ends the thread's loop.
	 */
	private boolean isDown = false;
	private boolean waitOnce = false;
	private boolean stop = false;
	private Thread currentThread;
	/**
	 * Pool of three page views, reused by position modulo 3. With an offscreen limit of 1, at most
	 * three pages (the current one and its neighbours) are attached at once.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private boolean onPause = false;
	private int imagePadding;
	private ClickTriggerModel trigger;

	public MfwAutoFlipperView(final Context context, final ViewPager viewPager,
			int cursorMarginBottom, int imagePadding, double zoom,
			ClickTriggerModel triggerModel) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mViewPager = viewPager;
		// Keeps one page alive on each side, which fits the three-view pool.
		mViewPager.setOffscreenPageLimit(1);
		this.imagePadding = imagePadding;
		views.clear();
		for (int i = 0; i < 3; i++) {
			View view = mInflater.inflate(R.layout.webimageview_layout, null);
			views.add(view);
		}
		zoomLevel = zoom;
		this.trigger = triggerModel;
		initCursorView(cursorMarginBottom);
		clipheight();
		update();
	}

	public MfwAutoFlipperView(final Context context, final ViewPager viewPager,
			LinearLayout cursorView, double zoom) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mViewPager = viewPager;
		mViewPager.setOffscreenPageLimit(1);
		mCursorView = cursorView;
		views.clear();
		for (int i = 0; i < 3; i++) {
			View view = mInflater.inflate(R.layout.webimageview_layout, null);
			views.add(view);
		}

		zoomLevel = zoom;
		clipheight();
		update();
	}

	public void update() {
		size = 0;
		if (size > 0) {
			init();
		}
	}

	/**
	 * Replaces the items and rebuilds the listeners, adapter and dots. With an empty list the
	 * pager is not touched; with one item no thread is started.
	 */
	public void updata(final ArrayList<JsonModelItem> itemList) {
		mItemList = itemList;
		size = mItemList.size();
		if (size > 0) {
			init();
		}

		if (size > 1) {
			// The thread is created only once per instance. Later calls reach start(), which does
			// nothing while the thread is alive.
			if (currentThread == null) {
				currentThread = new Thread(this);
			}
			start();
		}
	}

	private void initCursorView(int cursorMarginBottom) {
		mCursorView = new LinearLayout(mContext);
		mCursorView.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup parent = (ViewGroup) mViewPager.getParent();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, DPIUtil.dip2px(5));
		// The dot row sits at the pager's bottom edge, raised by cursorMarginBottom and centred
		// horizontally. These rules only take effect when the pager's parent is a RelativeLayout.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, mViewPager.getId());
		lp.setMargins(0, 0, 0, cursorMarginBottom);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parent.addView(mCursorView, lp);
	}

	private void clipheight() {
		ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
		// Example: a 1080 px wide screen with zoom 2.5 gives a 432 px tall pager.
		height = (int) ((float) MfwCommon._ScreenWidth / zoomLevel);
		if (lp != null) {
			lp.height = height;
		} else {
			mViewPager.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		mViewPager.requestLayout();
	}

	public int getHeight() {
		return height;
	}

	private void init() {
		// Returns false for every event, so the ViewPager still handles swipes and clicks; this
		// listener only holds and restarts the timer.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getRawX();
					downY = event.getRawY();
					isDown = true;
					// Wakes the thread from its timed wait; because isDown is set, the thread then
					// blocks until the finger is released.
					wakeUp();
				}
					break;
				case MotionEvent.ACTION_UP: {
					isDown = false;
					// Setting waitOnce makes the thread restart its five-second count instead of
					// advancing right after the release.
					waitOnce = true;
					wakeUp();
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					float currentX = event.getRawX();
					float currentY = event.getRawY();
					float offsetX = currentX - downX;
					float offsetY = currentY - downY;
					if (Math.abs(offsetX) > Math.abs(offsetY)) {
					}
				}
					break;
				case MotionEvent.ACTION_CANCEL: {
					isDown = false;
					waitOnce = true;
					wakeUp();
				}
					break;
				}
				return false;
			}
		});

		createCursor(size);

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return size;
			}

			@Override
			public Object instantiateItem(final ViewGroup container,
					final int position) {
				// Picks a pooled view by position modulo 3; for example, position 4 uses views[1].
				// The view is detached first in case it is still attached for an earlier position.
				View view = views.get(position % views.size());
				if (container.indexOfChild(view) >= 0) {
					container.removeView(view);
				}
				// The tag records the position the view now shows, so destroyItem removes the view
				// only if it has not been reused since.
				view.setTag(position);
				final WebImageView imageView = (WebImageView) view
						.findViewById(R.id.mfwWebImageView);
				// Every item must be an ADsModelItem, or this cast throws.
				final ADsModelItem item = (ADsModelItem) mItemList
						.get(position);
				imageView.setNeedMatchParent(true);
				imageView.setImageUrl(item.getImageUrl());
				imageView.setPadding(imagePadding, 0, imagePadding, 0);
				((ViewPager) container).addView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The four-argument constructor sets no trigger.
						UrlJump.parseUrl(mContext, item.getToUrl(), trigger == null ? null : trigger
								.clone().setTriggerPoint("banner"));

						ClickEventController.sendBannerClickEvent(mContext, trigger, "首页", item.getToUrl(),item.getTitle());
					}
				});
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				try {
					int index = position % views.size();
					View view = views.get(index);
					int oldPosition = (Integer) view.getTag();
					// If the view was reused in the meantime, for example its tag is 5 while
					// position 2 is being destroyed, it stays attached. Any exception here is
					// ignored.
					if (oldPosition == position) {
						container.removeView(view);
					}
				} catch (Exception e) {
				}
			}

		});
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					ImageView oldView = null;

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						
						// On the first selection there is no previous dot, so dot 0, which
						// createCursor marked as selected, is cleared instead.
						if (oldView != null) {
							oldView.setImageResource(UNSELECTED_ICON);
						} else {
							((ImageView) mCursorView.getChildAt(0))
									.setImageResource(UNSELECTED_ICON);
						}
						oldView = (ImageView) mCursorView.getChildAt(position);
						oldView.setImageResource(SELECTED_ICON);

					}
				});
	}

	private void createCursor(int size) {
		// With zero or one item the dot row is hidden, and its existing children are not removed.
		if (size <= 1) {
			mCursorView.setVisibility(View.GONE);
		} else {
			mCursorView.setVisibility(View.VISIBLE);
			mCursorView.removeAllViews();

			int sWidth = DPIUtil.dip2px(5), sHeight = DPIUtil.dip2px(5);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < size; i++) {
				ImageView item = (ImageView) inflater.inflate(
						R.layout.cursor_item, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						sWidth, sHeight);
				// The margins are raw pixels, while the dot size is converted from 5 dp.
				params.setMargins(5, 0, 5, 0);
				item.setLayoutParams(params);

				if (i == 0) {
					item.setImageResource(SELECTED_ICON);
				} else {
					item.setImageResource(UNSELECTED_ICON);
				}
				mCursorView.addView(item);
			}
		}

	}

	public void start() {
		// Starts the thread only if it is not running and ignores any exception from start. It
		// then resets the flags so the first cycle waits a full five seconds.
		if (currentThread != null && !currentThread.isAlive()) {
			try {
				currentThread.start();
			} catch (Exception e) {
			}
			// 按下暂停
			isDown = false;
			// 放开重新计时
			waitOnce = false;

		}
	};

	@Override
	public void run() {
		try {
			while (!stop) {
				// While paused, the thread blocks until onResume, stop or a touch notifies it.
				if (onPause) {
					synchronized (currentThread) {
						if (MfwCommon.DEBUG)
							MfwLog.d("MfwAutoFlipperView", "run wait = ");
						currentThread.wait();
					}
				}
				if (!isDown) {
					// wait 5 seconds for running to the next page
					synchronized (currentThread) {
						// A five-second timed wait; a notify from wakeUp ends it early.
						currentThread.wait(5000);
					}
					// If a touch arrived during the wait, block until a release or cancel notifies
					// the thread again.
					if (isDown) {
						// 等待重新唤醒
						synchronized (currentThread) {
							currentThread.wait();
						}
					}

					// After a release, skip this advance so the next page change comes one full
					// wait later.
					if (waitOnce) {
						waitOnce = false;
						continue;
					}

					nextPage();
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupt, ends the loop and therefore the thread.
			if (MfwCommon.DEBUG) {
				e.printStackTrace();
			}
		}
	};

	private void nextPage() {
		if (MfwCommon.DEBUG)
			MfwLog.d("MfwAutoFlipperView", "nextPage " + " = ");
		// The ViewPager must be changed on the UI thread, so the advance is posted instead of run
		// here.
		mViewPager.post(new Runnable() {

			@Override
			public void run() {
				int cur = mViewPager.getCurrentItem();
				// Wraps around at the end: with size 3, page 2 goes to 0 and page 1 goes to 2.
				cur = (cur >= size - 1) ? 0 : cur + 1;
				mViewPager.setCurrentItem(cur);
			}
		});

	}

	public void stop() {
		if (MfwCommon.DEBUG) {

			MfwLog.d("MfwAutoFlipperView", "stop -->>");
		}
		// The loop exits at its next check of stop. The notify also frees a thread blocked in the
		// untimed wait that follows a touch.
		this.stop = true;
		wakeUp();
	}

	public void pause() {
		// Takes effect only when the loop reaches its top again, after the current wait ends.
		onPause = true;
	}

	public void onResume() {
		onPause = false;
		wakeUp();
	}

	public void wakeUp() {
		if (currentThread != null) {
			synchronized (currentThread) {
				// notify must be called while holding the same monitor that the thread waits on;
				// it wakes that one waiting thread.
				currentThread.notify();
			}
		}
	}

}
