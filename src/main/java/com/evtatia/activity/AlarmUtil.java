/*
 * Static helpers for the older alarm screens: stop the ring, cancel the snooze alarm, store the
 * ringtone and volume for AlarmTimeoutTask, and give click feedback, mostly by passing straight to
 * GetupUtil.
 */
package com.evtatia.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

/**
 * 旧版界面的闹铃工具，能用 GetupUtil 的地方都交给它。
 */
public class AlarmUtil {
	/**
	 * Shared static state read by AlarmTimeoutTask; it stays null until setRingtone runs.
	 */
	static Uri ringtone;// 要响的铃声
	static int volume;// 响铃音量（百分比）

	public static void stopRinging() {
		GetupUtil.StopAlarmRing();
	}

	/** 取消 DelayActivity 以请求码 3 设置的延迟提醒，notify 为 true 时提示已关闭 */
	public static void cancelAlarm(Context context, boolean notify) {
		// AlarmManager cancels only an alarm whose PendingIntent matches, so the request code 3
		// and the AlermReceiver target must match those used when it was set.
		PendingIntent pi = PendingIntent.getBroadcast(context, 3, new Intent(context, AlermReceiver.class), 0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		if (notify)
			showToast(context, "闹钟已关闭");
	}

	/** 记下要响的铃声和设置的音量，由 AlarmTimeoutTask 播放 */
	public static void setRingtone(Context context, Uri uri) {
		ringtone = uri;
		// Falls back to 50 when no volume has been saved.
		volume = context.getSharedPreferences("Getup", Context.MODE_PRIVATE).getInt("volume_state", 50);
	}

	public static void clickFeedback(Context context) {
		GetupUtil.playVibrator(context);
	}

	/** 停止铃声试听 */
	public static void stopPlaying() {
		GetupUtil.StopAlarmRing();
	}

	public static void showToast(Context context, String text) {
		GetupUtil.makeToast(context, text);
	}

	/**
	 * Plays the system key-click sound, unlike clickFeedback, which vibrates.
	 */
	public static void playClickSound(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
