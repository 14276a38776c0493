/*
 * Sends message 0 to DelayActivity's handler about once a second until stopRequested is set or the
 * thread is interrupted.
 */
package com.evtatia.activity;

/**
 * 每秒通知 DelayActivity 刷新标题上的时间。
 */
public class TickThread extends Thread {
	boolean stopRequested = false;
	private DelayActivity activity;

	public TickThread(DelayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (!stopRequested) {
			activity.handler.sendEmptyMessage(0);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
