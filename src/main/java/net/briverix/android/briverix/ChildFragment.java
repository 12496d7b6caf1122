package net.briverix.android.briverix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.utils.BanquetReceiver;

import java.util.ArrayList;

/**
 * A page shown inside a host (a ParentFragment's pager or an activity). initViews builds
 * mContentView once; later view re-creations reuse it.
 */
public abstract class ChildFragment extends BaseFragment {

    private BanquetReceiver mBanquetReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            initViews(inflater);
        } else {
            detachContentView();
        }
        return mContentView;
    }

    /**
     * Builds the page and sets mContentView.
     */
    protected abstract void initViews(LayoutInflater inflater);

    /**
     * Loads the page's data; bRefresh starts again from the first page instead of loading more.
     */
    public abstract void networkStep(boolean bRefresh);

    @Override
    public boolean isParent() {
        return false;
    }

    public void setSort(String sort) {
    }

    public void setFilter(CityFilter filter) {
    }

    /**
     * Keeps the favourite state of the banquets in list up to date with changes made on their
     * detail screens, until unregisterBanquetReceiver().
     */
    protected void registerBanquetReceiver(ArrayList<Banquent> list) {
        unregisterBanquetReceiver();
        mBanquetReceiver = new BanquetReceiver(list);
        mActivityContext.registerReceiver(mBanquetReceiver, BanquetReceiver.getIntentFilter());
    }

    protected void unregisterBanquetReceiver() {
        if (mBanquetReceiver != null) {
            mActivityContext.unregisterReceiver(mBanquetReceiver);
            mBanquetReceiver = null;
        }
    }
}
