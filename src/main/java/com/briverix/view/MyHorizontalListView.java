/*
 * A HorizontalScrollView that, once given a ViewPager, asks it not to intercept touches on every
 * event dispatched to this view. Horizontal drags inside this view then scroll it instead of
 * turning the pager's pages. Without a ViewPager it behaves as a plain HorizontalScrollView.
 */
package com.briverix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 超越首页水平滑动的 listview
 * 
 */
public class MyHorizontalListView extends HorizontalScrollView {

	// =============================================================================
	// Fields
	// =============================================================================
	private ViewPager viewPager;

	// =============================================================================
	// Constructors
	// =============================================================================
	public MyHorizontalListView(Context context) {
		// Both shorter constructors chain down to the three-argument one with null attributes and
		// style 0.
		this(context, null);
	}

	public MyHorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// =============================================================================
	// Public
	// =============================================================================
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	// =============================================================================
	// Overridden
	// =============================================================================

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (viewPager != null) {
			// Repeated on every event because a ViewGroup clears this request when a new gesture
			// starts with ACTION_DOWN. The request is made before the superclass handles the
			// event.
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
