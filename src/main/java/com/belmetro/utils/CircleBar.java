/*
 * Holds the goal, today's steps, and the drawn and target arc angles. Both public setters
 * recompute the target from steps and goal, and a posted Runnable moves the drawn angle toward it
 * one frame at a time.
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
 * Step ring: the arc from 12 o'clock clockwise shows steps against the goal, full at or above the
 * goal. update(steps, delay) grows the arc from empty, one percent of the ring every delay ms.
 */
public class CircleBar extends View{

	private int maxstepnumber = 0;
	private int steps = 0;
	private float sweep = 0;		// drawn angle
	private float targetSweep = 0;
	private int delay = 10;

	Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private Runnable grow = new Runnable() {
		@Override
		public void run() {
			// 3.6 degrees is one percent of the ring; min keeps the last frame from passing the
			// target, so a target of 0 stops after one frame.
			sweep = Math.min(sweep + 3.6f, targetSweep);
			invalidate();
			if (sweep < targetSweep)
				postDelayed(this, delay);
		}
	};

	public CircleBar(Context context) {
		super(context);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float sweepFor(int steps) {
		if (maxstepnumber <= 0)
			return 0;
		// Steps are capped at the goal: with a goal of 8000, 2000 steps give 90 degrees and 12000
		// give 360.
		return 360f * Math.min(steps, maxstepnumber) / maxstepnumber;
	}

	/**
	 * @param goalSteps the step goal, which fills the ring
	 */
	public void setMaxstepnumber(int goalSteps) {
		this.maxstepnumber = goalSteps;
		// Stops any growth in progress so the arc jumps straight to the new target instead of
		// animating.
		removeCallbacks(grow);
		targetSweep = sweepFor(steps);
		sweep = targetSweep;
		invalidate();
	}

	/**
	 * @param steps the day's steps
	 * @param delay ms between two frames of the growing arc
	 */
	public void update(int steps, int delay) {
		this.steps = steps;
		this.delay = delay;
		// Removing the old Runnable first keeps two chains from advancing the arc at double speed.
		removeCallbacks(grow);
		targetSweep = sweepFor(steps);
		sweep = 0;
		post(grow);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 15;
		// Inset by half the stroke so the thick stroke stays inside the centred square.
		oval.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
				(getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);

		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(stroke);
		myPaint.setStrokeCap(Paint.Cap.BUTT);
		myPaint.setColor(Color.argb(60, 255, 255, 255));
		canvas.drawArc(oval, 0, 360, false, myPaint);
		myPaint.setStrokeCap(Paint.Cap.ROUND);
		myPaint.setColor(Color.WHITE);
		if (sweep > 0)
			canvas.drawArc(oval, -90, sweep, false, myPaint);
	}
}
