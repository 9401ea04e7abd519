// Stand-in for the Sina Weibo SDK status API (com.weibo.sdk.android.api.StatusesAPI).
// Posts are kept in memory, in statuses, and answered with the new status; a token that is not a
// valid session is refused with onError. Every call answers its listener synchronously.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	/** The statuses posted, in order: their text and their picture's file (null for none). */
	public static final ArrayList<String[]> statuses = new ArrayList<String[]>();

	private Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * lat and lon are dropped, so no status keeps a location, whereas the SDK sends them with the
	 * post.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}

	private void post(String content, String file, RequestListener listener) {
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			listener.onError(new WeiboException("invalid_access_token"));
			return;
		}
		String response;
		synchronized (statuses) {
			statuses.add(new String[] { content, file });
			try {
				response = new JSONObject().put("id", statuses.size()).put("text", content).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		listener.onComplete(response);
	}
}
