/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, each a row with a small
 * spinner and a text. Dragging down at the top grows the header. Releasing past mHeaderMax calls
 * onfresh, which shows the busy header and calls the listener's onRefresh; the caller closes the
 * header with stopRefresh. Tapping the footer, or coming to rest at the end, calls onLoadMore once
 * until stopLoadMore or noData. The list takes its own scroll events and forwards them to any
 * listener set by callers.
 */
package com.seltatro.nanchuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新头部（位置0）和加载更多底部的ListView。
 * 下拉头部松开后刷新，点击底部或滑到底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	public static final int Refresh = 0;
	public static final int LoadMore = 1;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private LinearLayout mHeader, mFooter;
	/**
	 * Header height in pixels beyond which a release refreshes: 60 dp, for example 120 px at
	 * density 2.
	 */
	private int mHeaderMax;
	/**
	 * -1 marks that no touch position is known yet.
	 */
	private float mLastY = -1;
	/**
	 * mRefreshing and mLoading keep a second refresh or load from starting while one runs.
	 */
	private boolean mEnablePullRefresh = true, mEnablePullLoad, mRefreshing, mLoading;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHeaderMax = (int) (60 * getResources().getDisplayMetrics().density);
		// The header row starts at height 0, so it takes no space until pulled.
		mHeader = bar(0);
		show(mHeader, false, "下拉刷新");
		// The wrapper is added rather than the row, so the row's height inside it can change;
		// false keeps the header from being selectable.
		addHeaderView((View) mHeader.getParent(), null, false);
		// The footer row is 5/6 of mHeaderMax high, for example 100 px when mHeaderMax is 120.
		mFooter = bar(mHeaderMax * 5 / 6);
		mFooter.setVisibility(GONE);
		View footer = (View) mFooter.getParent();
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		// Calls the superclass, because the overridden setOnScrollListener only stores a listener
		// to forward to.
		super.setOnScrollListener(this);
	}

	// 一行：小圆形进度条加文字，包在一个外层里以便改变高度或隐藏
	private LinearLayout bar(int height) {
		// Returns the inner row, whose layout params are the ones built here, so callers change
		// its height or visibility while the wrapper stays in the list.
		LinearLayout wrap = new LinearLayout(getContext());
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER);
		row.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(getContext());
		text.setPadding(10, 0, 0, 0);
		row.addView(text);
		wrap.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return row;
	}

	private static void show(LinearLayout row, boolean busy, String text) {
		// Child 0 is the spinner and child 1 the text, in the order bar adds them.
		row.getChildAt(0).setVisibility(busy ? VISIBLE : GONE);
		((TextView) row.getChildAt(1)).setText(text);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		show(mFooter, false, "查看更多");
	}

	/** 没有更多数据：底部显示提示，不再加载更多 */
	public void noData() {
		mEnablePullLoad = false;
		mLoading = false;
		mFooter.setVisibility(VISIBLE);
		show(mFooter, false, "没有更多数据了");
	}

	/** 显示正在刷新的头部，不通知监听器 */
	public void autoPull() {
		mRefreshing = true;
		setHeaderHeight(mHeaderMax);
		show(mHeader, true, "正在刷新...");
		// Position 0 is the header, so this brings the busy header into view.
		setSelection(0);
	}

	/** 显示正在刷新的头部并通知监听器刷新 */
	public void onfresh() {
		autoPull();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/** 刷新结束（success表示是否取到数据），头部收起 */
	public void stopRefresh(boolean success) {
		mRefreshing = false;
		setHeaderHeight(0);
		show(mHeader, false, "下拉刷新");
	}

	public void stopLoadMore() {
		mLoading = false;
		// After noData has turned loading off, its no-more-data text is kept rather than replaced.
		if (mEnablePullLoad) {
			show(mFooter, false, "查看更多");
		}
	}

	private void loadMore() {
		// Ignored while loading is off or a load is running, so repeated taps or scroll stops call
		// onLoadMore only once.
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			show(mFooter, true, "正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets the start point when no ACTION_DOWN reached this view, so the first move does not
		// measure from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// Pulls only when the list is at its top. Once the header is open (height > 0), upward
			// moves shrink it again.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// Divides finger travel by 1.8 to give resistance: a 90 px drag adds 50 px of
				// header. Math.max keeps the height from going negative.
				height = Math.max(0, height + (int) (dy / 1.8f));
				setHeaderHeight(height);
				show(mHeader, false, height > mHeaderMax ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned at the header while it grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release above mHeaderMax starts the refresh and leaves the header open; a shorter
			// pull snaps it closed.
			if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
				if (mHeader.getLayoutParams().height > mHeaderMax) {
					onfresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener rather than replacing the list's own, so the callbacks
		// below can forward to it.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// 滑动到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// getFirstVisiblePosition() > 0 skips the case where the header is still on screen, as
			// when all rows fit. getCount() includes the header and footer, so the last position
			// is the footer.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
