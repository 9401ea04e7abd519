// Stand-in for the Sina Weibo SDK status API (com.weibo.sdk.android.api.StatusesAPI).
// No network: every call answers its listener with onError, synchronously.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onError(new WeiboException("Weibo posting is not available"));
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		listener.onError(new WeiboException("Weibo posting is not available"));
	}
}
