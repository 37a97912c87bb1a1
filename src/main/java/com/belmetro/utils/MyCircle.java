/*
 * Stores one angle and redraws: a full grey ring first, then a green arc over it starting at 12
 * o'clock.
 */
package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery ring. redraw(angle) takes the used part in degrees, (100 - level) * 3.6: the ring is
 * drawn green from 12 o'clock clockwise for the remaining charge, the used part grey.
 */
public class MyCircle extends View{

	private int angle = 0;
	Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public MyCircle(Context context) {
		super(context);
	}

	public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		// Inset by half the stroke so the thick stroke is not clipped by the view bounds.
		oval.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
				(getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);

		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(stroke);
		myPaint.setColor(Color.rgb(0xC4, 0xCA, 0xD2));
		canvas.drawArc(oval, 0, 360, false, myPaint);
		myPaint.setColor(Color.rgb(0x2E, 0xA0, 0x4F));
		// A level of 75 gives angle 90, so 270 degrees are green and the last quarter before 12
		// o'clock stays grey.
		canvas.drawArc(oval, -90, 360 - angle, false, myPaint);
	}

	/**
	 * @param angle used part of the battery in degrees, 0..360
	 */
	public void redraw(int angle) {
		this.angle = angle;
		invalidate();
	}
}
