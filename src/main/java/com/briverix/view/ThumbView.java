package com.briverix.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable thumb of RangeSeekBar. It moves along the bar between the limits by offsetting
 * itself, never by requesting a layout (the bar's layout puts the thumbs back to their initial
 * places), and reports its place as a percent of the way from the left limit to the right one.
 */
public class ThumbView extends ImageView {

    public interface OnThumbListener {
        /**
         * While the thumb is dragged.
         */
        void onThumbChange(int percent);

        /**
         * When the thumb is let go.
         */
        void onThumbChanged(int percent);
    }

    private RangeSeekBar mRangeSeekBar;
    private OnThumbListener mOnThumbListener;
    private int mLeftLimit;
    private int mRightLimit;
    private int mPercent;
    private boolean mIsInterrupt;

    public ThumbView(Context context) {
        super(context);
    }

    public void setRangeSeekBar(RangeSeekBar rangeSeekBar) {
        mRangeSeekBar = rangeSeekBar;
    }

    public void setOnThumbListener(OnThumbListener listener) {
        mOnThumbListener = listener;
    }

    public void setLimit(int leftLimit, int rightLimit, int initPercent) {
        mLeftLimit = leftLimit;
        mRightLimit = rightLimit;
        mPercent = initPercent;
    }

    public int getPercent() {
        return mPercent;
    }

    /**
     * Ends the current drag: further moves of the finger are ignored until it is lifted.
     */
    public void setIsInterrupt(boolean isInterrupt) {
        mIsInterrupt = isInterrupt;
    }

    public int getCenterX() {
        return (getLeft() + getRight()) / 2;
    }

    public void setCenterX(int centerX) {
        if (centerX < mLeftLimit) {
            centerX = mLeftLimit;
        } else if (centerX > mRightLimit) {
            centerX = mRightLimit;
        }
        offsetLeftAndRight(centerX - getCenterX());
        if (mRightLimit > mLeftLimit) {
            mPercent = (centerX - mLeftLimit) * 100 / (mRightLimit - mLeftLimit);
        }
        if (mRangeSeekBar != null) {
            mRangeSeekBar.invalidate();
        }
    }

    public void setProgressView(int percent) {
        setCenterX(mLeftLimit + (mRightLimit - mLeftLimit) * percent / 100);
        mPercent = percent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsInterrupt = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsInterrupt) {
                    setCenterX(getLeft() + (int) event.getX());
                    if (mOnThumbListener != null) {
                        mOnThumbListener.onThumbChange(mPercent);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnThumbListener != null) {
                    mOnThumbListener.onThumbChanged(mPercent);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
