/*
 * Wraps a daemon Timer that sends what to the handler every 1000 ms, the first time after one
 * second. Both methods are synchronized, so calls from different threads never create two timers.
 */
package com.evtatia.view;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 每秒向handler发送一次刷新消息
 */
public class ClockTimer {
	private static final long PERIOD = 1000;

	private Handler handler;
	private int what;
	private Timer timer = null;

	public ClockTimer(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	/*
	 * 开始计时，已在运行时不重复开始
	 */
	public synchronized void startTimer() {
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(what);
				}
			}, PERIOD, PERIOD);
		}
	}

	public synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			// Clearing the field lets startTimer build a new Timer, since a cancelled Timer cannot
			// schedule again.
			timer = null;
		}
	}
}
