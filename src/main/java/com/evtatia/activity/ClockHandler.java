/*
 * On each tick message, reloads the model's time and redraws the clock, but only while it runs;
 * during setting, ticks are ignored.
 */
package com.evtatia.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 走时时刷新 CustomClock 的时间并重绘。
 */
public class ClockHandler extends Handler {
	private CustomClock clock;

	public ClockHandler(CustomClock clock) {
		this.clock = clock;
	}

	@Override
	public void handleMessage(Message msg) {
		if (clock.getClockState() == ClockState.CLOCK_RUN) {
			clock.model.refresh();
			clock.invalidate();
		}
	}
}
