/*
 * Keeps a horizontally scrollable strip of text tabs in one LinearLayout and paints a selection
 * indicator, a full-width underline and dividers between tabs on the scroll view's own canvas.
 * setTitle builds the TextViews and setTextListener wires clicks, in either order, since each
 * applies the stored listener to whatever tabs exist. The selected index, colours and sizes are
 * read by both updateTabStyles (title colours) and onDraw (bars), so each setter refreshes
 * whichever of the two uses its value.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tab titles without a pager. Each tab's tag is its Integer position; a tap goes to the
 * listener of setTextListener, which marks the tab with resetSelectedPosition.
 */
public class SlidingTab extends HorizontalScrollView {
    private LinearLayout mTabsContainer;
    private View.OnClickListener mTextListener;

    /**
     * Index of the marked tab; after a shorter setTitle it may point past the last tab, and then
     * no title gets the selected colour and onDraw skips the indicator.
     */
    private int mSelectedPosition = 0;

    private Paint mRectPaint;
    private Paint mDividerPaint;

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;

    private boolean mShouldExpand = true;

    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to at least the viewport's width, so weighted tabs can share the
        // full strip even when their titles are short.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator, underline and dividers
        // would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mIndicatorHeight = dp(2);
        mUnderlineHeight = dp(1);
        mDividerPadding = dp(12);
        mTabPadding = dp(16);

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Converts dp to pixels and truncates: at density 1.5, dp(1) gives 1 and dp(2) gives 3.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Replaces the tabs with one per title. The selected position is kept.
     */
    public void setTitle(ArrayList<String> titles) {
        mTabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTag(i);
            // Takes whatever listener setTextListener stored, possibly null; tabs built before a
            // listener is set are wired later by setTextListener.
            tab.setOnClickListener(mTextListener);
            mTabsContainer.addView(tab, tabLayoutParams());
        }
        // Applies the kept selection to the new tabs, so the same index stays coloured even if its
        // title changed.
        updateTabStyles();
    }

    public void setTextListener(View.OnClickListener listener) {
        mTextListener = listener;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setOnClickListener(listener);
        }
    }

    public void resetSelectedPosition(int position) {
        mSelectedPosition = position;
        updateTabStyles();
        invalidate();
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (mShouldExpand) {
            // Zero width with weight 1 splits the container evenly: four tabs in a 360px strip get
            // 90px each.
            return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        final int height = getHeight();
        if (mSelectedPosition < count) {
            View selected = mTabsContainer.getChildAt(mSelectedPosition);
            mRectPaint.setColor(mIndicatorColor);
            // Spans the selected tab's left and right edges along the bottom, in the same scrolled
            // coordinates as the tabs, so it moves with them.
            canvas.drawRect(selected.getLeft(), height - mIndicatorHeight, selected.getRight(), height, mRectPaint);
        }
        mRectPaint.setColor(mUnderlineColor);
        // Painted after the indicator, so where the two overlap the translucent underline colour
        // lies on top.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
        mDividerPaint.setColor(mDividerColor);
        // Stops one short so no divider follows the last tab: three tabs give two lines, at the
        // right edges of tabs 0 and 1, inset mDividerPadding from top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    /**
     * Takes pixels, unlike the dp defaults from the constructor; the same holds for
     * setIndicatorHeight.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        mSelectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    /**
     * True: the tabs share the strip's width equally. False: each tab is as wide as its title.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // Gives each existing tab fresh params of the new mode; tabs made later by setTitle
            // read mShouldExpand themselves.
            mTabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }
}
