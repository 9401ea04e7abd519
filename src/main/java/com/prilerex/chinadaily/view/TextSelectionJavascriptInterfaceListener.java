package com.prilerex.chinadaily.view;

/**
 * This listener receives the info from the TextSelectionJavascriptInterface class a Javascript object can pass 
 * @see		TextSelectionJavascriptInterface
 *
 *
 */
public interface TextSelectionJavascriptInterfaceListener {
	/**
	 * A output message from the javascript around selection
	 * @param menuBounds		The bounds and geometry of the selection
	 * @param text				The text currently selected by the user
	 */
	public void tsjiSelectionChanged(String menuBounds, String text);
	
	/**
	 * A output message from the  selection
	 * @param message		The error message
	 */
	public void tsjiJSError(String message);
}
