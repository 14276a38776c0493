/*
 * ordinalMap returns the one shared array each time, so writing into it changes every later
 * lookup.
 */
package com.evtatia.activity;

/**
 * 按 Quadrant 序号给出 CustomClock 中 switch 的分支号：轴上 1，第一到第四象限 2 到 5。
 */
public class QuadrantMap {
	private static final int[] MAP = { 1, 2, 3, 4, 5 };

	public static int[] ordinalMap() {
		return MAP;
	}
}
