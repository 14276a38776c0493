/*
 * Fills the shared help_topic layout with a fixed topic and text; only the back view has a
 * listener, so any click vibrates and finishes.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Help on the statistics screen; Back finishes.
 */
public class HelpDataActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the layout shared by all help screens; only the two texts below differ.
		setContentView(R.layout.help_topic);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.topic)).setText("统计数据");
		((TextView)findViewById(R.id.text)).setText("数据页记录了你晚上推迟睡觉的原因，\n也能看到大家的起床和睡觉时间分布，以及你在其中的位置。");
	}

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		finish();
	}
}
