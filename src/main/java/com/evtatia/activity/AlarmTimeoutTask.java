/*
 * Plays the ring stored by AlarmUtil.setRingtone at its stored volume; setRingtone must run first,
 * or ringtone is still null.
 */
package com.evtatia.activity;

import android.content.Context;

/**
 * 闹钟到时的响铃任务：按设置的音量循环播放 AlarmUtil.setRingtone 记下的铃声。
 */
public class AlarmTimeoutTask {
	private Context context;

	public AlarmTimeoutTask(Context context) {
		this.context = context;
	}

	public void start() {
		GetupUtil.playAlarmRing(context, AlarmUtil.ringtone.toString(), AlarmUtil.volume);
	}
}
