/*
 * Shows one user's banquet list, chosen by intent extras, in a single request. registerViews reads
 * the type, user, counts and summary values. It then sets the title, summary and empty text for
 * that type and sends one of two requests. Both requests share the onLoaded and onFailed
 * callbacks, and a progress dialog stays open until either callback closes it.
 */
package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.adapter.BanquetListAdapter;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The banquets of the user "attendee_id": by "banquet_type", 86 those hosted (with the
 * "banquet_count" hosted and "person_count" guests served), 87 those attended (with the
 * "banquet_count" attended and "person_count" people met), 88 all those hosted.
 */
@ContentView(R.layout.activity_banquet_list)
public class BanquetListActivity extends BaseActivity {
    /**
     * 87 alone selects the attended request; every other value uses the hosted request, and any
     * value other than 86 gets the all-banquets title with no summary.
     */
    static final int TYPE_HOSTED = 86;
    static final int TYPE_ATTENDED = 87;

    @ViewInject(R.id.banquet_list_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.banquet_list_summary_tv)
    private TextView mSummaryTv;
    @ViewInject(R.id.banquet_list_view)
    private ListView mListView;
    @ViewInject(R.id.banquet_list_empty_tv)
    private TextView mEmptyTv;

    private BanquetListAdapter mAdapter;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing type falls back to hosted, and a missing user id is sent as -1.
        int type = mIntent.getIntExtra("banquet_type", TYPE_HOSTED);
        int userId = mIntent.getIntExtra("attendee_id", -1);
        int banquetCount = mIntent.getIntExtra("banquet_count", 0);
        int personCount = mIntent.getIntExtra("person_count", 0);

        mAdapter = new BanquetListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);

        OneParameterExpression<Banquents> onLoaded = new OneParameterExpression<Banquents>() {
            @Override
            public void action(Banquents param) {
                finalizeDialog();
                // The empty text was already chosen for the type before the request; here it is
                // only shown, and an empty answer leaves the adapter untouched.
                if (param.getItemCount() == 0) {
                    mEmptyTv.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.setData(param);
                }
            }
        };
        OneParameterExpression<String> onFailed = new OneParameterExpression<String>() {
            @Override
            public void action(String param) {
                finalizeDialog();
                // A failure replaces the type-specific empty text with a generic one.
                mEmptyTv.setText(R.string.no_data);
                mEmptyTv.setVisibility(View.VISIBLE);
            }
        };

        // The dialog opens before either request, and both callbacks close it.
        createDialog();
        if (type == TYPE_ATTENDED) {
            getSupportActionBar().setTitle(R.string.banquet_list_attended_title);
            mSummaryTv.setText(String.format(getString(R.string.user_attended_banquet), banquetCount, personCount));
            mEmptyTv.setText(R.string.no_attend_banquet);
            // The page size is at least 20 and grows with the count, so the whole list comes in
            // one page: 35 attended asks for 35, 5 asks for 20. A null cursor asks for the start.
            Router.getBanquentModule().themesOfParticipator(userId, null, Math.max(banquetCount, 20), onLoaded, onFailed);
        } else {
            if (type == TYPE_HOSTED) {
                getSupportActionBar().setTitle(R.string.banquet_list_hosted_title);
                mSummaryTv.setText(String.format(getString(R.string.user_hosted_banquet), banquetCount, personCount));
            } else {
                getSupportActionBar().setTitle(R.string.banquet_list_all_title);
                mSummaryTv.setVisibility(View.GONE);
            }
            mEmptyTv.setText(R.string.no_book_banquet);
            // The hosted and all variants make the same request; only their title and summary
            // differ.
            Router.getBanquentModule().recentBanquets(userId, onLoaded, onFailed);
        }
    }

    @Override
    protected void onDestroy() {
        mAdapter.unregisterReceiver();
        super.onDestroy();
    }
}
