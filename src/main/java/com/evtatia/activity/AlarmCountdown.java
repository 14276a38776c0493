/*
 * A background thread that counts down the ring time, sending each remaining second to the alarm
 * screen's uiHandler.
 */
package com.evtatia.activity;

/**
 * 响铃倒计时：每秒把剩余秒数发给界面，到 0 时铃声停止。
 */
public class AlarmCountdown extends Thread {
	static final int SECONDS = 300;// 响铃 5 分钟
	boolean stopped = false;
	private AlermActivity activity;

	public AlarmCountdown(AlermActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Sends 300 down to 0, which is 301 messages; an interrupt ends the loop at once.
		for (int left = SECONDS; left >= 0 && !stopped; left--) {
			activity.uiHandler.sendEmptyMessage(left);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
