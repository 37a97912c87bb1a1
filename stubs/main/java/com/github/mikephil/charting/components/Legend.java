/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.Legend): the colour key of the
 * data sets; the stand-in chart draws none. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
