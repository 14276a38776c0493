/*
 * A pure static conversion with no state; the caller must pass a point already relative to the
 * dial centre, with y up.
 */
package com.evtatia.adapter;

import android.graphics.Point;

/**
 * 触点与角度的换算
 */
public class MyDegreeAdapter {

	/**
	 * Clockwise angle in whole degrees, in [0,360), from 12 o'clock of a centre-relative point
	 * with y up: (0,1) gives 0, (1,0) 90, (0,-1) 180, (-1,0) 270.
	 */
	public static int getDegreeByPos(Point pos) {
		// atan2(x, y) measures from +y toward +x, so clockwise; for example (-1, 1) gives -45,
		// which becomes 315 below.
		int degree = (int) Math.floor(Math.toDegrees(Math.atan2(pos.x, pos.y)));
		return degree < 0 ? degree + 360 : degree;
	}
}
