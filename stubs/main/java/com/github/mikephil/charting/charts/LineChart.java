/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.charts.LineChart): a small line chart. It
 * draws the data sets it is given (lines through the entries, point circles, value texts), a value axis on the
 * left and right and the x labels, highlights the tapped entry with the marker view, and animates in along x or
 * y. There is no legend, description, border, grid background, zoom or drag: their setters do nothing. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends View {

	private static final int Y_LABEL_COUNT = 6;

	private LineData mData;
	private String mNoDataText = "No chart data available.";
	private String mNoDataTextDescription;
	private boolean mTouchEnabled = true;
	private MarkerView mMarkerView;
	private Highlight mHighlight;
	private Entry mHighlightEntry;

	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private Legend mLegend = new Legend();

	// animation phases, 1 = fully shown
	private float mPhaseX = 1f;
	private float mPhaseY = 1f;

	// layout of the last draw
	private RectF mContent = new RectF();
	private float mYMin, mYMax;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setData(LineData data) {
		mData = data;
		mHighlight = null;
		mHighlightEntry = null;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	/** Removes the data; the chart shows the no-data text until new data is set. */
	public void clear() {
		mData = null;
		mHighlight = null;
		mHighlightEntry = null;
		invalidate();
	}

	/**
	 * MPAndroidChart draws the description text in the chart's lower right corner; here the text
	 * is dropped.
	 */
	public void setDescription(String desc) {
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public void setDrawBorders(boolean enabled) {
	}

	/**
	 * MPAndroidChart draws its grey grid background by default, but this chart never does,
	 * whatever the flag.
	 */
	public void setDrawGridBackground(boolean enabled) {
	}

	public void setGridBackgroundColor(int color) {
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/**
	 * Dragging and scaling are on by default in MPAndroidChart, but this chart never pans or
	 * zooms.
	 */
	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/** Reveals the entries from left to right over durationMillis. */
	public void animateX(int durationMillis) {
		animate(durationMillis, true);
	}

	/** Grows the values up from the bottom over durationMillis. */
	public void animateY(int durationMillis) {
		animate(durationMillis, false);
	}

	/** Runs the x or the y phase from 0 to 1 over durationMillis, redrawing as it goes. */
	private void animate(int durationMillis, final boolean x) {
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(durationMillis);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (x)
					mPhaseX = (Float) animation.getAnimatedValue();
				else
					mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		if (x)
			mPhaseX = 0f;
		else
			mPhaseY = 0f;
		anim.start();
	}

	private float dp(float v) {
		return v * mDensity;
	}

	private boolean isEmpty() {
		return mData == null || mData.getYValCount() <= 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isEmpty()) {
			drawNoData(canvas);
			return;
		}

		computeYRange();
		computeContent();

		drawXAxis(canvas);
		drawYAxis(canvas, mAxisLeft);
		drawYAxis(canvas, mAxisRight);
		drawData(canvas);
		drawHighlight(canvas);
	}

	private void drawNoData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(247, 189, 51));
		mPaint.setTextSize(dp(12f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawText(mNoDataText, cx, cy, mPaint);
		if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0)
			canvas.drawText(mNoDataTextDescription, cx, cy + mPaint.getFontSpacing(), mPaint);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	/** Value range of the y axes: from 0 (or the lowest value below 0) to the highest value plus 10%. */
	private void computeYRange() {
		mYMin = Math.min(0f, mData.getYMin());
		mYMax = mData.getYMax();
		if (mYMax <= mYMin)
			mYMax = mYMin + 1f;
		mYMax += (mYMax - mYMin) * 0.1f;
	}

	private String yLabel(int i) {
		float step = (mYMax - mYMin) / (Y_LABEL_COUNT - 1);
		// The labels split the range into five even steps, so their values need not be round
		// numbers, whereas MPAndroidChart rounds the label interval to a round number.
		return Utils.formatNumber(mYMin + step * i, step >= 1f ? 0 : 1, true);
	}

	private float yLabelWidth(YAxis axis) {
		if (!axis.isEnabled())
			return 0f;
		mPaint.setTextSize(dp(axis.getTextSize()));
		float w = 0f;
		for (int i = 0; i < Y_LABEL_COUNT; i++)
			w = Math.max(w, mPaint.measureText(yLabel(i)));
		return w + dp(10f);
	}

	/** The rectangle the values are plotted in, inside the axis labels. */
	private void computeContent() {
		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		float xLabelHeight = mXAxis.isEnabled() ? mPaint.getFontSpacing() + dp(4f) : 0f;
		float top = dp(15f);
		float bottom = dp(10f);
		if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
			bottom += xLabelHeight;
		else
			top += xLabelHeight;
		mContent.set(yLabelWidth(mAxisLeft), top, getWidth() - Math.max(yLabelWidth(mAxisRight), dp(10f)),
				getHeight() - bottom);
	}

	private float xPixel(int xIndex) {
		int range = Math.max(mData.getXValCount() - 1, 1);
		return mContent.left + xIndex * mContent.width() / range;
	}

	private float yPixel(float val) {
		return mContent.bottom - (val - mYMin) / (mYMax - mYMin) * mContent.height() * mPhaseY;
	}

	private void setGridPaint(AxisBase axis) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(axis.getGridColor());
		mPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
	}

	private void setAxisLinePaint(AxisBase axis) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(axis.getAxisLineColor());
		mPaint.setStrokeWidth(dp(1f));
	}

	private void drawXAxis(Canvas canvas) {
		if (!mXAxis.isEnabled())
			return;
		List<String> labels = mData.getXVals();
		boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float lineY = bottom ? mContent.bottom : mContent.top;

		// draw every n-th label so that neighbours do not overlap
		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		float widest = 0f;
		for (String s : labels)
			widest = Math.max(widest, mPaint.measureText(s));
		float space = mContent.width() / Math.max(labels.size() - 1, 1);
		int every = Math.max(1, (int) Math.ceil((widest + dp(4f)) / space));

		for (int i = 0; i < labels.size(); i += every) {
			float x = xPixel(i);
			if (mXAxis.isDrawGridLinesEnabled()) {
				setGridPaint(mXAxis);
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mXAxis.getTextColor());
			mPaint.setTextSize(dp(mXAxis.getTextSize()));
			mPaint.setTextAlign(Paint.Align.CENTER);
			float y = bottom ? lineY + dp(4f) - mPaint.ascent() : lineY - dp(4f) - mPaint.descent();
			canvas.drawText(labels.get(i), x, y, mPaint);
			mPaint.setTextAlign(Paint.Align.LEFT);
		}
		if (mXAxis.isDrawAxisLineEnabled()) {
			setAxisLinePaint(mXAxis);
			canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
		}
	}

	private void drawYAxis(Canvas canvas, YAxis axis) {
		if (!axis.isEnabled())
			return;
		boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
		float lineX = left ? mContent.left : mContent.right;
		for (int i = 0; i < Y_LABEL_COUNT; i++) {
			float y = mContent.bottom - i * mContent.height() / (Y_LABEL_COUNT - 1);
			if (axis.isDrawGridLinesEnabled()) {
				setGridPaint(axis);
				canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(axis.getTextColor());
			mPaint.setTextSize(dp(axis.getTextSize()));
			mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
			float x = left ? lineX - dp(5f) : lineX + dp(5f);
			canvas.drawText(yLabel(i), x, y - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
			mPaint.setTextAlign(Paint.Align.LEFT);
		}
		if (axis.isDrawAxisLineEnabled()) {
			setAxisLinePaint(axis);
			canvas.drawLine(lineX, mContent.top, lineX, mContent.bottom, mPaint);
		}
	}

	/** How many entries of a set the x animation shows now. */
	private int visibleCount(LineDataSet set) {
		return (int) Math.ceil(set.getEntryCount() * mPhaseX);
	}

	private void drawData(Canvas canvas) {
		for (LineDataSet set : mData.getDataSets()) {
			List<Entry> entries = set.getYVals();
			int count = visibleCount(set);
			if (count <= 0)
				continue;

			// the line
			Path path = new Path();
			for (int i = 0; i < count; i++) {
				Entry e = entries.get(i);
				if (i == 0)
					path.moveTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
				else
					path.lineTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(set.getLineWidth()));
			mPaint.setColor(set.getColor());
			canvas.drawPath(path, mPaint);

			// the points and their values
			mPaint.setTextSize(dp(9f));
			mPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < count; i++) {
				Entry e = entries.get(i);
				float x = xPixel(e.getXIndex());
				float y = yPixel(e.getVal());
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, dp(set.getCircleSize()), mPaint);
				mPaint.setColor(set.getValueTextColor());
				// Values always get one decimal here, whereas MPAndroidChart's default formatter
				// picks the number of decimals from the data's value range.
				canvas.drawText(Utils.formatNumber(e.getVal(), 1, true), x, y - dp(set.getCircleSize()) - dp(4f), mPaint);
			}
			mPaint.setTextAlign(Paint.Align.LEFT);
		}
	}

	private void drawHighlight(Canvas canvas) {
		if (mHighlight == null)
			return;
		LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
		Entry e = mHighlightEntry;
		float x = xPixel(e.getXIndex());
		float y = yPixel(e.getVal());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(1f));
		mPaint.setColor(set.getHighLightColor());
		if (set.isVerticalHighlightIndicatorEnabled())
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
		if (set.isHorizontalHighlightIndicatorEnabled())
			canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
		if (mMarkerView != null) {
			mMarkerView.refreshContent(e, mHighlight);
			mMarkerView.draw(canvas, x, y);
		}
	}

	/** A tap highlights the entry nearest to it (a second tap on it removes the highlight). */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || isEmpty())
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int range = Math.max(mData.getXValCount() - 1, 1);
			int xIndex = Math.round((event.getX() - mContent.left) * range / mContent.width());
			Entry best = null;
			int bestSet = 0;
			float bestDist = Float.MAX_VALUE;
			List<LineDataSet> sets = mData.getDataSets();
			for (int i = 0; i < sets.size(); i++) {
				for (Entry e : sets.get(i).getYVals()) {
					float dist = Math.abs(yPixel(e.getVal()) - event.getY());
					if (e.getXIndex() == xIndex && dist < bestDist) {
						bestDist = dist;
						best = e;
						bestSet = i;
					}
				}
			}
			if (best == null || best == mHighlightEntry) {
				mHighlight = null;
				mHighlightEntry = null;
			} else {
				mHighlight = new Highlight(xIndex, bestSet);
				mHighlightEntry = best;
			}
			invalidate();
		}
		return true;
	}
}
