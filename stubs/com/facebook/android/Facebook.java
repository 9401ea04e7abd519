// Stand-in for the Facebook SDK entry point (com.facebook.android.Facebook).
// The real SDK signs the user in on Facebook's own page. Here signing in needs only a network: with
// one, authorize keeps a new token, valid for a day, and answers onComplete; without one, it answers
// onError, as the page does when it cannot load. Answers come on the main thread.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * The app id is ignored, even when null, whereas the SDK rejects a null id with
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * An expiry of 0 makes the session invalid here, whereas the SDK treats 0 as a token that
	 * never expires.
	 */
	boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (online) {
					setAccessToken(UUID.randomUUID().toString());
					setAccessExpires(System.currentTimeMillis() + 86400 * 1000L);
					Bundle values = new Bundle();
					values.putString("access_token", mAccessToken);
					values.putString("expires_in", "86400");
					listener.onComplete(values);
				} else {
					listener.onError(new DialogError("Network not available"));
				}
			}
		});
	}
}
