/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.data.LineData): the x labels and the line
 * data sets of a LineChart. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private List<String> mXVals;
	private List<LineDataSet> mDataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	/** Number of entries over all data sets. */
	public int getYValCount() {
		int count = 0;
		for (LineDataSet set : mDataSets)
			count += set.getEntryCount();
		return count;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet set : mDataSets)
			if (set.getEntryCount() > 0)
				min = Math.min(min, set.getYMin());
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : mDataSets)
			if (set.getEntryCount() > 0)
				max = Math.max(max, set.getYMax());
		return max;
	}
}
