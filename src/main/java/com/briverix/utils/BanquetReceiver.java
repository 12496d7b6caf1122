package com.briverix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briverix.android.briverix.model.Banquent.Banquent;

import java.util.ArrayList;

/**
 * Listens for favourite changes made on the banquet detail screen and writes them back to the
 * banquet at the broadcast's "position" in the list it was given. Only the models change; rows
 * show the new state the next time they are bound.
 */
public class BanquetReceiver extends BroadcastReceiver {

    public static final String ACTION_COLLECTION_CHANGE = "net.briverix.android.briverix.collection_change";

    private ArrayList<Banquent> mBanquetList;

    /**
     * The list is kept by reference, so rows added to it later are updated too.
     */
    public BanquetReceiver(ArrayList<Banquent> banquetList) {
        mBanquetList = banquetList;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_COLLECTION_CHANGE);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COLLECTION_CHANGE.equals(intent.getAction())) {
            int position = intent.getIntExtra("position", 0);
            boolean isFavorite = intent.getBooleanExtra("favorite", false);
            int favoriteCount = intent.getIntExtra("favorite_count", 0);
            if (mBanquetList == null || position < 0 || position >= mBanquetList.size()) {
                return;
            }
            mBanquetList.get(position).setFavorited(isFavorite);
            mBanquetList.get(position).setFavoriteCount(favoriteCount);
        }
    }
}
