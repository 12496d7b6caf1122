/*
 * Shows a result screen with an optional list of recommended banquets passed in the intent as
 * "recommend_banquets". registerViews hides the recommendation block when that list is null or
 * empty, sizes the list view from its rows, and registers the list with registerBanquetReceiver.
 * Back finishes every open BanquetOrderDisplayActivity or ReviewActivity found in the app's
 * activity list, then opens MainActivity and finishes this screen.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.adapter.BanquetListAdapter;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.utils.AdapterViewHeightCalculator;

import java.util.ArrayList;
import java.util.LinkedList;

@ContentView(R.layout.activity_review_callback)
public class ReviewCallbackActivity extends BaseActivity {
	private ArrayList<Banquent> mRecommendBanquets;

	@ViewInject(R.id.recommend_banquet_scrollview)
	private ScrollView mScrollView;

	@ViewInject(R.id.recommend_banquet_list)
	private ListView mListView;

	@ViewInject(R.id.recommend_content)
	private View mRecommendContent;
	@ViewInject(R.id.toolbar)
	private Toolbar mToolbar;
	private BanquetListAdapter mAdapter;

	@Override
	protected void registerViews() {
		if (mIntent != null) {
			// This is an unchecked cast of the serializable extra, and it stays null when the
			// extra is absent.
			mRecommendBanquets = (ArrayList<Banquent>) mIntent
					.getSerializableExtra("recommend_banquets");
		}

		setSupportActionBar(mToolbar);
		getSupportActionBar().setTitle(R.string.title_activity_review_callback);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/**
		 * 如果推荐宴会数量都为0则隐藏推荐内容，只显示成功结果，反之则显示
		 */
		if (mRecommendBanquets == null || mRecommendBanquets.size() <= 0) {
			mRecommendContent.setVisibility(View.GONE);
		} else {
			mRecommendContent.setVisibility(View.VISIBLE);
		}
		// The adapter is built even for a null list, whose block is already hidden above.
		mAdapter = new BanquetListAdapter(mContext, mRecommendBanquets);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		// The height is computed after setAdapter because it depends on the rows the adapter
		// supplies.
		AdapterViewHeightCalculator
				.setListViewHeightBasedOnChildren(mListView);

		registerBanquetReceiver(mRecommendBanquets);
		// Returns the scroll view to the top after the list height has changed.
		mScrollView.smoothScrollTo(0, 0);

	}

	@Override
	public void onBackPressed() {
		LinkedList<Activity> activityList = mContext.getActivitiesList();
		for (Activity activity : activityList) {

			if (activity instanceof BanquetOrderDisplayActivity
					|| activity instanceof ReviewActivity) {
				// Each finish is guarded, so a throw from one activity is printed and the loop
				// goes on to the rest.
				try {
					activity.finish();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		// Instead of plain back navigation, the user lands on MainActivity.
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(mContext, BanquetDetailActivity.class);
			intent.putExtra("banquet", mRecommendBanquets.get(position));
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		unregisterBanquetReceiver();
		// The adapter's own receiver is released along with the activity's.
		mAdapter.unregisterReceiver();
		super.onDestroy();
	}

}
