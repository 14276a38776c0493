/*
 * Fills the shared help_topic layout with a fixed text on groups; the back view is the only
 * listener, so a click vibrates, then finishes.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Help on groups; Back finishes.
 */
public class HelpGroupActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the other help screens; this screen and they differ only in the topic and
		// text set below.
		setContentView(R.layout.help_topic);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.topic)).setText("小组");
		((TextView)findViewById(R.id.text)).setText("加入或创建一个小组，和组员约定同样的起床、睡觉时间。\n在小组作息时间前后一个小时内都可以打卡，打卡越多，小组热度越高。\n在“留言”里和组员互相督促，在“小组”里可以邀请好友或退出小组。");
	}

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		finish();
	}
}
