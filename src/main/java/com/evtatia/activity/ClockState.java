/*
 * Two states for CustomClock; ClockHandler redraws only in CLOCK_RUN.
 */
package com.evtatia.activity;

/** CustomClock 的状态：走时或设置 */
public enum ClockState {
	CLOCK_RUN, CLOCK_SETTING
}
