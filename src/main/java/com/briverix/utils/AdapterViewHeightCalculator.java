package com.briverix.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sets the height of a list or grid that sits inside a ScrollView to the sum of its rows, so
 * that every row is shown without the list scrolling on its own.
 */
public class AdapterViewHeightCalculator {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int widthSpec = getWidthSpec(listView);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 0) {
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        int height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // The root of a layout inflated without a parent has no layout params yet.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * Each row is as tall as its first cell; rows are separated by verticalSpacing.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int verticalSpacing) {
        ListAdapter adapter = gridView.getAdapter();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            View item = adapter.getView(row * numColumns, null, gridView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        if (rows > 0) {
            totalHeight += verticalSpacing * (rows - 1);
        }
        int height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (params == null) {
            // The root of a layout inflated without a parent has no layout params yet.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        gridView.setLayoutParams(params);
    }

    private static int getWidthSpec(View view) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width > 0) {
            return View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
