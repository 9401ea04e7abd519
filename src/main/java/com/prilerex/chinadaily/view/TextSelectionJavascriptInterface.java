/*
 * Bridges a selection script in a WebView to a listener: the page calls the annotated methods
 * under a fixed interface name, and each call is forwarded as it comes.
 */
package com.prilerex.chinadaily.view;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object the selection script (assets/android.selection.js) calls back through, registered
 * under getInterfaceName(). Calls arrive on the WebView's JavaScript thread and are passed on as
 * they are; the listener (TextSelectionWebView) only hands the text on.
 */
public class TextSelectionJavascriptInterface {

	private static final String INTERFACE_NAME = "TextSelection";

	private TextSelectionJavascriptInterfaceListener mListener;

	/**
	 * The context is accepted but not kept; only the listener is stored, and both calls expect it
	 * to be set.
	 */
	public TextSelectionJavascriptInterface(Context context, TextSelectionJavascriptInterfaceListener listener) {
		mListener = listener;
	}

	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	/**
	 * @param menuBounds	JSON object with left, top, right and bottom of the selection, in page pixels
	 * @param text			the selected word
	 */
	@JavascriptInterface
	public void selectionChanged(String menuBounds, String text) {
		mListener.tsjiSelectionChanged(menuBounds, text);
	}

	/**
	 * On newer Android versions, page script can call only methods that carry this annotation.
	 */
	@JavascriptInterface
	public void jsError(String message) {
		mListener.tsjiJSError(message);
	}
}
