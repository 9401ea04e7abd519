// Stand-in for the Sina Weibo SDK entry point (com.weibo.sdk.android.Weibo).
// Sign-in is not available here: authorize answers onWeiboException on the main thread.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	private static Weibo mInstance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		return mInstance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
			}
		});
	}
}
