/*
 * Gives Facebook dialog listeners a default for every outcome except completion. Both kinds of
 * error are logged as warnings with their message, and a cancel is logged as a debug line, so
 * subclasses implement only onComplete.
 */
package com.prilerex.chinadaily.fb;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Base of the dialog listeners: errors and a cancel are only logged, and subclasses handle
 * onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onFacebookError(FacebookError e) {
		Log.w("Facebook", "Facebook Error: " + e.getMessage());
	}

	public void onError(DialogError e) {
		Log.w("Facebook", "Dialog Error: " + e.getMessage());
	}

	public void onCancel() {
		Log.d("Facebook", "Dialog cancelled");
	}
}
