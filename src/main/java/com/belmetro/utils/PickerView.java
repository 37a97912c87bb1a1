package com.belmetro.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a list of strings. The middle item is the selected one, drawn larger; the
 * others fade and shrink with their distance. Dragging scrolls; on release it settles on the nearest
 * item and calls onSelect(text, id), id being the one given to setData.
 */
public class PickerView extends View{

	public interface onSelectListener {
		void onSelect(String text, int id);
	}

	private static final int VISIBLE_ITEMS = 5;

	private List<String> mDataList = new ArrayList<String>();
	private int mId;
	private onSelectListener mSelectListener;

	private float maxTextSize;
	private float itemHeight;
	// scroll position in px; at rest it is index * itemHeight
	private float offset;
	private float lastY;
	private ValueAnimator settleAnim;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				context.getResources().getDisplayMetrics());
		itemHeight = maxTextSize * 1.8f;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.WHITE);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * @param datas the items
	 * @param id    handed back as the id of onSelect
	 */
	public void setData(List<String> datas, int id) {
		mDataList = datas;
		mId = id;
		offset = 0;
		invalidate();
	}

	public void setCurrentSelected(int selected) {
		if (settleAnim != null)
			settleAnim.cancel();
		offset = selected * itemHeight;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int center = Math.round(offset / itemHeight);
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = Math.max(0, center - half); i <= Math.min(mDataList.size() - 1, center + half); i++) {
			float y = cy + i * itemHeight - offset;
			// 0 in the middle, 1 at the edge of the view
			float far = Math.min(1f, Math.abs(y - cy) / cy);
			mPaint.setTextSize(maxTextSize * (1f - far / 2));
			mPaint.setAlpha((int) (255 * (1f - far * 0.8f)));
			float baseline = y - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(mDataList.get(i), cx, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.size() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (settleAnim != null)
				settleAnim.cancel();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset -= event.getY() - lastY;
			offset = Math.max(0, Math.min((mDataList.size() - 1) * itemHeight, offset));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int index = Math.round(offset / itemHeight);
			settle(index);
			if (mSelectListener != null)
				mSelectListener.onSelect(mDataList.get(index), mId);
			break;
		}
		return true;
	}

	// scrolls the rest of the way to the item
	private void settle(int index) {
		settleAnim = ValueAnimator.ofFloat(offset, index * itemHeight);
		settleAnim.setDuration(150);
		settleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnim.start();
	}
}
