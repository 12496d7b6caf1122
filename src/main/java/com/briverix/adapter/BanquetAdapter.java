package com.briverix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The banquet rows of a RefreshAndInitListView, below its refresh header and any header the
 * screen adds.
 */
public class BanquetAdapter extends BanquetListAdapter {

    public BanquetAdapter(Context context) {
        super(context);
        setRefresh(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // BanquetListAdapter skips the refresh header only.
        super.onItemClick(parent, view, position - ((ListView) parent).getHeaderViewsCount() + 1, id);
    }
}
