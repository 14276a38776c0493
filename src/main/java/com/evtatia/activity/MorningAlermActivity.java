/*
 * Shows the morning alarm screen for the alarm whose index arrives in the launching intent. It
 * shakes the time background, plays the ring at the alarm's volume, optionally vibrates, and calls
 * GetupUtil.setAirplane with false when the alarm's airplane flag is set. An mThread silences
 * sound and vibration after the alarm's duration unless a button has set its isFinish flag first.
 * The buttons snooze through AlarmManager, open the puzzle screen, or just stop the ring. Back is
 * ignored, so only the buttons leave the screen.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtatia.bean.PAlerm;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MorningAlermActivity extends Activity implements View.OnClickListener {

	private Button delayView = null;
	private Button puzzleView = null;
	private Button getupView = null;

	private PAlerm alerm = null;
	/**
	 * Kept so the snooze broadcast carries the same index and names the same alarm.
	 */
	private int alermIndex;

	private Vibrator vibrator = null;
	private mThread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morning_alerm);

		// 获取传过来的 闹钟索引
		alermIndex = getIntent().getExtras().getInt("alerm_index");
		alerm = GetupUtil.loadAlerm(MorningAlermActivity.this, alermIndex);

		ImageView timeBackgroundView = (ImageView) findViewById(R.id.time_background);
		// Moves 8 pixels either side of rest every 50 ms and reverses forever, so the background
		// shakes until the activity finishes.
		Animation animation = new TranslateAnimation(-8, 8, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		timeBackgroundView.startAnimation(animation);

		delayView = (Button) findViewById(R.id.delay);
		delayView.setOnClickListener(this);
		// A snooze delay of 0 hides the whole row holding the snooze button, since adding 0
		// minutes would schedule the alarm for the current moment.
		if (alerm.getDelay() == 0) {
			((RelativeLayout) delayView.getParent()).setVisibility(View.GONE);
		}
		puzzleView = (Button) findViewById(R.id.puzzle);
		puzzleView.setOnClickListener(this);
		getupView = (Button) findViewById(R.id.getup);
		getupView.setOnClickListener(this);

		// 播放相应的闹钟音乐
		GetupUtil.playAlarmRing(MorningAlermActivity.this, alerm.getRingtone().getUri(), alerm.getVolume());

		// 如果此闹钟设置为震动
		if (alerm.getVibrateState()) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// With repeat index 0 the pattern waits 1000 ms, vibrates 1000 ms, then loops from the
			// start until cancel().
			vibrator.vibrate(new long[] { 1000, 1000 }, 0);
		}

		// A duration of 0 starts no thread, so the ring plays until a button stops it.
		if (alerm.getDuration() != 0) {
			thread = new mThread();
			thread.start();
		}

		if (alerm.getAirplaneState()) {
			GetupUtil.setAirplane(MorningAlermActivity.this, false);
		}

	}

	@Override
	public void onClick(View v) {
		// Vibration stops on every button, including the puzzle one.
		if (vibrator != null) {
			vibrator.cancel();
		}

		if (v == delayView) {

			// 停止闹钟声音
			GetupUtil.StopAlarmRing();
			// 停止线程
			if (thread != null) {
				thread.isFinish = true;
			}

			Intent intent = new Intent(MorningAlermActivity.this, AlermReceiver.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			bundle.putInt("alerm_index", alermIndex);
			intent.putExtras(bundle);
			// Snooze fires again through AlermReceiver with type 3. A delay of 10 sets an
			// RTC_WAKEUP alarm 10 minutes from now, which wakes the device. Each plan snoozes under
			// its own odd request code, so one plan's snooze keeps another's.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(MorningAlermActivity.this, 101 + alermIndex * 2, intent, 0);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			int delay = alerm.getDelay();
			calendar.add(Calendar.MINUTE, delay);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

			GetupUtil.makeToast(MorningAlermActivity.this, "闹铃延迟" + delay + "分钟后再响");

			finish();

		} else if (v == puzzleView) {
			// The puzzle path neither stops the ring nor flags the thread. The sound keeps playing
			// while PuzzleActivity opens, and a running mThread can still cut it at its deadline.
			Intent intent = new Intent(MorningAlermActivity.this, PuzzleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("change_count", 0);
			bundle.putString("folder_name", alerm.getFolderName());
			intent.putExtras(bundle);
			startActivity(intent);

			finish();
		} else if (v == getupView) {
			// 停止闹钟声音
			GetupUtil.StopAlarmRing();
			// 停止线程
			if (thread != null) {
				thread.isFinish = true;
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
				// Duration is in minutes, so 5 gives 5*60*1000 = 300000 ms; an interrupt just ends
				// the wait early.
				sleep(alerm.getDuration() * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The snooze and get-up paths set isFinish after stopping the ring themselves, so this
			// only silences what is still sounding.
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
