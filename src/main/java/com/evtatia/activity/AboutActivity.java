/*
 * Puts a fixed topic and text into the shared help_topic layout; the back view is the only click
 * source, so any click vibrates and then closes the screen.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About the app; Back finishes.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every help screen uses this layout and differs only in the topic and text set below.
		setContentView(R.layout.help_topic);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.topic)).setText("关于");
		((TextView)findViewById(R.id.text)).setText("早睡早起闹钟 Getup\n早上拼图起床，晚上按时睡觉，和小组一起养成好作息。");
	}

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		finish();
	}
}
