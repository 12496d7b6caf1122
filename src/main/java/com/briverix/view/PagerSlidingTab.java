/*
 * A scrolling tab strip for a ViewPager: setViewPager builds one TextView per adapter page in a
 * horizontal container and registers an inner listener on the pager. That listener records the
 * page and the scroll fraction, scrolls the strip to follow, and redraws, so onDraw can slide the
 * indicator between two tabs. It also recolours the selected tab's text and then passes each
 * callback on to the delegate listener. Child index in the container always equals page index,
 * which tab lookup, scrolling and drawing rely on; the pager must have its adapter before
 * setViewPager is called.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, one per page, with an indicator under the current page
 * that follows the pager while it scrolls, a thin underline across the whole strip and dividers
 * between tabs. Tapping a tab shows its page. The strip scrolls to keep the current tab in view
 * when the tabs are wider than the screen.
 */
public class PagerSlidingTab extends HorizontalScrollView {
    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private final PageListener mPageListener = new PageListener();

    private int mTabCount;
    /**
     * mCurrentPosition is the page the pager is scrolling from and drives the indicator;
     * mSelectedPosition is the page the pager selected and drives the text colour; the offset is
     * the fraction from 0 towards the next page.
     */
    private int mCurrentPosition = 0;
    private int mSelectedPosition = 0;
    private float mCurrentPositionOffset = 0f;

    private Paint mRectPaint;
    private Paint mDividerPaint;

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;

    private boolean mShouldExpand = true;

    /**
     * Scrolling leaves this many pixels to the left of the current tab, so part of the previous
     * tab stays in view.
     */
    private int mScrollOffset;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mDividerWidth;
    private int mTabPadding;
    private int mTextSize;
    /**
     * The last scroll target, kept so that repeated requests for the same position skip scrollTo.
     */
    private int mLastScrollX = 0;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the container to the strip's width when the tabs are narrower,
        // so weighted tabs can share that width.
        setFillViewport(true);
        // A scroll view skips onDraw by default; the indicator, underline and dividers are all
        // drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mScrollOffset = dp(52);
        mIndicatorHeight = dp(2);
        mUnderlineHeight = dp(1);
        mDividerPadding = dp(12);
        mDividerWidth = dp(1);
        mTabPadding = dp(16);
        // The text size is kept in pixels and set with COMPLEX_UNIT_PX in updateTabStyles, so it
        // is scaled only once.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);

        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * Truncates to whole pixels: at density 1.5, dp(1) is 1 and dp(52) is 78.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter, titled by getPageTitle, and follows the
     * pager's page changes from now on.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Removing the listener before adding it means a second call with the same pager does not
        // register it twice and double every callback.
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    /**
     * Receives the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // The adapter must already be set; the tab count comes from it, and the tabs are rebuilt
        // from scratch.
        mTabCount = mPager.getAdapter().getCount();
        for (int i = 0; i < mTabCount; i++) {
            addTab(i, mPager.getAdapter().getPageTitle(i));
        }
        mCurrentPosition = mPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        // The scroll is posted because tab positions are known only after the next layout pass;
        // before it every getLeft would be 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = newTabView();
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the tab's own page index; the pager's callbacks then move the
                // indicator and the text colour.
                mPager.setCurrentItem(position);
            }
        });
        // Tabs are added in page order at their own index, keeping child index equal to page
        // index.
        mTabsContainer.addView(tab, position, tabLayoutParams());
    }

    /**
     * Makes the view of one tab; a subclass may give its own kind of TextView.
     */
    protected TextView newTabView() {
        return new TextView(getContext());
    }

    protected View getTabView(int position) {
        return mTabsContainer.getChildAt(position);
    }

    protected int getTabCount() {
        return mTabCount;
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (mShouldExpand) {
            // Width 0 with weight 1 makes the tabs share the container's width equally.
            return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            // The cast holds because every tab comes from newTabView, which returns a TextView.
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
        }
    }

    /**
     * Replaces the title shown on one tab.
     */
    public void updateTabText(int position, String text) {
        ((TextView) mTabsContainer.getChildAt(position)).setText(text);
    }

    /**
     * Marks the first tab as the current one again, for a pager that was given a new adapter.
     */
    public void resetSelectedPosition() {
        // This resets only the strip's state; the pager's own current item is left unchanged.
        mCurrentPosition = 0;
        mSelectedPosition = 0;
        mCurrentPositionOffset = 0f;
        // Clearing the cached scroll target makes sure the next scrollToChild is not skipped as a
        // repeat.
        mLastScrollX = 0;
        updateTabStyles();
        scrollTo(0, 0);
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        // With no tabs there is no child to measure from.
        if (mTabCount == 0) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab with no offset sits flush left; any other target keeps mScrollOffset
        // of room. For example, a tab whose left edge is 400 with an offset of 78 gives 322.
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0) {
            return;
        }
        final int height = getHeight();

        // Indicator under the current tab, sliding towards the next one while the pager scrolls.
        mRectPaint.setColor(mIndicatorColor);
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While the pager is partway to the next page, the indicator's edges are blended between
        // the two tabs. For example, at offset 0.25 with the current tab at 0..100 and the next at
        // 100..250, the indicator spans 25..137.5.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

        // Underline across the whole strip.
        mRectPaint.setColor(mUnderlineColor);
        // The underline is drawn after the indicator, over its bottom pixels, and spans the
        // container's full width rather than only the visible part.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        // Dividers between tabs.
        mDividerPaint.setColor(mDividerColor);
        // There is one divider fewer than there are tabs, at the right edge of each tab but the
        // last, inset mDividerPadding from top and bottom.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // The pager can report a position for which no tab exists; scrolling is skipped then,
            // though the indicator state is still updated.
            if (mTabCount > position) {
                // The page fraction becomes pixels of the current tab's width, so the strip
                // scrolls in step with the swipe.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, the strip snaps to the final page with no offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The pager selects its target page before the scroll finishes, so the text colour can
            // change ahead of the indicator.
            mSelectedPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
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

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setTextColor(int textColor) {
        // The new colour is applied to the existing tabs at once; tabs built later get it from
        // updateTabStyles in notifyDataSetChanged.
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
        // New layout params for each existing tab make the container lay them out again in the new
        // mode.
        for (int i = 0; i < mTabCount; i++) {
            mTabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }
}
