/*
 * Shows a preview of at most four banquets of one type in one city, under a cover image for that
 * type. The city and type come in through the argument bundle built by getInstance. The type id
 * becomes the filter of a themesOfQuery request that runs once the views are inflated. On success
 * the result is kept in mBanquets and appended to mBanquetList, which was handed to
 * registerBanquetReceiver, and the cells are filled. Tapping a cell opens the banquet's detail
 * screen and registers a receiver that copies favorite changes back into mBanquets by position.
 * The "all" button opens QueryResultActivity with the full result and the same filter.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentType;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.BanquetReceiver;

import java.util.ArrayList;

public class QueryBanquetFragment extends ChildFragment {

    private BanquentType mBanquetType;
    private Cities.City mCurrentCity;
    private Banquents mBanquets;
    /**
     * Carries only the type id, set in onCreate. The same object goes to the query and to
     * QueryResultActivity.
     */
    private CityFilter mFilter = new CityFilter();

    private ImageView mQueryCoverIv;
    private LinearLayout mQueryBanquetContent;
    private LinearLayout mSecondBanquetContent;
    private LinearLayout mEmptyBanquetContent;
    private ImageView mEmptyBanquetIv;
    private TextView mEmptyBanquetTv;
    private Button mAllBanquetBtn;

    private BanquetReceiver mBanquetReceiver;
    /**
     * Handed to registerBanquetReceiver before the first load. Each successful query appends to
     * it.
     */
    private ArrayList<Banquent> mBanquetList = new ArrayList<>();

    /**
     * The city and type go into the argument bundle rather than fields, so onCreate can read them
     * back when the fragment is recreated.
     */
    public static QueryBanquetFragment getInstance(Cities.City city, BanquentType banquetType) {
        QueryBanquetFragment fragment = new QueryBanquetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_city", city);
        bundle.putSerializable("banquet_type", banquetType);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrentCity = (Cities.City) bundle.getSerializable("current_city");
            mBanquetType = (BanquentType) bundle.getSerializable("banquet_type");
            // Requires a non-null "banquet_type" argument. A type id of 2, for example, becomes
            // the filter string "2".
            mFilter.setTypeId(String.valueOf(mBanquetType.getBanquetTypeId()));
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_query, null);
        mQueryCoverIv = (ImageView) mContentView.findViewById(R.id.fragment_query_image);
        mQueryBanquetContent = (LinearLayout) mContentView.findViewById(R.id.fragment_query_banquet_content);
        mSecondBanquetContent = (LinearLayout) mContentView.findViewById(R.id.fragment_query_second_banquet_content);
        mEmptyBanquetContent = (LinearLayout) mContentView.findViewById(R.id.fragment_query_empty_banquet_content);

        mEmptyBanquetIv = (ImageView) mContentView.findViewById(R.id.query_list_blank_iv);
        mEmptyBanquetTv = (TextView) mContentView.findViewById(R.id.query_list_blank_text);
        mAllBanquetBtn = (Button) mContentView.findViewById(R.id.fragment_query_all_banquet_btn);
        // The cover loads the type's link URL as its image. A tap opens the type's image URL in a
        // web view.
        ImageLoader.getInstance().displayImage(mBanquetType.getLinkUrl(), mQueryCoverIv, PhotoUtils.normalImageOptions);
        mQueryCoverIv.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityContext, CommonWebViewActivity.class);
                intent.putExtra("content_url", mBanquetType.getImageUrl());
                startActivity(intent);
            }
        });
        mAllBanquetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QueryResultActivity.class);
                intent.putExtra("current_city", mCurrentCity);
                intent.putExtra("content_type", 153);
                // mBanquets is still null if the button is tapped before the query succeeds.
                intent.putExtra("banquet_list", mBanquets);
                intent.putExtra("city_filter", mFilter);
                startActivity(intent);
            }
        });

        // The receiver is registered before the query starts, so the list it was given is the one
        // that fills on success.
        registerBanquetReceiver(mBanquetList);
        networkStep(true);
    }

    @Override
    public void networkStep(boolean bRefresh) {
        ((BaseActivity)mActivityContext).createDialog();
        Router.getBanquentModule().themesOfQuery(
                null,
                20,
                mCurrentCity.getCityId(),
                null,
                null,
                mFilter,
                0,
                0,
                0,
                0,
                0,
                new OneParameterExpression<Banquents>() {
                    @Override
                    public void action(Banquents banquents) {
                        mBanquets = banquents;
                        // Appends rather than replaces, so each repeated successful call adds its
                        // results to the list again.
                        mBanquetList.addAll(banquents.getBanquentList());
                        ((BaseActivity)mActivityContext).finalizeDialog();
                        registerBanquetView(banquents.getBanquentList());
                    }
                },
                new OneParameterExpression<String>() {
                    @Override
                    public void action(String s) {
                        ((BaseActivity)mActivityContext).finalizeDialog();
                        // On failure both rows are hidden, and the empty view shows the failure
                        // image and the load-failed text.
                        mQueryBanquetContent.setVisibility(View.GONE);
                        mSecondBanquetContent.setVisibility(View.GONE);
                        mEmptyBanquetIv.setImageResource(R.drawable.query_banquet_failure_img);
                        mEmptyBanquetContent.setVisibility(View.VISIBLE);
                        mEmptyBanquetTv.setText(R.string.image_load_fail);
                    }
                });
    }

    /**
     * The layout has two rows of two cells. The top row holds banquets 0 and 1, and the second row
     * holds 2 and 3. Each case hides the unused cells. With two banquets, the second one goes to
     * the first cell of the second row, so they are stacked. Five or more fill all four cells, and
     * the rest appear only through the "all" button. A null list leaves the view unchanged.
     */
    private void registerBanquetView(final ArrayList<Banquent> banquets) {
        if (banquets != null) {
            // Visibility is reset to the filled state first, and each case then hides what it does
            // not use.
            mEmptyBanquetContent.setVisibility(View.GONE);
            mQueryBanquetContent.setVisibility(View.VISIBLE);
            mSecondBanquetContent.setVisibility(View.VISIBLE);
            switch (banquets.size()) {
                case 0:
                    mEmptyBanquetContent.setVisibility(View.VISIBLE);
                    mQueryBanquetContent.setVisibility(View.GONE);
                    mSecondBanquetContent.setVisibility(View.GONE);
                    break;
                case 1:
                    mSecondBanquetContent.setVisibility(View.GONE);
                    mQueryBanquetContent.getChildAt(1).setVisibility(View.GONE);
                    fillBanquetInfo(mQueryBanquetContent.getChildAt(0), 0);
                    break;
                case 2:
                    mQueryBanquetContent.getChildAt(1).setVisibility(View.GONE);
                    mSecondBanquetContent.getChildAt(1).setVisibility(View.GONE);
                    fillBanquetInfo(mQueryBanquetContent.getChildAt(0), 0);
                    fillBanquetInfo(mSecondBanquetContent.getChildAt(0), 1);
                    break;
                case 3:
                    mSecondBanquetContent.getChildAt(1).setVisibility(View.GONE);
                    fillBanquetInfo(mQueryBanquetContent.getChildAt(0), 0);
                    fillBanquetInfo(mQueryBanquetContent.getChildAt(1), 1);
                    fillBanquetInfo(mSecondBanquetContent.getChildAt(0), 2);
                    break;
                default:
                    fillBanquetInfo(mQueryBanquetContent.getChildAt(0), 0);
                    fillBanquetInfo(mQueryBanquetContent.getChildAt(1), 1);
                    fillBanquetInfo(mSecondBanquetContent.getChildAt(0), 2);
                    fillBanquetInfo(mSecondBanquetContent.getChildAt(1), 3);
                    break;
            }
        }
    }

    private void fillBanquetInfo(View view, int position) {
        ImageView coverIv = (ImageView)view.findViewById(R.id.query_banquet_img);
        TextView titleTv = (TextView)view.findViewById(R.id.query_banquet_title);
        // Reads from mBanquets, not from the list passed to registerBanquetView. Both are the same
        // list on the success path.
        Banquent banquet = mBanquets.getBanquentList().get(position);
        ImageLoader.getInstance().displayImage(banquet.getSurfaceImageUrl(), coverIv);
        titleTv.setText(banquet.getTitle());
        // The index is stored as the tag, so the shared click listener knows which banquet was
        // tapped.
        view.setTag(position);
        view.setOnClickListener(mClickListener);
    }

    /**
     * A single listener serves every cell. The position from the tag selects the banquet and is
     * also sent along, so the detail screen can report favorite changes for that index.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent(mActivityContext, BanquetDetailActivity.class);
            intent.putExtra("banquet", mBanquets.getBanquentList().get(position));
            intent.putExtra("position", position);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BanquetReceiver.ACTION_COLLECTION_CHANGE);
            // The favorite receiver is registered only here, on a tap, and not when the fragment
            // starts.
            getActivity().registerReceiver(broadcastReceiver, filter);
            startActivity(intent);
        }
    };

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras default to false and 0, so a broadcast without "position" updates the first
            // banquet.
            if (intent.getAction().equals(BanquetReceiver.ACTION_COLLECTION_CHANGE)) {
                int position = intent.getIntExtra("position", 0);
                boolean isFavorite = intent.getBooleanExtra("favorite", false);
                int favoriteCount = intent.getIntExtra("favorite_count", 0);
                mBanquets.getBanquentList().get(position).setFavorited(isFavorite);
                mBanquets.getBanquentList().get(position).setFavoriteCount(favoriteCount);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver is registered only after a tap. Android throws when a receiver that was
        // never registered is unregistered, so the exception is caught and printed.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the registerBanquetReceiver call made in initViews.
        unregisterBanquetReceiver();
        super.onDestroy();
    }
}
