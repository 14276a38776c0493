/*
 * Ignores the message content and sets DelayActivity's title to the current time in 24-hour HH:mm
 * form, for example 07:05.
 */
package com.evtatia.activity;

import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把当前时间显示在 DelayActivity 的标题上。
 */
public class DelayHandler extends Handler {
	private DelayActivity activity;

	public DelayHandler(DelayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.titleView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
	}
}
