// Stand-in for the Weibo SDK's account API: answers the test account's uid.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {
	public AccountAPI(Oauth2AccessToken token) {
	}

	public void getUid(RequestListener listener) {
		// Calls back at once, with no network request.
		listener.onComplete("{\"uid\":" + Weibo.getUid() + "}");
	}
}
