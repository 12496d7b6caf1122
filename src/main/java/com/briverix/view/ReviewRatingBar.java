/*
 * A star rating display: setRating stores the value and asks for a redraw, and onMeasure asks for
 * a 16 dp square per star. onDraw rebuilds one shared star path at each slot, paints it grey, then
 * repaints it gold clipped to the filled fraction.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars in a row, filled from the left up to the rating (0..5, fractions fill part of a
 * star).
 */
public class ReviewRatingBar extends View {

    private static final int STARS = 5;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mRating;

    public ReviewRatingBar(Context context) {
        this(context, null);
    }

    public ReviewRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmptyPaint.setColor(Color.LTGRAY);
        mFullPaint.setColor(0xFFFFB400);
    }

    public void setRating(float rating) {
        mRating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16 dp per star in pixels; resolveSize lets the parent's exact or at-most limit override
        // it.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stars stay square: the size is the smaller of the height and a fifth of the width. For
        // example, 400×60 gives 60.
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            float left = i * size;
            buildStar(left + size / 2, size / 2, size / 2);
            canvas.drawPath(mStar, mEmptyPaint);
            // Each star's fill fraction is clamped to 0..1. For a rating of 3.4, stars 0 to 2 are
            // full, star 3 is 0.4 full and star 4 is empty; a rating above 5 fills all of them and
            // a negative one fills none.
            float filled = Math.max(0, Math.min(1, mRating - i));
            if (filled > 0) {
                // The clip is saved and restored so it does not limit the next star.
                canvas.save();
                canvas.clipRect(left, 0, left + size * filled, size);
                canvas.drawPath(mStar, mFullPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        mStar.reset();
        // Ten points, 36 degrees apart and starting straight up, alternate between the outer
        // radius and 0.4 of it to form a five-pointed star.
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? radius : radius * 0.4f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
