/*
 * Immutable pair of ints: both are set only by the constructor and are read through the getters.
 */
package com.belmetro.utils;

/**
 * One point of HeartChartView: x is the slot index, y the heart rate in bpm.
 */
public class HeartPoint {
	private int x;
	private int y;

	public HeartPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
