/*
 * Stores, reads and wipes the Weibo token, its expiry and the user id in a private preference
 * file; readAccessToken and readUserUid read back what keepAccessToken wrote.
 */
package com.prilerex.chinadaily.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Weibo access token and the signed-in user's id in their own preference file.
 */
public class WeiboTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A null uid removes the stored one, so readUserUid then gives 0.
		pref.edit()
			.putString("token", token.getToken())
			.putLong("expiresTime", token.getExpiresTime())
			.putString("uid", uid)
			.commit();
	}

	/**
	 * With nothing kept, the token is empty and not a valid session.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// The defaults, an empty token and expiry 0, still build a token object, so callers never
		// get null.
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}

	public static long readUserUid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The id is stored as text and parsed here; with no stored id, the default "0" gives 0.
		return Long.parseLong(pref.getString("uid", "0"));
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Drops token, expiry and id together.
		pref.edit().clear().commit();
	}
}
