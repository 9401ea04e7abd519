// Stand-in for the Sina Weibo SDK user API (com.weibo.sdk.android.api.UsersAPI).
// No network: every call answers its listener with onError, synchronously.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onError(new WeiboException("Weibo user lookup is not available"));
	}
}
