/*
 * Keeps an integer progress in 0..max and draws it as a faint track, a white arc and a round
 * pointer. onTouchEvent turns the touch angle into progress and tells the listener, while
 * setProgress clamps and redraws without calling it.
 */
package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar from 0 to 100 (SportAimActivity: thousands of steps), starting at 12 o'clock and
 * running clockwise. Touching or dragging on the ring moves the pointer there and reports the new
 * progress to the listener; setProgress only moves the pointer.
 */
public class CircularSeekBarNew extends View{

	public interface OnSeekChangeListener {
		void onProgressChange(CircularSeekBarNew view, int newProgress);
	}

	private int max = 100;
	private int progress = 0;
	private OnSeekChangeListener mListener;

	Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircularSeekBarNew(Context context) {
		super(context);
	}

	public CircularSeekBarNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		mListener = listener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 20;
		float pointer = stroke * 1.2f;
		// The radius leaves room for the pointer circle, whose radius is 1.2 strokes, so the
		// pointer is not clipped at the view edge.
		float radius = size / 2 - pointer;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(stroke);
		myPaint.setColor(Color.argb(60, 255, 255, 255));
		canvas.drawArc(oval, 0, 360, false, myPaint);
		// Progress 25 of 100 gives a 90 degree arc.
		float sweep = 360f * progress / max;
		myPaint.setColor(Color.WHITE);
		canvas.drawArc(oval, -90, sweep, false, myPaint);

		// pointer at the end of the arc
		double rad = Math.toRadians(sweep - 90);
		myPaint.setStyle(Paint.Style.FILL);
		// Canvas angles count clockwise from 3 o'clock, hence sweep - 90: a 90 degree sweep puts
		// the pointer at (cx + radius, cy).
		canvas.drawCircle(cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), pointer, myPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// angle clockwise from 12 o'clock, 0..360
			double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
			// With y growing downward, the raw angle runs clockwise from 3 o'clock in -180..180;
			// adding 90 gives -90..270, so negatives wrap. A touch straight left of centre gives
			// 180 + 90 = 270, which is progress 75.
			if (angle < 0)
				angle += 360;
			// Angles within 1.8 degrees of a full turn round to max, and 12 o'clock gives 0.
			int newProgress = (int) Math.round(angle * max / 360);
			if (newProgress != progress) {
				progress = newProgress;
				invalidate();
				if (mListener != null)
					mListener.onProgressChange(this, progress);
			}
			break;
		}
		// Returning true for every action keeps the MOVE events coming after DOWN.
		return true;
	}
}
