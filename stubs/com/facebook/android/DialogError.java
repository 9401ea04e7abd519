// Stand-in for the Facebook SDK's sign-in page error (com.facebook.android.DialogError).
package com.facebook.android;

public class DialogError extends Exception {
	/**
	 * Only a message is kept here, whereas the SDK's DialogError also takes an error code and the
	 * failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
