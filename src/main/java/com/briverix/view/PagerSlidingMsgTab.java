package com.briverix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The message screen's tab strip: a PagerSlidingTab whose tabs can each show a red unread dot.
 */
public class PagerSlidingMsgTab extends PagerSlidingTab {

    public PagerSlidingMsgTab(Context context) {
        super(context);
    }

    public PagerSlidingMsgTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingMsgTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected TextView newTabView() {
        return new RoundTagTextView(getContext());
    }

    /**
     * Shows the unread dot on the tab of that page.
     */
    public void showUnreadTag(int position) {
        ((RoundTagTextView) getTabView(position)).showRoundTag();
    }

    public void removeUnreadTag(int position) {
        ((RoundTagTextView) getTabView(position)).removeRoundTag();
    }

    /**
     * Removes the unread dots of every tab.
     */
    public void clearUnreadTags() {
        for (int i = 0; i < getTabCount(); i++) {
            removeUnreadTag(i);
        }
    }
}
