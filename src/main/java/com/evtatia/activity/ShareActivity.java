/*
 * Composes a post made of editable text and a stored picture, and uploads it through the Weibo
 * StatusesAPI. The folder name, picture name and starting text come from the launching intent's
 * extras, and a counter shows how many of 140 characters remain. On start the saved access token
 * is read; if it is not valid, LoginActivity is started with request code 1, and onActivityResult
 * then rereads the token and the user name from the "Getup" preferences. The upload listener posts
 * its outcome to MyHandler, which shows a toast, dismisses the progress dialog and closes the
 * screen on success.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareActivity extends Activity implements View.OnClickListener {
	
	/**
	 * This field is static, so the token is shared at class level; it is replaced in onCreate and
	 * again after a successful login.
	 */
	public static Oauth2AccessToken accessToken = null;
	
	private TextView userNameView = null;
	private EditText contentView = null;
	private TextView countView = null;
	private Button uploadView = null;
	
	private String folderName = null;
	private String picName = null;
	private MyHandler handler = null;
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.share);
		
		// 获取传递参数
		Bundle bundle = this.getIntent().getExtras();
		folderName = bundle.getString("folder_name");
		picName = bundle.getString("pic_name");
		// Defaults to an empty string, so the counter starts at 140 when no text is passed.
		String picContent = bundle.getString("pic_content", "");
		
		userNameView = (TextView)findViewById(R.id.user_name);
		
		contentView = (EditText)findViewById(R.id.content);
		contentView.setText(picContent);
		
		countView = (TextView)findViewById(R.id.count);
		// Remaining count is 140 minus the text length; for example, 25 characters shows 115.
		countView.setText("\u8fd8\u53ef\u4ee5\u8f93\u5165"+(140-picContent.length())+"\u5b57");
		// 添加文字监听
		contentView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit from the field's current length.
				countView.setText("\u8fd8\u53ef\u4ee5\u8f93\u5165"+(140-contentView.getText().length())+"\u5b57");
			}
		});
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageView thumbnailView = (ImageView)findViewById(R.id.thumbnail);
		imageLoader.displayImage(GetupUtil.folderPic2Uri(folderName, picName, true, true), thumbnailView);
		
		uploadView = (Button)findViewById(R.id.upload);
		uploadView.setOnClickListener(this);
		
		// 实例化 ProgressDialog 对象
		pd = new ProgressDialog(this);
		pd.setMessage("  \u53d1\u5e03\u4e2d...  ");
		
		// 实例化 MyHandler 对象
		handler = new MyHandler(this, this, pd);
		
		// 读取AccessToken, 若有效则显示用户名, 若无效则登陆
		accessToken = AccessTokenKeeper.readAccessToken(this);
		if (accessToken.isSessionValid()) {
			SharedPreferences sp = getSharedPreferences("Getup", MODE_PRIVATE);
			String userName = sp.getString("user_name", "");
			userNameView.setText(userName);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 1);
		}
	}
	
	@Override
	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		if (v == uploadView) {
			String content = contentView.getText().toString();
			// Only a completely empty text is rejected; text made only of whitespace is still
			// uploaded.
			if (content.equals("")) {
				GetupUtil.makeToast(this, "\u8bf7\u8f93\u5165\u5185\u5bb9");
			} else {
				// The token can still be invalid here, because onActivityResult rereads it only
				// when login returns RESULT_OK.
				if (accessToken.isSessionValid() == false) {
					GetupUtil.makeToast(this, "\u8bf7\u5148\u767b\u5f55");
				} else {
					// The dialog stays up until MyHandler dismisses it on either outcome, or until
					// onDestroy dismisses it.
					pd.show();
					
					StatusesAPI api = new StatusesAPI(accessToken);
					api.upload(content, GetupUtil.loadFilePath(folderName, picName), "", "", new RequestListener() {

						@Override
						public void onIOException(IOException e) {
							// Message code -1 marks a failure, whether the listener reports an IO
							// error or an API error.
							handler.sendMessage(handler.obtainMessage(-1));
						}

						@Override
						public void onError(WeiboException e) {
							handler.sendMessage(handler.obtainMessage(-1));
						}

						@Override
						public void onComplete(String response) {
							// Message code 1 marks success.
							handler.sendMessage(handler.obtainMessage(1));
						}
					});
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login leaves the old token and an empty user name in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				SharedPreferences sp = getSharedPreferences("Getup", MODE_PRIVATE);
				String userName = sp.getString("user_name", "");
				userNameView.setText(userName);
				accessToken = AccessTokenKeeper.readAccessToken(this);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// A reply that comes after the screen is gone finds its progress dialog already closed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pd.dismiss();
	}
	
	/**
	 * Handler created in onCreate, so handleMessage runs on the thread that created the activity
	 * rather than on the listener's thread.
	 */
	private static class MyHandler extends Handler {
		private Context context = null;
		private Activity activity = null;
		private ProgressDialog pd = null;
		
		public MyHandler(Context c, Activity a, ProgressDialog d) {
			context = c;
			activity = a;
			pd = d;
		}
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Any other message code only dismisses the dialog.
			if (what == -1) {
				GetupUtil.makeToast(context, "\u53d1\u5e03\u5931\u8d25");
			} else if (what == 1) {
				GetupUtil.makeToast(context, "\u53d1\u5e03\u6210\u529f");
				activity.finish();
			}
			pd.dismiss();
		}
	};
}
