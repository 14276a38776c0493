/*
 * Signs the user in through Weibo single sign-on, hands the account to the app, then finishes with
 * RESULT_OK or RESULT_CANCELED for the caller. onCreate starts authorization, and the result comes
 * back through onActivityResult into the SSO handler. AuthDialogListener then turns the returned
 * bundle into a token and saves it. Two chained API calls follow: MyRequestListener of type 1
 * reads the uid, then type 2 reads the screen name and passes both to GetupUtil.createUser. Errors
 * and success end as a message to MyHandler, which calls GetupUtil.makeToast, sets the result and
 * closes the activity; cancelling finishes directly.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

public class LoginActivity extends Activity {

	private static final String CONSUMER_KEY = "YOUR_APP_KEY";

	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * Filled from the type 1 response, then read by the type 2 request and by createUser; 0 until
	 * then.
	 */
	private long userId = 0;
	private String userName = "";
	/**
	 * Set in AuthDialogListener.onComplete and reused by both API calls, so it must be set before
	 * any MyRequestListener runs.
	 */
	private Oauth2AccessToken accessToken = null;
	private SsoHandler mSsoHandler = null;
	private MyHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate on the main thread, so the no-argument Handler constructor binds it
		// to the main looper, and messages posted from API callbacks are handled there. Both
		// constructor arguments are this same activity.
		handler = new MyHandler(this, LoginActivity.this);

		// 创建微博实例
		Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);

		// Sso认证
		mSsoHandler = new SsoHandler(LoginActivity.this, mWeibo);

		// 始终采用Sso认证方式
		mSsoHandler.authorize(new AuthDialogListener());
	}

	/**
	 * 如果使用了Weibo客户端SSO登陆，则必须实现此方法，接受授权返回的结果 否则无法从微博客户端返回数据给本应用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO授权回调
		// 重要：发起SSO登陆的Activity必须重写onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 授权对话框 接口监听器
	 */
	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid session is saved and goes on to request the uid; otherwise no message
			// is sent.
			if (accessToken.isSessionValid()) {
				// 保存Token到SharedPreferences
				AccessTokenKeeper.keepAccessToken(LoginActivity.this, accessToken);
				AccountAPI accountAPI = new AccountAPI(accessToken);
				accountAPI.getUid(new MyRequestListener(1));
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Dialog errors and SDK exceptions are both reported as code -1, the network-failure
			// case in MyHandler.
			handler.sendMessage(handler.obtainMessage(-1));
		}

		/**
		 * Cancelling finishes the activity with RESULT_CANCELED, the result it holds until set.
		 */
		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			handler.sendMessage(handler.obtainMessage(-1));
		}

	}

	private class MyRequestListener implements RequestListener {

		private int type;

		public MyRequestListener(int type) {
			this.type = type;
		}

		@Override
		public void onComplete(String response) {

			if (type == 1) {
				// Takes the text between "uid": and the first closing brace. For example, with
				// {"uid":12345} the key sits at index 1, so startIndex is 1+6=7 and endIndex is
				// 12, and substring yields 12345.
				int startIndex = response.indexOf("\"uid\":") + "\"uid\":".length();
				int endIndex = response.indexOf("}");
				userId = Long.valueOf(response.substring(startIndex, endIndex));

				UsersAPI usersAPI = new UsersAPI(accessToken);
				usersAPI.show(userId, new MyRequestListener(2));
			} else if (type == 2) {
				// The name runs from just after "name":" up to the next double quote, so
				// "name":"abc", yields abc.
				int startIndex = response.indexOf("\"name\":\"") + "\"name\":\"".length();
				int endIndex = response.indexOf("\"", startIndex);
				userName = response.substring(startIndex, endIndex);

				// Passes the handler and code 1, the code MyHandler treats as success.
				GetupUtil.createUser(userId, userName, handler, 1, LoginActivity.this);
			}
		}

		@Override
		public void onIOException(IOException e) {
			handler.sendMessage(handler.obtainMessage(-1));
		}

		@Override
		public void onError(WeiboException e) {
			handler.sendMessage(handler.obtainMessage(-1));
		}
	}

	private static class MyHandler extends Handler {

		private Context context = null;
		private Activity activity = null;

		public MyHandler(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Code -3 shows msg.obj as the text, -2 reports a bad server reply and -1 a network
			// failure, all ending with RESULT_CANCELED. Code 1 ends with RESULT_OK. Any other code
			// is ignored and the activity stays open.
			int what = msg.what;

			if (what == -3) {
				GetupUtil.makeToast(context, (String) msg.obj);
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			} else if (what == -2) {
				GetupUtil.makeToast(context, "服务器返回数据异常");
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			} else if (what == -1) {
				GetupUtil.makeToast(context, "网络连接失败");
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			} else if (what == 1) {
				GetupUtil.makeToast(context, "登录成功");
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
	};
}
