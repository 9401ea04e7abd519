/*
 * Gives an inner picture pager priority over the outer article pager. On each intercept check, the
 * inner pager's visible rectangle is moved into screen coordinates, and a touch that lands inside
 * it is never intercepted.
 */
package com.prilerex.chinadaily.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The article pager. A touch inside the current page's picture pager is left to that pager, so
 * horizontal drags there turn pictures rather than articles.
 */
public class NewsListViewPager extends ViewPager {

	private ViewPager mInsidePager;
	/**
	 * Reused on every touch to avoid allocating in the event path.
	 */
	private Rect mRect = new Rect();
	private int[] mRootLocation = new int[2];

	public NewsListViewPager(Context context) {
		super(context);
	}

	public NewsListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The current page's picture pager, or null when it has none.
	 */
	public void setInsidePager(ViewPager pager) {
		mInsidePager = pager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// getGlobalVisibleRect is in window coordinates and false when nothing of the pager is on
		// screen; the root view's screen position turns it into screen coordinates.
		if (mInsidePager != null && mInsidePager.getGlobalVisibleRect(mRect)) {
			mInsidePager.getRootView().getLocationOnScreen(mRootLocation);
			mRect.offset(mRootLocation[0], mRootLocation[1]);
			// Raw coordinates are on the screen, like the offset rectangle: a pager visible at
			// (0,100)-(480,400) with the root at screen (0,25) keeps raw y from 125 to 424.
			if (mRect.contains((int) event.getRawX(), (int) event.getRawY())) {
				return false;
			}
		}
		// Outside the picture pager, or when none is set, normal paging applies.
		return super.onInterceptTouchEvent(event);
	}
}
