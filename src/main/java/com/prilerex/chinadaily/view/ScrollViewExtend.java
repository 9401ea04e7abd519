/*
 * Adds nothing to ScrollView; both constructors pass straight through, and the two-argument one
 * lets layouts inflate it with attributes.
 */
package com.prilerex.chinadaily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The article page's vertical scroller (scroll_news_page in content_news_page).
 */
public class ScrollViewExtend extends ScrollView {

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
