// Stand-in for the Facebook SDK's Graph API runner (com.facebook.android.AsyncFacebookRunner).
// Each call answers on its own thread, as the real runner does. A "me/feed" POST with a valid token
// keeps the post (message and picture URL) in memory, in posts, and answers its id; without one it
// answers an error. Every other request answers that it is not available. logout forgets the
// token.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	/** The posts made, in order: their message and their picture URL (null for none). */
	public static final ArrayList<String[]> posts = new ArrayList<String[]>();

	private Facebook mFacebook;

	/**
	 * Only onComplete exists here, whereas the SDK's listener also has onIOException,
	 * onFileNotFoundException, onMalformedURLException and onFacebookError.
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(answer(graphPath, parameters, httpMethod).toString(), state);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
	}

	private JSONObject answer(String graphPath, Bundle parameters, String httpMethod) throws JSONException {
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			return error("Facebook " + graphPath + " is not available");
		}
		if (!mFacebook.isSessionValid()) {
			return error("An active access token must be used");
		}
		synchronized (posts) {
			posts.add(new String[] { parameters.getString("message"), parameters.getString("picture") });
			return new JSONObject().put("id", "1_" + posts.size());
		}
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message));
	}

	public void logout(Context context, final RequestListener listener) {
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		new Thread() {
			public void run() {
				listener.onComplete("true", null);
			}
		}.start();
	}
}
