// Stand-in for the Weibo SDK's statuses API: a post with a picture succeeds when the file exists.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		// Content, coordinates and token are ignored, and nothing is posted.
		if (new File(file).exists()) {
			listener.onComplete("{}");
		} else {
			listener.onIOException(new IOException(file));
		}
	}
}
