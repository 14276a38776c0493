/*
 * Lets a group member share a plain-text invitation through any app that accepts it. The caller
 * must put group_name and group_invite_code extras in the intent; both are read once in onCreate
 * and used when the invite row is clicked.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class InviteActivity extends Activity implements OnClickListener {
	private ImageButton backView = null;
	private LinearLayout inviteView = null;
	
	private String groupName = null;
	private String groupInviteCode = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        
        // getExtras must return a bundle, and the invite code must be non-null, since the click
        // handler calls equals on it.
        Bundle bundle = getIntent().getExtras();
        groupName = bundle.getString("group_name");
        groupInviteCode = bundle.getString("group_invite_code");
        
        backView = (ImageButton)findViewById(R.id.back);
        backView.setOnClickListener(this);
        inviteView = (LinearLayout)findViewById(R.id.invite);
        inviteView.setOnClickListener(this);
    }

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		
		if(v == backView) {
			finish();
		} else if (v == inviteView) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			String text = "亲，我在“早睡早起闹钟”里面创建了一个小组，小组";
			// An empty invite code makes the message name the group; otherwise the message gives
			// the code instead of the name.
			if(groupInviteCode.equals("")) {
				text += "名称是" + groupName;
			} else {
				text += "代号是" + groupInviteCode;
			}
			text += "，快来加入吧。App下载地址是http://download.example/app";
			intent.putExtra(Intent.EXTRA_TEXT, text);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser makes the user pick a sharing app each time, with a title about inviting
			// friends.
			startActivity(Intent.createChooser(intent, "邀请好友"));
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
}
