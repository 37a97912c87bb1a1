/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.AxisBase): grid lines and the
 * axis line of an axis. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

	protected int mGridColor = Color.GRAY;
	protected float mGridLineWidth = 1f;	// dp
	protected boolean mDrawGridLines = true;
	protected boolean mDrawAxisLine = true;
	protected int mAxisLineColor = Color.GRAY;

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridLineWidth(float width) {
		mGridLineWidth = width;
	}

	/**
	 * This returns dp, whereas MPAndroidChart stores and returns the grid line width converted to
	 * pixels.
	 */
	public float getGridLineWidth() {
		return mGridLineWidth;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}
}
