/*
 * Builds one child per adapter item and lays them out as square cells, rebuilding all children
 * whenever the adapter reports a change. It takes every touch away from its children and keeps its
 * own gesture state. ACTION_DOWN records the cell and posts mLongPress. ACTION_MOVE marks movement
 * past the touch slop and shifts a dragged child with the finger. ACTION_UP or ACTION_CANCEL ends
 * the gesture. The touch handler and the delayed long-press runnable share mDownPosition, mMoved
 * and mDragging. The views are never reordered here: the rearrange listener only receives the two
 * positions.
 */
package com.briverix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A grid of the adapter's views, COLUMNS to a row. A tap reports an item click; a long press
 * reports an item long click and lets the item be dragged onto another cell, which reports a
 * rearrangement. The cell at the add item position can neither be dragged nor be a drop target.
 */
public class DraggableGridViewPager extends ViewGroup {

    private static final int COLUMNS = 4;

    public interface OnRearrangeListener {
        void onRearrange(int dragPosition, int dropPosition);
    }

    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private OnRearrangeListener mOnRearrangeListener;
    private int mAddItemPosition = -1;

    /**
     * The cell under the finger at ACTION_DOWN, or -1 when the touch began outside every cell or
     * no gesture is under way.
     */
    private int mDownPosition = -1;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * Set once the finger strays past mTouchSlop from the down point. It stops a tap, and it stops
     * a long press that has not fired yet.
     */
    private boolean mMoved;
    private final int mTouchSlop;

    /**
     * Any change or invalidation rebuilds all children from scratch.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // Does nothing when the touch started outside a cell or moved before the long-press
            // timeout.
            if (mDownPosition == -1 || mMoved) {
                return;
            }
            View child = getChildAt(mDownPosition);
            if (mOnItemLongClickListener != null) {
                // There is no AdapterView, so the parent is null and the position doubles as the
                // id.
                mOnItemLongClickListener.onItemLongClick(null, child, mDownPosition, mDownPosition);
            }
            // The add cell still reports a long click but never starts a drag.
            if (mDownPosition != mAddItemPosition) {
                mDragging = true;
                child.setAlpha(0.6f);
            }
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The adapter must not be null. The previous adapter's observer is removed first, so its
     * changes no longer rebuild this grid.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillViews();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    /**
     * The position of the cell that is not draggable, -1 for none.
     */
    public void setAddItemPosition(int position) {
        mAddItemPosition = position;
    }

    private void fillViews() {
        // Each view is created anew with a null convertView, so nothing is recycled.
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cells are square and width / COLUMNS wide, and the height spec is ignored. For width
        // 1080 and 6 children: cell 270, rows (6 + 3) / 4 = 2, height 540.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * cell);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            // Cells go in row-major order: child 5 with a 270-pixel cell sits at left 270, top
            // 270.
            int left = (i % COLUMNS) * cell;
            int top = (i / COLUMNS) * cell;
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    private int positionAt(float x, float y) {
        int cell = getWidth() / COLUMNS;
        // Returns -1 before the first layout (zero width), for points left of or above the grid,
        // and in the leftover strip on the right when the width is not a multiple of COLUMNS.
        if (cell == 0 || x < 0 || y < 0 || x >= cell * COLUMNS) {
            return -1;
        }
        // x 300, y 100 and cell 270 give row 0, column 1, position 1. A point below the last child
        // gives a position past getChildCount(), and so -1.
        int position = ((int) y / cell) * COLUMNS + (int) x / cell;
        return position < getChildCount() ? position : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps every gesture for this view, so children never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownPosition = positionAt(mDownX, mDownY);
                mMoved = false;
                mDragging = false;
                // The long press fires after the system timeout unless ACTION_UP or ACTION_CANCEL
                // removes it first.
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                // The child keeps its layout slot and is only shifted by translation, so it
                // follows the finger's offset from the down point.
                if (mDragging) {
                    View child = getChildAt(mDownPosition);
                    child.setTranslationX(event.getX() - mDownX);
                    child.setTranslationY(event.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Removing the pending long press first keeps it from firing after the finger is
                // lifted.
                removeCallbacks(mLongPress);
                if (mDragging) {
                    endDrag(positionAt(event.getX(), event.getY()));
                } else if (!mMoved && mDownPosition != -1 && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, getChildAt(mDownPosition), mDownPosition, mDownPosition);
                }
                mDownPosition = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    // A cancelled drag restores the child without reporting a rearrangement.
                    endDrag(-1);
                }
                mDownPosition = -1;
                return true;
            default:
                return true;
        }
    }

    private void endDrag(int dropPosition) {
        // Undoes the drag look (translation and alpha) before deciding whether to report.
        View child = getChildAt(mDownPosition);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setAlpha(1f);
        mDragging = false;
        // A drop outside the cells, on the starting cell or on the add cell reports nothing.
        if (dropPosition != -1 && dropPosition != mDownPosition && dropPosition != mAddItemPosition
                && mOnRearrangeListener != null) {
            mOnRearrangeListener.onRearrange(mDownPosition, dropPosition);
        }
    }
}
