/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.utils.Utils): number formatting. */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public abstract class Utils {

	/**
	 * Formats a number with digitCount decimals, with or without thousands separators.
	 */
	public static String formatNumber(float number, int digitCount, boolean separateThousands) {
		DecimalFormat format = new DecimalFormat();
		format.setGroupingUsed(separateThousands);
		format.setMinimumFractionDigits(digitCount);
		format.setMaximumFractionDigits(digitCount);
		return format.format(number);
	}
}
