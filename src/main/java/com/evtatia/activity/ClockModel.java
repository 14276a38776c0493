/*
 * Holds the time CustomClock shows and derives each hand's angle; refresh reads the system clock
 * before computing.
 */
package com.evtatia.activity;

import android.content.Context;

import java.util.Calendar;

/**
 * CustomClock 的时间和各指针角度（度，从 12 点顺时针）。
 */
public class ClockModel {
	Context context;
	int hour, minute, second;
	int hourAngle, minuteAngle, secondAngle;
	int lastMinuteAngle;
	int minHour = 0, maxHour = 24;// 设置时允许的小时范围

	public ClockModel(Context context) {
		this.context = context;
	}

	/** 取当前时间 */
	void refresh() {
		Calendar calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		updateAngles();
	}

	/** 由时分秒算出角度 */
	void updateAngles() {
		// Seconds and minutes move 6 degrees each; hours move 30 plus a twelfth of the minute
		// angle, so 15:30 gives 90 + 180/12 = 105.
		secondAngle = second * 6;
		minuteAngle = minute * 6;
		hourAngle = hour % 12 * 30 + minuteAngle / 12;
	}
}
