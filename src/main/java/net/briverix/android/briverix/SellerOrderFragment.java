package net.briverix.android.briverix;

import android.os.Bundle;

/**
 * The seller's orders in two tabs: exclusive (table) banquets and adventure banquets, each a
 * SellerOrderListFragment.
 */
public class SellerOrderFragment extends ParentFragment {

    public static SellerOrderFragment getInstance() {
        return new SellerOrderFragment();
    }

    @Override
    protected void initData(Bundle arguments) {
        mTitleList.add(getString(R.string.seller_orders_exclusive));
        mFragmentList.add(SellerOrderListFragment.newInstance(SellerOrderListFragment.EXCLUSIVE_ORDER));
        mTitleList.add(getString(R.string.seller_orders_adventure));
        mFragmentList.add(SellerOrderListFragment.newInstance(SellerOrderListFragment.ADVENTURE_ORDER));
    }
}
