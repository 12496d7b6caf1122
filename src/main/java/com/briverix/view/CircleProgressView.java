/*
 * Draws one ring arc whose colour, maximum and value are set through setters that each invalidate
 * the view. Its only constructor takes an AttributeSet.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn clockwise from the top, filled to value out of maxValue.
 */
public class CircleProgressView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    private int mMaxValue = 100;
    private int mValue = 0;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setBarColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2;
        // The oval ignores padding and is inset by half the stroke, so the ring stays inside the
        // view's bounds.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        // -90 starts the arc at 12 o'clock. With the default maximum of 100, a value of 25 sweeps
        // 90 degrees and ends at 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * mValue / mMaxValue, false, mPaint);
    }
}
