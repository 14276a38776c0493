/*
 * Each timer run posts message 0 to the ticker's handler, which moves the tick onto that handler's
 * thread.
 */
package com.evtatia.activity;

import java.util.TimerTask;

/** 走时一次：通知 ClockTicker 的 handler */
public class ClockTickTask extends TimerTask {
	private ClockTicker ticker;

	public ClockTickTask(ClockTicker ticker) {
		this.ticker = ticker;
	}

	@Override
	public void run() {
		ticker.handler.sendEmptyMessage(0);
	}
}
