// Stand-in for the Weibo SDK's sign-in dialog error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
