/*
 * Draws a progress arc that callers drive with setDelta(current, max) and colour with
 * setSecColor(). Each setter stores its value and invalidates, and onDraw recomputes the oval from
 * the current size on every pass.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring (270 degrees, gap at the bottom) filled in proportion to current / max: the track
 * in grey, the filled part in the second colour.
 */
public class ArcProgressBar extends View {

    /**
     * Angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 ends at 45, which
     * leaves the bottom quarter open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private int mCurrent;
    private int mMax;
    private int mSecColor = Color.GRAY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setDelta(int current, int max) {
        mCurrent = current;
        mMax = max;
        invalidate();
    }

    public void setSecColor(int color) {
        mSecColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // line inside the padding.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The one paint is recoloured for the track and then for the fill, so the track must be
        // drawn first.
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // Nothing is filled when max is zero or less, which avoids a division by zero. Current is
        // capped at max: 30 of 60 sweeps 135 degrees, and 90 of 60 sweeps the full 270.
        if (mMax > 0 && mCurrent > 0) {
            mPaint.setColor(mSecColor);
            canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * Math.min(mCurrent, mMax) / mMax, false, mPaint);
        }
    }
}
