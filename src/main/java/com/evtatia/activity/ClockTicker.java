/*
 * Holds what CustomClock's ticking needs: handler, task, a 1000 ms period, and a daemon Timer that
 * never keeps the VM alive.
 */
package com.evtatia.activity;

import android.os.Handler;

import java.util.Timer;

/**
 * CustomClock 的走时器：running 时 task 每 period 毫秒通知一次 handler。
 */
public class ClockTicker {
	Handler handler;
	boolean running = false;
	ClockTickTask task;
	Timer timer = new Timer(true);
	long period = 1000;

	public ClockTicker(Handler handler) {
		this.handler = handler;
	}
}
