/*
 * Shows the night alarm screen for the alarm whose index comes in the launching intent. It uses
 * the same shaking background, ring, optional vibration and duration timer as the morning screen.
 * Any button first stops the vibration, ring and timer. Snooze then hands the index to
 * NightDelayActivity, while sleep calls GetupUtil.setAirplane with true when the alarm's airplane
 * flag is set. Back is ignored.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.evtatia.bean.PAlerm;
import com.umeng.analytics.MobclickAgent;

public class NightAlermActivity extends Activity implements View.OnClickListener {

	private Button delayView = null;
	private Button sleepView = null;

	private PAlerm alerm = null;
	private int alermIndex = 0;

	private Vibrator vibrator = null;
	private mThread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.night_alerm);

		// 获取传过来的 闹钟索引
		alermIndex = getIntent().getExtras().getInt("alerm_index");
		alerm = GetupUtil.loadAlerm(NightAlermActivity.this, alermIndex);

		ImageView timeBackgroundView = (ImageView) findViewById(R.id.time_background);
		Animation animation = new TranslateAnimation(-8, 8, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		timeBackgroundView.startAnimation(animation);

		delayView = (Button) findViewById(R.id.delay);
		delayView.setOnClickListener(this);

		sleepView = (Button) findViewById(R.id.sleep);
		sleepView.setOnClickListener(this);

		// 播放相应的闹钟音乐
		GetupUtil.playAlarmRing(NightAlermActivity.this, alerm.getRingtone().getUri(), alerm.getVolume());
		// 如果此闹钟设置为震动
		if (alerm.getVibrateState()) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Repeats from index 0: 1000 ms off, 1000 ms on, until cancel().
			vibrator.vibrate(new long[] { 1000, 1000 }, 0);
		}

		if (alerm.getDuration() != 0) {
			thread = new mThread();
			thread.start();
		}

	}

	@Override
	public void onClick(View v) {
		// Stopping happens before the branch, so both buttons silence the alarm. Unlike the
		// morning screen, snooze here schedules nothing itself.
		if (vibrator != null) {
			vibrator.cancel();
		}

		// 停止闹钟声音
		GetupUtil.StopAlarmRing();
		// 停止线程
		if (thread != null) {
			thread.isFinish = true;
		}

		// 闹钟延迟
		if (v == delayView) {
			Intent intent = new Intent(NightAlermActivity.this, NightDelayActivity.class);
			Bundle bundle = new Bundle();
			// Only the alarm index is passed on.
			bundle.putInt("alerm_index", alermIndex);
			intent.putExtras(bundle);
			startActivity(intent);

			finish();
		}
		// 睡了
		else if (v == sleepView) {

			if (alerm.getAirplaneState()) {
				GetupUtil.setAirplane(NightAlermActivity.this, true);
			}

			finish();
		}

	}

	@Override
	public void onBackPressed() {
	}

	private class mThread extends Thread {

		boolean isFinish = false;

		@Override
		public void run() {
			try {
				// Converts minutes to milliseconds, so 10 gives 600000 ms. After that wait, sound
				// and vibration stop unless a button has already set isFinish.
				sleep(alerm.getDuration() * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (!isFinish) {
				// 停止震动
				if (vibrator != null) {
					vibrator.cancel();
				}
				// 停止响铃
				GetupUtil.StopAlarmRing();
			}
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
}
