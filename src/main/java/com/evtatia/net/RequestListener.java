/*
 * Implementers receive one of two calls: the response as a string, or the exception.
 */
package com.evtatia.net;

/**
 * 请求的监听器
 * onComplete：服务器完成请求后的回调方法
 * onException：网络异常后的回调方法
 */
public interface RequestListener {
	void onComplete(String response);
	void onException(Exception e);
}
