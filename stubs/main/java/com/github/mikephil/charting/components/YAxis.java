/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.YAxis): a value axis on the left
 * or the right of the chart. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private AxisDependency mAxisDependency;

	public YAxis(AxisDependency position) {
		mAxisDependency = position;
	}

	public AxisDependency getAxisDependency() {
		return mAxisDependency;
	}
}
