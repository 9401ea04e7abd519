// Stand-in for the Sina Weibo SDK entry point (com.weibo.sdk.android.Weibo).
// The real SDK signs the user in on Weibo's own page. Here signing in needs only a network: with
// one, authorize answers onComplete with a new token, valid for a day, for user 1; without one, it
// answers onError, as the page does when it cannot load. Answers come on the main thread.
package com.weibo.sdk.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo {
	private static Weibo mInstance;

	/**
	 * Both arguments are ignored, whereas the SDK keeps them as the app key and redirect URL of
	 * its sign-in request.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		return mInstance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (online) {
					Bundle values = new Bundle();
					values.putString("access_token", UUID.randomUUID().toString());
					values.putString("expires_in", "86400");
					values.putString("uid", "1");
					listener.onComplete(values);
				} else {
					listener.onError(new WeiboDialogError("Network not available"));
				}
			}
		});
	}
}
