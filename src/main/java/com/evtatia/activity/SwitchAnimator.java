/*
 * A thread that raises the switch's sweepAngle by 30 degrees every 20 ms, reaching 360 after 12
 * steps, about 240 ms; an interrupt stops it short.
 */
package com.evtatia.activity;

/**
 * 开关切换动画：把扇形从 0 度扫到 360 度。
 */
public class SwitchAnimator extends Thread {
	boolean stopped = false;
	private Switch view;

	public SwitchAnimator(Switch view) {
		this.view = view;
		view.sweepAngle = 0;// 先置 0，onDraw 才会一直重绘到 360
	}

	@Override
	public void run() {
		for (int angle = 30; angle <= 360 && !stopped; angle += 30) {
			try {
				sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			view.sweepAngle = angle;
		}
	}
}
