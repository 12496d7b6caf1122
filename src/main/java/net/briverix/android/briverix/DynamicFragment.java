/*
 * Lists feed entries about banquets, loaded from the message module 20 at a time, with swipe to
 * refresh and load more. initViews wires the views and starts the first load. networkStep replaces
 * or extends mUserFeeds and moves the maxId paging key, and the anonymous BaseAdapter draws each
 * feed as a user header above a banquet card. Tapping a row fetches the full banquet and opens
 * BanquetDetailActivity, with a progress dialog on the hosting BaseActivity shown around the
 * request.
 */
package net.briverix.android.briverix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.user.Feed;
import com.briverix.android.briverix.model.user.Feeds;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Router;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.StrUtil;
import com.briverix.view.RefreshAndInitListView;

import java.util.ArrayList;

public class DynamicFragment extends ChildFragment implements RefreshAndInitListView.MyListViewListener, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Passed to banquetDynamics as is; this class never assigns it.
	 */
	private Integer sinceId;
	/**
	 * Paging key: null requests the newest page, otherwise it holds the id of the last feed loaded
	 * so far.
	 */
	private Integer maxId;
	private RefreshAndInitListView mListView;
	private SwipeRefreshLayout mRefreshLayout;
	private LinearLayout mEmptyContentView;
	private ImageView mEmptyImage;
	private TextView mEmptyText;
	private Context mContext;
	/**
	 * Null until the first successful load; read by both the adapter and the row click listener.
	 */
	private ArrayList<Feed> mUserFeeds;

	public static DynamicFragment getInstance(){
		DynamicFragment fragment = new DynamicFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void networkStep(final boolean bRefresh) {
		// A refresh drops the paging key so the newest page is fetched again.
		if (bRefresh) {
			maxId = null;
			mRefreshLayout.setRefreshing(true);
		}
		Router.getMessageModule().banquetDynamics(sinceId, maxId, 20, new OneParameterExpression<Feeds>() {
			@Override
			public void action(Feeds feeds) {
				// A refresh replaces the whole list with the response. A response of zero items
				// shows the empty view with its image and text.
				if (bRefresh) {
					mUserFeeds = feeds.getFeedList();
					mRefreshLayout.setRefreshing(false);
					if (feeds.getItemCount() == 0) {
						mEmptyContentView.setVisibility(View.VISIBLE);
						mEmptyImage.setImageResource(R.drawable.empty_dynamic);
						mEmptyText.setText(R.string.empty_dynamic);
					} else {
						mEmptyContentView.setVisibility(View.GONE);

					}
				} else {
					// Load-more appends to the list, creating it first if no refresh has succeeded
					// yet.
					if (mUserFeeds==null)
						mUserFeeds = new ArrayList<Feed>();
					mUserFeeds.addAll(feeds.getFeedList());
					mListView.stopLoadMore();
				}
				// A full page of 20 enables load more and sets maxId to the id of the last feed
				// now held, for example 981, which the next load-more request passes on. Fewer
				// than 20 items disables load more.
				if (feeds.getItemCount()<20){
					mListView.setPullLoadEnable(false);
				}else {
					mListView.setPullLoadEnable(true);
					maxId=mUserFeeds.get(mUserFeeds.size()-1).getId();
				}

				// The adapter is attached on the first success, and later successes only notify
				// it.
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

			}
		}, new OneParameterExpression<String>() {
			@Override
			public void action(String s) {
				// Stops whichever indicator this request started; the list and maxId stay as they
				// were.
				if (bRefresh) {
					mRefreshLayout.setRefreshing(false);
				} else {
					mListView.stopLoadMore();
				}
			}
		});
	}

	@Override
	protected void initViews(LayoutInflater inflater) {
		// Kept for the adapter and the click listener, which inflate rows and start activities
		// with it.
		mContext = getActivity();
		mContentView = inflater.inflate(R.layout.fragment_notification,null);
		mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.frg_notification_list_view);
		mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.frg_notification_refresh_layout);
		mEmptyContentView = (LinearLayout) mContentView.findViewById(R.id.frg_notification_empty_view);
		mEmptyImage = (ImageView) mContentView.findViewById(R.id.frg_notification_empty_iv);
		mEmptyText = (TextView) mContentView.findViewById(R.id.frg_notification_empty_tv);
		mRefreshLayout.setOnRefreshListener(this);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setListViewListener(this);
		mListView.setOnItemClickListener(onItemClickListener);
		// The first load starts as soon as the views are wired.
		networkStep(true);
	}

	/**
	 * Needs mUserFeeds to be loaded and the host to be a BaseActivity, because mActivityContext is
	 * cast to it for the dialog calls.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			((BaseActivity)mActivityContext).createDialog();
			// The tapped row maps to the feed at position - 1. The progress dialog is dismissed
			// in both callbacks.
			Router.getBanquentModule().theme(mUserFeeds.get(position - 1).getEntities().getBanquent().getIdentifier(), new OneParameterExpression<Banquent>() {
				@Override
				public void action(Banquent banquent) {
					Intent intent = new Intent(mContext, BanquetDetailActivity.class);
					intent.putExtra("banquet", banquent);
					startActivity(intent);
					((BaseActivity)mActivityContext).finalizeDialog();
				}
			}, new OneParameterExpression<String>() {
				@Override
				public void action(String s) {
					((BaseActivity)mActivityContext).finalizeDialog();
				}
			});
		}
	};

	@Override
	public void onRefresh() {
		networkStep(true);
	}

	@Override
	public void onLoadMore() {
		networkStep(false);
	}

	/**
	 * Reads mUserFeeds directly and reports 0 rows while it is null, so networkStep must notify it
	 * after changing the list.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mUserFeeds==null?0:mUserFeeds.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserFeeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when none is offered, and its
			// ViewHolder is stored as the view tag.
			if (convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.dynamic_list_item,null);
				viewHolder=new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			Feed feed = mUserFeeds.get(position);
			viewHolder.dynamicTitle.setText(feed.getText());
			viewHolder.dynamicCreateTime.setText(StrUtil.formatToDateString(feed.getCreatedTime(),mContext));
			User user = feed.getUser();
			// Avatar URL and nickname are unwrapped with get() before use.
			ImageLoader.getInstance().displayImage(user.getAvatarURLSmall().get(),viewHolder.dynamicUserIcon,PhotoUtils.normalImageOptions);
			TinyUser tinyUser = new TinyUser();
			tinyUser.setIdentifier(user.getIdentifier());
			// The avatar carries a TinyUser holding only the user's identifier, next to the
			// AttendeeAvatarListener click handler.
			viewHolder.dynamicUserIcon.setTag(tinyUser);
			viewHolder.dynamicUserIcon.setOnClickListener(new AttendeeAvatarListener(mContext));
			viewHolder.dynamicUserName.setText(user.getNickname().get());
			if (user.isSeller){
				viewHolder.dynamicMasterTag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.dynamicMasterTag.setVisibility(View.GONE);
			}
			Banquent banquent = feed.getEntities().getBanquent();

			ImageLoader.getInstance().displayImage(banquent.getSurfaceImageUrl(), viewHolder.banquetImage, PhotoUtils.normalImageOptions);

			// The status image is hidden on every row of this list.
			viewHolder.banquetStatus.setVisibility(View.GONE);
			viewHolder.banquetTitle.setText(banquent.getTitle());
			viewHolder.banquetPrice.setText(String.valueOf(banquent.getPrice()));

			BanquentDetail detail = banquent.getDetail();

			// 1: adventure banquet, 2: exclusive banquet
			switch (banquent.getTypeId()) {
				// Adventure rows show the formatted start time and the total attendee count.
				// Exclusive rows show the site address, put the upper limit into the price unit
				// text, and clear the capacity.
				case 1:
					viewHolder.banquetType.setText(R.string.adventure_single);
					viewHolder.banquetType.setBackgroundColor(mContext.getResources().getColor(R.color.light_yellow));
					viewHolder.banquetInfo.setText(StrUtil.getInstance(mContext).formatStartDate(detail.getTime()));
					viewHolder.banquetUnit.setText(R.string.price_unit);
					viewHolder.banquetCapacity.setText(String.format(getString(R.string.total_attendee), detail.getOrderCount()));
					break;
				case 2:
					viewHolder.banquetType.setText(R.string.exclusive_single);
					viewHolder.banquetType.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
					viewHolder.banquetInfo.setText(banquent.getSite().getAddress());
					viewHolder.banquetUnit.setText(String.format(mContext.getString(R.string.exclusive_price), detail.getUpperLimit()));
					viewHolder.banquetCapacity.setText("");
					break;
				default:
					break;
			}
			return convertView;
		}
	};



	class ViewHolder{
		@ViewInject(R.id.item_dynamic_head_iv) ImageView dynamicUserIcon;
		@ViewInject(R.id.item_dynamic_nickname_tv) TextView dynamicUserName;
		@ViewInject(R.id.item_dynamic_action_tv) TextView dynamicTitle;
		@ViewInject(R.id.item_dynamic_create_tv) TextView dynamicCreateTime;
		@ViewInject(R.id.banquet_list_item_title) TextView banquetTitle;
		@ViewInject(R.id.banquet_list_item_price) TextView banquetPrice;
		@ViewInject(R.id.banquet_list_item_type) TextView banquetType;
		@ViewInject(R.id.banquet_list_item_date) TextView banquetInfo;
		@ViewInject(R.id.banquet_list_item_image) ImageView banquetImage;
		@ViewInject(R.id.master_authentication_iv) ImageView dynamicMasterTag;
		@ViewInject(R.id.banquet_list_item_price_unit) TextView banquetUnit;
		@ViewInject(R.id.banquet_list_item_status) ImageView banquetStatus;
		@ViewInject(R.id.banquet_list_item_capacity) TextView banquetCapacity;

		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}
	}
}
