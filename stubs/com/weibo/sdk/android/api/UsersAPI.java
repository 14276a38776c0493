// Stand-in for the Weibo SDK's users API: answers the test account's uid and name.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken token) {
	}

	public void show(long uid, RequestListener listener) {
		// Ignores uid; answers the test account.
		listener.onComplete("{\"id\":" + Weibo.getUid() + ",\"name\":\"" + Weibo.getName() + "\"}");
	}
}
