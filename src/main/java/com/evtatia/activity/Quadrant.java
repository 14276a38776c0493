/*
 * Five values; QuadrantMap turns their ordinals into CustomClock switch branches.
 */
package com.evtatia.activity;

/** 触点相对表盘中心所在的象限（y 向上），在坐标轴上为 eQ_NONE */
public enum Quadrant {
	eQ_NONE, eQ_ONE, eQ_TWO, eQ_THREE, eQ_FOUR
}
