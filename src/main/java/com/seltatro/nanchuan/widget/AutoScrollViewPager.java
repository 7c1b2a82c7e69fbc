/*
 * Pages forward on a timer. startAutoScroll posts the scroll runnable on the handler. Each run
 * moves to the next page, wrapping to page 0 after the last, and reposts itself after interval ms.
 * stopAutoScroll removes the runnable. When stopScrollWhenTouch is set, a touch holds the timer
 * while the finger is down and restarts a full interval after it lifts.
 */
package com.seltatro.nanchuan.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 每隔一段时间自动翻到下一页的ViewPager，可设为触摸时暂停 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 3000;
	private boolean stopScrollWhenTouch, autoScroll;
	private Handler handler = new Handler();
	/**
	 * The runnable reposts itself whether or not it moved, so the loop keeps running with no
	 * adapter or a single page. With 3 pages on page 2, (2 + 1) % 3 gives page 0.
	 */
	private Runnable scroll = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated starts from queuing two loops, which would page twice as
		// often.
		handler.removeCallbacks(scroll);
		handler.postDelayed(scroll, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scroll);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch && autoScroll) {
			handler.removeCallbacks(scroll);
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				handler.postDelayed(scroll, interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
