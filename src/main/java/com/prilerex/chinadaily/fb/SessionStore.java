/*
 * Saves, restores and wipes a Facebook session's access token and expiry in a private preference
 * file, through static methods that take the session and a context; restore reads back what save
 * wrote.
 */
package com.prilerex.chinadaily.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry time in their own preference file.
 */
public class SessionStore {
	private static final String PREFERENCES_NAME = "facebook_session";

	public static void save(Facebook session, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a restore that follows at once sees the new values.
		pref.edit()
			.putString("token", session.getAccessToken())
			.putLong("expiresTime", session.getAccessExpires())
			.commit();
	}

	/**
	 * With nothing kept, the token stays null.
	 */
	public static void restore(Facebook session, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		session.setAccessToken(pref.getString("token", null));
		// With no stored expiry, the session's expiry becomes 0.
		session.setAccessExpires(pref.getLong("expiresTime", 0));
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Removes every key in this file, token and expiry alike, so the next restore yields a
		// null token.
		pref.edit().clear().commit();
	}
}
