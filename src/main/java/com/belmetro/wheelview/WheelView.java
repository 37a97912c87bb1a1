/*
 * Keeps one float offset as the whole scroll state. Touch drags change it, a ValueAnimator moves
 * it to the nearest item on release, and onDraw places every item relative to it. Only a release
 * reports a selection; setAdapter resets to the first item and setCurrentItem jumps to one, both
 * without reporting.
 */
package com.belmetro.wheelview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel over a WheelAdapter. The item in the middle (between the two divider lines) is the
 * selected one. Dragging scrolls the items; on release the wheel settles on the nearest item and
 * reports it through OnItemSelectedListener.onItemSelected(index, key), key being the id given to
 * setAdapter. setCurrentItem moves the wheel without reporting.
 */
public class WheelView extends View {

    /**
     * Sets the preferred height; onDraw also draws one more item beyond each half.
     */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter<?> adapter;
    /**
     * Not used by the wheel itself; it is only passed back to the listener.
     */
    private int key;
    private OnItemSelectedListener onItemSelectedListener;

    private float itemHeight;
    // scroll position in px; at rest it is index * itemHeight
    private float offset;
    private float lastY;
    /**
     * Kept so that a new touch or setCurrentItem can stop a settle that is still running.
     */
    private ValueAnimator settleAnim;

    private Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        // Each row is 2.2 times the 18sp text size, which leaves space between lines.
        itemHeight = textSize * 2.2f;

        paintOuter.setColor(0xffa8a8a8);
        paintOuter.setTextSize(textSize);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xff2a2a2a);
        paintCenter.setTextSize(textSize * 1.1f);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintDivider.setColor(0xffd5d5d5);
        paintDivider.setStrokeWidth(2);
    }

    /**
     * @param adapter the items
     * @param key     handed back as the key of onItemSelected
     */
    public void setAdapter(WheelAdapter<?> adapter, int key) {
        this.adapter = adapter;
        this.key = key;
        offset = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (settleAnim != null)
            settleAnim.cancel();
        // Not clamped to the item range, unlike a drag.
        offset = index * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Prefers room for seven rows, for example 700 px with 100 px rows, unless the parent's
        // spec limits it.
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The two dividers sit half a row above and below the centre, framing the selected row.
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paintDivider);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paintDivider);

        int center = Math.round(offset / itemHeight);
        // half is 4, one beyond the three rows on each side of the centre, so rows sliding in at
        // the edges are drawn while scrolling.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, center - half); i <= Math.min(count() - 1, center + half); i++) {
            // With rows of 100 px and offset 250, row 3 sits 50 px below the centre and row 2 sits
            // 50 px above it.
            float y = cy + i * itemHeight - offset;
            // Only the row within half a row of the centre gets the larger dark paint.
            Paint paint = Math.abs(y - cy) < itemHeight / 2 ? paintCenter : paintOuter;
            // ascent is negative, so this shifts the baseline to centre the glyphs vertically on
            // y.
            float baseline = y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(i)), cx, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are declined and pass on to other views.
        if (count() == 0)
            return false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (settleAnim != null)
                settleAnim.cancel();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving down shrinks the offset, which brings earlier items to the centre.
            offset -= event.getY() - lastY;
            // Clamped between the first item and the last item.
            offset = Math.max(0, Math.min((count() - 1) * itemHeight, offset));
            lastY = event.getY();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Math.round rounds halves up: offset 250 with 100 px rows selects item 3.
            int index = Math.round(offset / itemHeight);
            settle(index);
            // The listener runs at release, before the 150 ms settle animation has finished.
            if (onItemSelectedListener != null)
                onItemSelectedListener.onItemSelected(index, key);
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
