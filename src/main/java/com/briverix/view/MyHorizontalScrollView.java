/*
 * A HorizontalScrollView that stops a set ViewPager from intercepting its touches. When init has
 * supplied a trailing "more" view, releasing the finger while that view is partly shown at the
 * right screen edge opens CommonWebViewActivity with the given url. ACTION_MOVE records the more
 * view's window position and whether its exposed width lies between moreItemWidth and moreWidth.
 * ACTION_UP acts on that flag and the last recorded position. Without init, touches go straight to
 * the superclass.
 */
package com.briverix.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.utils.DensityUtil;
import com.briverix.utils.Log;
import com.briverix.utils.ScreenUtils;

import net.briverix.android.briverix.CommonWebViewActivity;
import net.briverix.android.briverix.R;

public class MyHorizontalScrollView extends HorizontalScrollView {

	private final String TAG = "MyHorizontalScrollView";

	private ViewPager viewPager;
	private View moreView;
	private LinearLayout view;
	private String url;
	private TextView mTextView;

	private int[] mLocation;
	private boolean flag;
	private int mWidth;

	/**
	 * The band in which the more view must be exposed is 20 to 25 dp wide, converted once at
	 * construction.
	 */
	private int moreWidth = DensityUtil.dip2px(getContext(), 25);
	private int moreItemWidth = DensityUtil.dip2px(getContext(), 20);

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void init(LinearLayout view, View moreView, String url) {
		this.view = view;
		this.moreView = moreView;
		this.url = url;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (moreView == null) {// 正常情况
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cleared on each new gesture, so a release without any move never opens the page.
			flag = false;
			Log.i(TAG, "down");
			break;
		case MotionEvent.ACTION_MOVE:
			mWidth = ScreenUtils.getWidth(getContext());
			mLocation = new int[2];
			moreView.getLocationInWindow(mLocation);
			// Example: a 1080 px screen at density 3 gives a band of 60 to 75 px; a left edge at x
			// = 1010 exposes 70 and sets flag, while x = 1000 exposes 80 and clears it.
			if (mLocation[0] < mWidth) {
				if ((mWidth - mLocation[0] >= moreItemWidth)
						&& (mWidth - mLocation[0] <= moreWidth)) {
					flag = true;
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "up");
			mTextView = (TextView) moreView
					.findViewById(R.id.tailor_horizontal_list_more_tv);
			// flag is tested first, so mLocation, which is only filled during a move, is never
			// read when no move happened. The range check repeats the band test on the last
			// recorded position.
			if (flag && (mLocation[0] >= mWidth - moreWidth)
					&& (mLocation[0] <= mWidth - moreItemWidth)) {
				Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
				intent.putExtra("content_url", url);
				// NEW_TASK lets the view's context start the activity even when that context is
				// not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				// Scrolls the content right by the excess over moreItemWidth; with 70 px exposed
				// and 60 px for the item, it scrolls by -10.
				scrollBy(-(mWidth - mLocation[0] - moreItemWidth), 0);
				flag = false;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
