/*
 * Shows the ringing screen for one alarm, where the int extra "type" picks the look and the
 * buttons: 1 shows the puzzle button and calls AlarmUtil.cancelAlarm(this, false), 2 shows delay
 * and stop, and 3 shows stop only. onCreate reads the ringtone URI and the switches from the
 * "Getup" preferences, hands the URI to AlarmUtil.setRingtone, starts AlarmTimeoutTask unless the
 * switches rule it out, and always starts an AlarmCountdown, whose stopped flag onDestroy sets.
 * Each button first cancels any vibration and then leaves by finishing this activity.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 闹钟响铃界面
 * 
 */
public class AlermActivity extends Activity implements View.OnClickListener {
	// 主题信息
	TextView messageView = null;
	// 铃铛图片
	private ImageView ringImage = null;
	// 控制按钮
	private ImageButton delayButton = null;
	private ImageButton stopButton = null;
	private ImageButton puzzleButton = null;
	
	private AlarmCountdown countdownThread = null;
	private Vibrator vibrator = null;
	
	Handler uiHandler = new AlarmHandler(this);
	
	@Override
	public void onClick(View v) {
		// 按钮点击事件
		if(vibrator != null){
			// 关闭震动事件
			vibrator.cancel();
		}
		// Unlike the delay and stop branches, this one does not call AlarmUtil.stopRinging before
		// moving on.
		if (v == puzzleButton) {
			Intent intent = new Intent(AlermActivity.this, PuzzleActivity.class);
			Bundle data=new Bundle();
			data.putInt("change_count", 0);//change_count当前操作已经是第几次打开了
			data.putString("folder_name", "");// 空：随机选文件夹
			intent.putExtras(data);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so leaving the puzzle does not
			// return here.
			this.finish();
		}
		else if (v == delayButton) {
			AlarmUtil.stopRinging();
			Intent intent = new Intent(AlermActivity.this, DelayActivity.class);
			startActivity(intent);
			this.finish();
		}
		else if (v == stopButton) {
			AlarmUtil.stopRinging();
			// Passes true here, while a type 1 alarm passes false from onCreate.
			AlarmUtil.cancelAlarm(this, true);
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_alarm);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Any other value, including 0 when the extra is missing, skips all three branches and
		// changes no button's visibility.
		int type = bundle.getInt("type");
		
		// 初始化组件
		ImageView icon = (ImageView) findViewById(R.id.alarm_icon);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.alarm_top_layout);
		ImageView topIcon = (ImageView) findViewById(R.id.alarm_top_icon);
		messageView = (TextView) findViewById(R.id.alarm_message);
		ringImage = (ImageView) findViewById(R.id.alarm_ring);
		delayButton = (ImageButton) findViewById(R.id.alarm_delay);
		delayButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.alarm_stop);
		stopButton.setOnClickListener(this);
		puzzleButton = (ImageButton) findViewById(R.id.alarm_puzzle);
		puzzleButton.setOnClickListener(this);
		
		if (type == 1) {
			// 起床闹钟
			topIcon.setBackgroundResource(2130837511);
			icon.setBackgroundResource(2130837513);
			topLayout.setBackgroundResource(2130837504);
			ringImage.setBackgroundResource(2130837509);
			puzzleButton.setVisibility(View.VISIBLE);
			AlarmUtil.cancelAlarm(this, false);
		} else if (type == 2) {
			// 第一次睡觉闹钟
			topIcon.setBackgroundResource(2130837512);
			icon.setBackgroundResource(2130837514);
			topLayout.setBackgroundResource(2130837505);
			ringImage.setBackgroundResource(2130837510);
			delayButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			// 第二次睡觉闹钟
			topIcon.setBackgroundResource(2130837512);
			icon.setBackgroundResource(2130837514);
			topLayout.setBackgroundResource(2130837505);
			ringImage.setBackgroundResource(2130837510);
			stopButton.setVisibility(View.VISIBLE);
		}
		// 铃铛闪烁动画效果
		TranslateAnimation mAnimation = new TranslateAnimation(-8.0f, +8.0f, 0.0f, 0.0f);
		mAnimation.setDuration(50);
		mAnimation.setRepeatCount(Animation.INFINITE);// 循环动画
		mAnimation.setRepeatMode(Animation.REVERSE);
		ringImage.startAnimation(mAnimation);
		
		// 开始设置闹铃
		SharedPreferences customSharedPreferences = getSharedPreferences("Getup", MODE_PRIVATE);
		// Falls back to the system default alarm sound when no ringtone choice has been stored.
		String path = customSharedPreferences.getString("ringtone_uri_state", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
		Uri uri = Uri.parse(path);
		// 设置铃声
		AlarmUtil.setRingtone(this, uri);
		// A type 1 alarm always rings; types 2 and 3 ring only while "airplane_state" is false.
		if(type == 1 || !customSharedPreferences.getBoolean("airplane_state", false)){
			// 开始响铃
			AlarmTimeoutTask alarmTimeoutTask = new AlarmTimeoutTask(this);
			alarmTimeoutTask.start();
		}
		countdownThread = new AlarmCountdown(this);
		countdownThread.start();
		// 获取震动开关
		if(customSharedPreferences.getBoolean("vibrate_state", false)){
			// 开启震动
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    		long[] pattern = {1000,1000};
    		// The pattern waits 1000 ms and then vibrates 1000 ms; repeat index 0 loops it until
    		// onClick calls cancel.
    		vibrator.vibrate(pattern, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// countdownThread is never null here, because onCreate always creates it.
		countdownThread.stopped = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
			}
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the MobclickAgent analytics library, matching the onResume call
		// below.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
