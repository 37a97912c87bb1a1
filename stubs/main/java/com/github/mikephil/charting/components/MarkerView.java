/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.MarkerView): a layout the chart
 * draws at the highlighted entry, after the subclass has filled it in refreshContent. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		measureAndLayout();
	}

	/** Fills the marker for the entry e before it is drawn. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Horizontal shift in px from the entry's point to the marker's left edge. */
	public abstract int getXOffset();

	/** Vertical shift in px from the entry's point to the marker's top edge. */
	public abstract int getYOffset();

	private void measureAndLayout() {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		measure(spec, spec);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Lays the marker out again (its content may have changed) and draws it at the point (posx, posy). */
	public void draw(Canvas canvas, float posx, float posy) {
		measureAndLayout();
		posx += getXOffset();
		posy += getYOffset();
		canvas.save();
		canvas.translate(posx, posy);
		draw(canvas);
		canvas.restore();
	}
}
