/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.data.LineDataSet): the entries of one line
 * and how the chart draws them. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

	private List<Entry> mYVals;
	private String mLabel;
	private float mLineWidth = 1f;		// dp
	private float mCircleSize = 4f;		// dp, radius
	private int mColor = Color.rgb(140, 234, 255);
	private int mCircleColor = Color.rgb(140, 234, 255);
	private int mHighLightColor = Color.rgb(255, 187, 115);
	private boolean mDrawHorizontalHighlight = true;
	private boolean mDrawVerticalHighlight = true;
	private int mValueTextColor = Color.BLACK;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getEntryCount() {
		return mYVals.size();
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (Entry e : mYVals)
			min = Math.min(min, e.getVal());
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (Entry e : mYVals)
			max = Math.max(max, e.getVal());
		return max;
	}

	public void setLineWidth(float width) {
		// Any width is kept here, whereas MPAndroidChart keeps the line width between 0.2 and 10
		// dp and stores it in pixels.
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		mDrawHorizontalHighlight = enabled;
	}

	public boolean isHorizontalHighlightIndicatorEnabled() {
		return mDrawHorizontalHighlight;
	}

	public void setDrawVerticalHighlightIndicator(boolean enabled) {
		mDrawVerticalHighlight = enabled;
	}

	public boolean isVerticalHighlightIndicatorEnabled() {
		return mDrawVerticalHighlight;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}
}
