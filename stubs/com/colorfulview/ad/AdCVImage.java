// Stand-in for the ColorfulView ad SDK view (com.colorfulview.ad.AdCVImage).
// It serves no ad: every request is answered with onFailedAd, posted to the main thread,
// and the view shows nothing.
package com.colorfulview.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdCVImage extends ImageView {
	public static final int ERROR_NO_AD = -1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdCVListener mListener;

	private final Runnable mFail = new Runnable() {
		public void run() {
			if (mListener != null) {
				mListener.onFailedAd(ERROR_NO_AD);
			}
		}
	};

	public AdCVImage(Context context) {
		super(context);
	}

	public AdCVImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int interval, int retries) {
	}

	public void setAdListener(AdCVListener listener) {
		mListener = listener;
	}

	public void setDomain(String domain) {
	}

	public void setAdClickable(boolean clickable) {
	}

	public void setDivide(int first, int second) {
	}

	public void setMediaPosition(int media, int position) {
	}

	public void showAdFullScreen() {
		requestAd();
	}

	public void getAdInOrientation(int orientation) {
		requestAd();
	}

	public void setPolling(boolean polling) {
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mFail);
	}

	public void release() {
		mHandler.removeCallbacks(mFail);
		mListener = null;
	}

	/** Flushes the SDK's cached ad logs; there are none. */
	public void dealwithLogCached() {
	}

	private void requestAd() {
		mHandler.removeCallbacks(mFail);
		mHandler.post(mFail);
	}
}
