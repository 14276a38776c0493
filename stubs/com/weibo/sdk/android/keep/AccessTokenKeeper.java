// Stand-in for the Weibo SDK's token store: the token in SharedPreferences.
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
			.putString("token", token.getToken())
			.putLong("expiresTime", token.getExpiresTime())
			.commit();
	}

	/**
	 * With nothing stored the token is empty and so not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken(sp.getString("token", ""), "0");
		token.setExpiresTime(sp.getLong("expiresTime", 0));
		return token;
	}
}
