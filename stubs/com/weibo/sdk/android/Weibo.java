// Stand-in for the Weibo SDK's entry point; it also holds the test account, the only way to sign in.
package com.weibo.sdk.android;

public class Weibo {
	static long uid;
	static String name;

	/**
	 * Signs in the account that SsoHandler, AccountAPI and UsersAPI report; a null name signs out.
	 */
	public static void setTestAccount(long uid, String name) {
		Weibo.uid = uid;
		Weibo.name = name;
	}

	public static boolean hasAccount() {
		return name != null;
	}

	public static long getUid() {
		return uid;
	}

	public static String getName() {
		return name;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		// Ignores both arguments; the SDK keeps them in one shared instance.
		return new Weibo();
	}
}
