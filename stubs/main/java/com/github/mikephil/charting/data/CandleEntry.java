/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.data.CandleEntry): an entry with a high and
 * a low; its value is the middle of the two. */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

	private float mHigh;
	private float mLow;

	/**
	 * MPAndroidChart's constructor also takes open and close values.
	 */
	public CandleEntry(int xIndex, float high, float low) {
		super((high + low) / 2f, xIndex);
		mHigh = high;
		mLow = low;
	}

	public float getHigh() {
		return mHigh;
	}

	public float getLow() {
		return mLow;
	}
}
