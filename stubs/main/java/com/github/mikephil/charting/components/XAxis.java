/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.XAxis): the x axis, with its
 * labels at the top or the bottom of the chart. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		/**
		 * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
		 */
		TOP, BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}
}
