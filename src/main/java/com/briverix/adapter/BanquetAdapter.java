package com.briverix.adapter;

import android.content.Context;

/**
 * The banquet rows of a RefreshAndInitListView. That list's first row is its refresh header, so
 * a tap on list position p opens banquet p-1.
 */
public class BanquetAdapter extends BanquetListAdapter {

    public BanquetAdapter(Context context) {
        super(context);
        setRefresh(true);
    }
}
