/*
 * Animates horizontal scrolling of the layout's content. scrollLayout starts a Scroller and asks
 * for a redraw, and computeScroll moves to the scroller's current x on each frame until it
 * finishes.
 */
package com.prilerex.chinadaily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollLinearLayout extends LinearLayout {

	private Scroller scroll;
	
	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scroll = new Scroller(context);
	}

	public void scrollLayout(int startX, int startY, int dx, int dy, int duration) {
		scroll.startScroll(startX, startY, dx, dy, duration);
		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		
		if (scroll.computeScrollOffset()) {
			int scrollX = scroll.getCurrX();
			// Only x is applied and y is forced to 0, so the startY and dy values passed to
			// scrollLayout have no visible effect.
			scrollTo(scrollX, 0);
			
			// Posting another invalidate keeps computeScroll running each frame until
			// computeScrollOffset returns false.
			postInvalidate();
		}
	}
}
