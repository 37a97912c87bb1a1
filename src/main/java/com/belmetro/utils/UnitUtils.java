/*
 * Static unit conversions; weight and length results are rounded to whole units, distance results
 * keep their fractions.
 */
package com.belmetro.utils;

public class UnitUtils {

	/*
	 * 1kg=2.2046226lb  1lb=0.4535924kg
	 */
	public static double convertToLbs(float kg) {
		// Math.round gives a long here; e.g. 70 kg gives 154.32, returned as 154.0.
		return Math.round((kg * 2.2046226));
	}

	public static float convertToKg(float lbs) {
		return Math.round((lbs * 0.4535924));
	}

	/*
	 * 1cm=0.39370078740157inch 1inch=2.54cm
	 */
	public static double convertToInch(float cm) {
		return Math.round((cm * 0.39370078740157));
	}

	public static double convertToCm(float inch) {
		return Math.round((inch * 2.54));
	}

	public static double convertToMile(float km) {
		return (km / 1.609);
	}

	public static double convertToKm(float mile) {
		return (mile * 1.609344);
	}
}
