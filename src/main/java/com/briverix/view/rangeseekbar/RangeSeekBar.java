/*
 * Draws a grey track, a coloured segment and two circular thumbs at the selected min and max, and
 * moves the nearer thumb to the finger. xOf and valueAt map between steps and pixels over the
 * track inset by one thumb radius at each end. The setters and the touch handler all keep 0 ≤ min
 * ≤ max ≤ 48.
 */
package com.briverix.view.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range of whole steps from 0 to ABSOLUTE_MAX (half hours of a
 * day); the thumbs can't pass each other. The values are handed out as Integers.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int ABSOLUTE_MAX = 48;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private int mSelectedMin = 0;
    private int mSelectedMax = ABSOLUTE_MAX;
    private boolean mDraggingMin;
    private OnRangeSeekBarChangeListener<T> mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setSelectedMinValue(T value) {
        // Clamped against the current max, so order matters: going from 0..20 to 40..48 by setting
        // the min first leaves min at 20; set the max first when raising the range.
        mSelectedMin = Math.max(0, Math.min(value.intValue(), mSelectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mSelectedMax = Math.min(ABSOLUTE_MAX, Math.max(value.intValue(), mSelectedMin));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMinValue() {
        return (T) Integer.valueOf(mSelectedMin);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMaxValue() {
        return (T) Integer.valueOf(mSelectedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever the parent offers; height is always three thumb radii, whatever the
        // spec says.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (mThumbRadius * 3));
    }

    private float xOf(int value) {
        // With width 500 and radius 10 the track is 480px, so step 24 sits at 10 + 24 * 480 / 48 =
        // 250.
        return mThumbRadius + value * (getWidth() - 2 * mThumbRadius) / ABSOLUTE_MAX;
    }

    private int valueAt(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        // Inverse of xOf, rounded to the nearest step and clamped: x 254 gives 244 * 48 / 480 =
        // 24.4, so step 24.
        int value = Math.round((x - mThumbRadius) * ABSOLUTE_MAX / width);
        return Math.max(0, Math.min(ABSOLUTE_MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mThumbRadius, y, getWidth() - mThumbRadius, y, mPaint);
        mPaint.setColor(Color.rgb(0xE0, 0x3C, 0x3C));
        canvas.drawLine(xOf(mSelectedMin), y, xOf(mSelectedMax), y, mPaint);
        canvas.drawCircle(xOf(mSelectedMin), y, mThumbRadius, mPaint);
        canvas.drawCircle(xOf(mSelectedMax), y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearer thumb; a tie goes to the max unless the touch is left of the
                // min, so stacked thumbs at 20 part either way: a touch at 10 drags the min, one
                // at 30 the max.
                mDraggingMin = Math.abs(value - mSelectedMin) < Math.abs(value - mSelectedMax)
                        || (value < mSelectedMin);
                // Keeps a scrolling parent from taking the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (mDraggingMin) {
                    mSelectedMin = Math.min(value, mSelectedMax);
                } else {
                    mSelectedMax = Math.max(value, mSelectedMin);
                }
                invalidate();
                if (mListener != null) {
                    // Fires on the press and every move, even when no value changed; lifting the
                    // finger sends nothing.
                    mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return true;
        }
    }
}
