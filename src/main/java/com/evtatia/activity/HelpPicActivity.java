/*
 * Fills the shared help_topic layout with a fixed text on the puzzle; the back view is the only
 * listener, so a click vibrates, then finishes.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Help on pictures and the puzzle; Back finishes.
 */
public class HelpPicActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the other help screens; this screen and they differ only in the topic and
		// text set below.
		setContentView(R.layout.help_topic);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.topic)).setText("图片与拼图");
		((TextView)findViewById(R.id.text)).setText("早起闹铃响起后，要把打乱成九块的图片拼好才能起床。\n把一块拖到它该在的位置就会放好；按住可以看原图；每次最多换三次图片。\n拼图用的是资源中心“本地”里的图片，可以在“网络”里下载更多。");
	}

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		finish();
	}
}
