/*
 * Runs on the alarm screen's thread: turns each countdown message into text, and stops the ring
 * when the count reaches zero.
 */
package com.evtatia.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 在响铃界面显示倒计时（msg.what 为剩余秒数），到 0 时停止铃声。
 */
public class AlarmHandler extends Handler {
	private AlermActivity activity;

	public AlarmHandler(AlermActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any value of 0 or below counts as the end.
		if (msg.what > 0) {
			activity.messageView.setText(msg.what + "秒后停止响铃");
		} else {
			AlarmUtil.stopRinging();
			activity.messageView.setText("响铃已停止");
		}
	}
}
