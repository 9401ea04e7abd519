/*
 * A WebView that drives a javascript text-selection script. Touch-down and long-press are turned
 * into javascript: URL calls on android.selection. The script answers through a
 * TextSelectionJavascriptInterface registered in setup, which calls tsjiSelectionChanged or
 * tsjiJSError here. Selected text is passed on to the OnSelectionChangedListener if one is set.
 * setParentScroll must be called before the first touch on SDK 15 and lower, because onTouch reads
 * both parents there.
 */
package com.prilerex.chinadaily.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prilerex.chinadaily.util.DailyUtil;

import java.util.Locale;

/**
 * WebView that forwards touches to a javascript text selection script
 * and reports the selected text to an OnSelectionChangedListener.
 */
public class TextSelectionWebView extends WebView implements TextSelectionJavascriptInterfaceListener, View.OnTouchListener, View.OnLongClickListener  {
	private static final String TAG="TextSelectionWebView";
	protected TextSelectionJavascriptInterface textSelectionJSInterface = null;
	protected ScrollView parentScroll;
	protected LinearLayout parentContainer;
	protected Context ctx;
	
	public TextSelectionWebView(Context context) {
		super(context);
		ctx = context;
		setup(context);
	}

	public TextSelectionWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		setup(context);
	}

	public TextSelectionWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		setup(context);
	}

	public void setParentScroll(ScrollView parent, LinearLayout layout){
		parentScroll = parent;
		parentContainer = layout;
	}
	
	public void enableSelection(boolean enable) {
		// Only long-click is toggled; touch-down events are still sent to startTouch.
		setLongClickable(enable);
	}
	protected void setup(Context context) {
		setLongClickable(true);
		setOnLongClickListener(this);
		setOnTouchListener(this);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// for showing videos inline - you may need an external plugin to see video files
		getSettings().setPluginsEnabled(true);
		
		textSelectionJSInterface =  new TextSelectionJavascriptInterface(context, this);
		// The script can reach this object under the name returned by getInterfaceName.
		addJavascriptInterface(textSelectionJSInterface, textSelectionJSInterface.getInterfaceName());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction()==MotionEvent.ACTION_DOWN){
				int yoff = 0;
				if(Build.VERSION.SDK_INT <= 15) {
					// On SDK 15 and lower, the touch y is corrected by how far the parent scroll
					// has moved past the container's top. A negative offset is clamped to zero
					// below.
					yoff = parentScroll.getScrollY() - parentContainer.getTop(); 	
				}
				
				if(yoff <= 0)	
					yoff = 0;
				
				// The touch position and the WebView scale both pass through
				// DailyUtil.getDensityIndependentValue, and the converted position is then divided
				// by the converted scale.
				float scale = DailyUtil.getDensityIndependentValue(getScale(), ctx);
				float XPIX = DailyUtil.getDensityIndependentValue(event.getX(),ctx)/scale;
				float YPIX = DailyUtil.getDensityIndependentValue(event.getY()-yoff,ctx)/scale;
				
				// Locale.US keeps '.' as decimal separator inside the javascript call
				final String startTouchUrl = String.format(Locale.US, "javascript:android.selection.startTouch(%f, %f);",
						Float.valueOf(XPIX), Float.valueOf(YPIX));
				loadUrl(startTouchUrl);
		}
		// Returning false lets the WebView still handle the touch normally, including scrolling
		// and detecting the long click.
		return false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		loadUrl("javascript:android.selection.longTouch();");
		// Returning true consumes the long click, so the WebView's default long-press handling
		// does not run.
		return true;
	}
	
	protected OnSelectionChangedListener mOnSelChangedListener;
	public interface OnSelectionChangedListener {
		void onSelectionChanged(String str);
	}
	public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
		mOnSelChangedListener = onSelectionChangedListener;
	}
	
	// the listener methods
	@Override
	public void tsjiJSError(String message) {
		Log.e(TAG, "JSError: " + message);
	}

	@Override
	public void tsjiSelectionChanged(String menuBounds, String text) {
		// menuBounds is not used. Without a listener, the selected text is dropped.
		if (mOnSelChangedListener != null) {
			mOnSelChangedListener.onSelectionChanged(text);
		}
	}

}
