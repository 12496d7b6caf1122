package com.briverix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the query screen: one tab per banquet type page.
 */
public class QuerySlidingTab extends PagerSlidingTab {

    public QuerySlidingTab(Context context) {
        super(context);
    }

    public QuerySlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuerySlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
