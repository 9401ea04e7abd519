/*
 * Runs Weibo sign-in and sharing for one screen. login opens the SDK's authorize dialog. On a
 * valid token it stores the token in the shared static accessToken, in WeiboTokenKeeper and as a
 * setting, then reports to the listener. A share requested without a valid token is parked in
 * mShareContent and mSharePicPath while a sign-in runs, and the share screen opens once sign-in
 * succeeds; any failure drops the parked share. logout clears the static token, the stored token
 * and the setting.
 */
package com.prilerex.chinadaily.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prilerex.chinadaily.WeiboShareActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * Signs in to and out of Sina Weibo and opens the share screen. The login state is recorded in
 * SettingsUtil; the token is kept by WeiboTokenKeeper.
 */
public class WeiboUtil {
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.example.com/weibo/callback";

	/**
	 * Result codes passed to OnWeiboStatusListener.
	 */
	public static final int RESULT_LOGIN = 1;
	public static final int RESULT_LOGIN_FAILED = 2;
	public static final int RESULT_LOGOUT = 3;

	/**
	 * The token of the signed-in user, read from WeiboTokenKeeper when none is loaded yet.
	 */
	public static Oauth2AccessToken accessToken = null;

	public interface OnWeiboStatusListener {
		/**
		 * @param result	RESULT_LOGIN, RESULT_LOGIN_FAILED or RESULT_LOGOUT
		 */
		public void onWeiboStatus(int result);
	}

	private Context mContext;
	private OnWeiboStatusListener mListener;
	/**
	 * Whether the running sign-in toasts its outcome; each login call sets it, so a later call
	 * changes it for callbacks still pending.
	 */
	private boolean mPrompt;
	// a share waiting for the sign-in to finish
	private String mShareContent = null;
	private String mSharePicPath = null;

	public WeiboUtil(Context context, OnWeiboStatusListener listener) {
		mContext = context;
		mListener = listener;
		// The token is static and shared by every WeiboUtil, so storage is read only while none is
		// loaded, as for the first instance or the first one after logout.
		if (accessToken == null) {
			accessToken = WeiboTokenKeeper.readAccessToken(context);
		}
	}

	/**
	 * @param prompt	tell the user the outcome with a toast
	 */
	public void login(boolean prompt) {
		mPrompt = prompt;
		Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL).authorize(mContext, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The expiry comes from the expires_in string value; a token that is not a valid
				// session counts as a failure and nothing is stored.
				Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"),
						values.getString("expires_in"));
				if (token.isSessionValid()) {
					accessToken = token;
					WeiboTokenKeeper.keepAccessToken(mContext, token, values.getString("uid"));
					SettingsUtil.setLoginSinaWeibo(mContext, true);
					if (mPrompt) {
						Toast.makeText(mContext, "Signed in to Weibo.", Toast.LENGTH_SHORT).show();
					}
					report(RESULT_LOGIN);
					// A share parked by showShareWeibo goes ahead only after the listener has
					// heard RESULT_LOGIN.
					if (mShareContent != null) {
						startShare(mShareContent, mSharePicPath);
					}
				} else {
					loginFailed("invalid token");
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				loginFailed(e.getMessage());
			}

			@Override
			public void onError(WeiboDialogError e) {
				loginFailed(e.getMessage());
			}

			@Override
			public void onCancel() {
				loginFailed("cancelled");
			}
		});
	}

	private void loginFailed(String message) {
		// The parked share is dropped so that a later successful sign-in does not open the share
		// screen unasked.
		mShareContent = null;
		mSharePicPath = null;
		if (mPrompt) {
			Toast.makeText(mContext, "Weibo sign-in failed: " + message, Toast.LENGTH_LONG).show();
		}
		report(RESULT_LOGIN_FAILED);
	}

	public void logout() {
		accessToken = null;
		WeiboTokenKeeper.clear(mContext);
		SettingsUtil.setLoginSinaWeibo(mContext, false);
		report(RESULT_LOGOUT);
	}

	private void report(int result) {
		if (mListener != null) {
			mListener.onWeiboStatus(result);
		}
	}

	/**
	 * Opens the share screen with the text and picture (an empty path shares text only), signing
	 * in first when there is no valid token.
	 */
	public void showShareWeibo(String content, String picPath) {
		if (accessToken != null && accessToken.isSessionValid()) {
			startShare(content, picPath);
		} else {
			mShareContent = content;
			mSharePicPath = picPath;
			// A share always prompts with toasts, whatever an earlier login call asked for.
			login(true);
		}
	}

	private void startShare(String content, String picPath) {
		// Cleared first so that a later sign-in in this instance does not repeat the share.
		mShareContent = null;
		mSharePicPath = null;
		Intent intent = new Intent(mContext, WeiboShareActivity.class);
		intent.putExtra(WeiboShareActivity.EXTRA_ACCESS_TOKEN, accessToken.getToken());
		intent.putExtra(WeiboShareActivity.EXTRA_WEIBO_CONTENT, content);
		intent.putExtra(WeiboShareActivity.EXTRA_PIC_URI, picPath);
		mContext.startActivity(intent);
	}
}
