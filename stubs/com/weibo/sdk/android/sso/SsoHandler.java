// Stand-in for the Weibo SDK's single sign-on: signs in the test account set by Weibo.setTestAccount.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/**
	 * Answers at once: a day-long token for the test account, or cancel when none is set.
	 */
	public void authorize(WeiboAuthListener listener) {
		if (Weibo.hasAccount()) {
			Bundle values = new Bundle();
			values.putString("access_token", "token" + Weibo.getUid());
			values.putString("expires_in", "86400");
			listener.onComplete(values);
		} else {
			listener.onCancel();
		}
	}

	/**
	 * Empty; in the SDK this hands the sign-in result to the listener.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
