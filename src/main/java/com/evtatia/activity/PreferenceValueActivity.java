/*
 * Edits one integer setting on a square ValueView: the "type" extra picks the title, range and
 * labels, and "value" gives the starting value. The OK button returns the view's current value as
 * "value" with RESULT_OK; leaving by the back key gives the caller the default RESULT_CANCELED.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.view.ValueView;
import com.umeng.analytics.MobclickAgent;

public class PreferenceValueActivity extends Activity implements View.OnClickListener {

	private ImageButton okView = null;
	private ValueView valueView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_value);

		Bundle extras = getIntent().getExtras();
		int type = extras.getInt("type");
		int value = extras.getInt("value");
		
		okView = (ImageButton) findViewById(R.id.ok);
		okView.setOnClickListener(this);
		TextView topicView = (TextView) findViewById(R.id.topic);
		valueView = (ValueView) findViewById(R.id.value);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
		// Makes the view square, as wide as the display minus 100 pixels; on a 720-pixel-wide
		// display that is 620 by 620.
		rllp.width = getWindowManager().getDefaultDisplay().getWidth() - 100;
		rllp.height = rllp.width;
		valueView.setLayoutParams(rllp);
		
		// The same asset font is applied to the value, suffix and zero labels, which ValueView
		// receives in initValueView.
		Typeface lane = Typeface.createFromAsset(getAssets(), "fonts/lane.ttf");
		TextView valueTextView = (TextView) findViewById(R.id.value_text);
		valueTextView.setTypeface(lane);
		TextView suffixTextView = (TextView) findViewById(R.id.suffix_text);
		suffixTextView.setTypeface(lane);
		TextView zeroTextView = (TextView) findViewById(R.id.zero_text);
		zeroTextView.setTypeface(lane);
		
		int backgroundColor = getResources().getColor(R.color.preference_value_background);
		int valueColor = getResources().getColor(R.color.preference_value_value);
		int centerColor = getResources().getColor(R.color.alerm_stat);
		// Types 4 and 5 are minute settings set up with 30, type 6 is a percentage set up with
		// 100; each also sets the suffix and the label for zero.
		switch (type) {
			case 4:
				topicView.setText("延迟再响");
				valueView.initValueView(backgroundColor,valueColor,centerColor,30,value, valueTextView, suffixTextView, zeroTextView);
				suffixTextView.setText("min");
				zeroTextView.setText("无延迟");
				break;
			case 5:
				topicView.setText("闹铃持续时间");
				valueView.initValueView(backgroundColor,valueColor,centerColor,30,value, valueTextView, suffixTextView, zeroTextView);
				suffixTextView.setText("min");
				zeroTextView.setText("无限");
				break;
			case 6:
				topicView.setText("音量");
				valueView.initValueView(backgroundColor,valueColor,centerColor,100,value, valueTextView, suffixTextView, zeroTextView);
				suffixTextView.setText("%");
				zeroTextView.setText("静音");
				break;
			// Any other type leaves the title and labels unset and never calls initValueView.
			default:
				break;
		}
	}

	public void onClick(View v) {
		if (v == okView) { // Ok
			Intent intent = new Intent();
			Bundle data = new Bundle();
			// Reads the value from ValueView at the moment OK is pressed, so it reflects the
			// latest change made on the view.
			data.putInt("value", valueView.getValue());
			intent.putExtras(data);
			setResult(RESULT_OK,intent);
			finish();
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
