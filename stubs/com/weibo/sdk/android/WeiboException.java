// Stand-in for the Weibo SDK's service error.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
