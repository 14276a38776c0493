/*
 * Holds a settable clock's time and hand angles. refreshTime or setTime load a time, and calcTime
 * turns a dragged minute angle back into a time. lastMinuteDegree carries the previous minute
 * angle between calls, so a drag past 12 can roll the hour.
 */
package com.evtatia.view;

import java.util.Calendar;

/**
 * 时钟的时间和各指针的角度（从12点起顺时针）
 */
public class ClockTime {
	int mHourDegree = 0;
	int mMinuteDegree = 0;
	int mSecondDegree = 0;

	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	private int lastMinuteDegree = 0; // 上次的分钟角度，判断是否跨过12点

	/*
	 * 读取本地时间
	 */
	public void refreshTime() {
		Calendar calendar = Calendar.getInstance();
		setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	public void setTime(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		updateDegrees();
		lastMinuteDegree = mMinuteDegree;
	}

	/*
	 * 由mMinuteDegree计算时间；分钟角度顺时针跨过12点时加一小时，逆时针跨过时减一小时
	 * @param isMasterTime，手指抬起时为true，角度对齐到整分钟
	 */
	public void calcTime(boolean isMasterTime) {
		minute = mMinuteDegree / 6;
		second = 0;
		int diff = mMinuteDegree - lastMinuteDegree;
		// A jump of more than half a turn means 12 was crossed: 354 to 6 gives -348, so it moved
		// clockwise, the hour goes up one, and 23 wraps to 0.
		if (diff < -180) {
			hour = (hour + 1) % 24;
		} else if (diff > 180) {
			// Adding 23 subtracts one without going negative: 0 becomes 23.
			hour = (hour + 23) % 24;
		}
		// During a drag the hour hand follows the raw minute angle; 1 degree of minute angle moves
		// it 1/12 of a degree.
		mHourDegree = (hour % 12) * 30 + mMinuteDegree / 12;
		if (isMasterTime) {
			// Snaps to whole minutes: letting go at 100 degrees gives minute 16 and a minute angle
			// of 96.
			updateDegrees();
		}
		lastMinuteDegree = mMinuteDegree;
	}

	private void updateDegrees() {
		mSecondDegree = second * 6;
		mMinuteDegree = minute * 6;
		mHourDegree = (hour % 12) * 30 + minute / 2;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}
}
