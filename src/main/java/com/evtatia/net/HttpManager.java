/*
 * request returns at once; each call runs on its own new thread, and exactly one of onComplete and
 * onException runs, always on that thread and never the caller's. A non-2xx status, a timeout, an
 * encoding failure or a null params map all go to onException. The whole body is read into memory
 * before it is decoded.
 */
package com.evtatia.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：每个请求在新线程中进行，GET参数放在地址中，POST参数放在表单中，UTF-8编码
 */
public class HttpManager {
	private static final int TIMEOUT = 10000; // 连接和读取超时，毫秒

	public static void request(final String url, final HashMap<String, String> params, final String method, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					StringBuilder query = new StringBuilder();
					// Every key and value is form-encoded, so a space becomes + and & or = inside
					// a value is escaped, for example a -> "x y" gives a=x+y; HashMap sets the
					// order of the parameters, which is unspecified.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (query.length() > 0) {
							query.append('&');
						}
						query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					boolean isPost = "POST".equals(method);
					HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + query).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if (isPost) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream os = conn.getOutputStream();
						os.write(query.toString().getBytes("UTF-8"));
						os.close();
					}
					int code = conn.getResponseCode();
					// Only 200 to 299 pass: 404 / 100 = 4 gives "HTTP 404", and -1 for an
					// unreadable reply also fails.
					if (code / 100 != 2) {
						conn.disconnect();
						throw new IOException("HTTP " + code);
					}
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					is.close();
					conn.disconnect();
					response = new String(bos.toByteArray(), "UTF-8");
				} catch (Exception e) {
					listener.onException(e);
					return;
				}
				// 回调放在try之外，监听器自身的异常不会再报成网络异常
				listener.onComplete(response);
			}
		}.start();
	}
}
