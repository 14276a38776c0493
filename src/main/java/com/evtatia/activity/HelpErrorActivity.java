/*
 * Fills the shared help_topic layout with a fixed problem list; the back view alone listens, so a
 * click vibrates and then closes the screen.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Help on common problems; Back finishes.
 */
public class HelpErrorActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the layout shared by all help screens, so the ids back, topic and text must
		// exist in it.
		setContentView(R.layout.help_topic);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.topic)).setText("常见问题");
		((TextView)findViewById(R.id.text)).setText("闹铃不响：请确认闹铃计划已打开、当天已勾选，并且没有被清理软件关闭。\n网络连接失败：请检查网络后再试。\n图片载入失败：请确认存储卡可用。");
	}

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		finish();
	}
}
