package com.briverix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.briverix.android.briverix.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer.
 * <p>
 * The refresh header is always the first header row, also when pull refresh is off (it is then
 * empty), so the first data row is at position 1.
 * <p>
 * With pull load on, the footer asks for more when it comes into view, by scrolling to the end or
 * when new rows still leave the list at its end, and when it is tapped. It then shows "loading"
 * until stopLoadMore() or setPullLoadEnable().
 */
public class RefreshAndInitListView extends ListView implements AbsListView.OnScrollListener {
    /** Finger travel is divided by this, so the header follows at a slower pace. */
    private static final float OFFSET_RATIO = 1.8f;

    private MyListViewListener mListViewListener;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private int mRefreshHeight;
    private boolean mEnablePullRefresh = true;
    private float mLastY = -1;

    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    private boolean mWasAtEnd;
    private int mLastTotalItemCount = -1;

    public interface MyListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public RefreshAndInitListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshAndInitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshAndInitListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.refresh_list_header, this, false);
        mHeaderContent = header.findViewById(R.id.refresh_list_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.refresh_list_header_hint);
        mRefreshHeight = getResources().getDimensionPixelSize(R.dimen.refresh_list_header_height);
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.refresh_list_footer, this, false);
        mFooterContent = footer.findViewById(R.id.refresh_list_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.refresh_list_footer_hint);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.refresh_list_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
    }

    public void setListViewListener(MyListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Off, the header stays empty; it is still there as the first row.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * On, the footer shows its "load more" hint and the list may ask for more again; off, the
     * footer is hidden.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        if (enable) {
            showFooterNormal();
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the current load; the footer shows its "load more" hint again.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            showFooterNormal();
        }
    }

    private void showFooterNormal() {
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setText(R.string.refresh_list_footer_normal);
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.refresh_list_footer_loading);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private final Runnable mLoadMoreWhenAtEnd = new Runnable() {
        @Override
        public void run() {
            if (mEnablePullLoad && !mPullLoading) {
                startLoadMore();
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for more when the end of the list comes into view, or when the row count changed while
     * the end is in view. Runs after the current layout pass, since this is called from it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && (!mWasAtEnd || totalItemCount != mLastTotalItemCount)
                && mEnablePullLoad && !mPullLoading) {
            post(mLoadMoreWhenAtEnd);
        }
        mWasAtEnd = atEnd;
        mLastTotalItemCount = totalItemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnablePullRefresh) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (height + deltaY / OFFSET_RATIO));
                    mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mRefreshHeight
                            ? R.string.refresh_list_header_ready : R.string.refresh_list_header_normal);
                    setSelection(0);
                }
                break;
            default:
                // Released: past the refresh height asks for a refresh; the header closes either way.
                mLastY = -1;
                if (mHeaderContent.getLayoutParams().height > mRefreshHeight && mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
                setHeaderHeight(0);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
        params.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(params);
    }
}
