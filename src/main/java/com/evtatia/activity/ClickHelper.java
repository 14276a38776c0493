/*
 * Gives button taps vibration feedback through GetupUtil.playVibrator.
 */
package com.evtatia.activity;

import android.content.Context;

/**
 * 按钮点击时的振动反馈。
 */
public class ClickHelper {
	public static void click(Context context) {
		GetupUtil.playVibrator(context);
	}
}
