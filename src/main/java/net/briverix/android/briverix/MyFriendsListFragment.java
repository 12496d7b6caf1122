/*
 * Shows one of two paged user lists, picked by the "position" argument: 0 for the users the
 * current user follows, and any other value for the users who follow them. onCreate builds the
 * adapter, and onCreateView inflates the view once and starts a first refresh through networkStep.
 * networkStep asks Router's social module for pages of 20 users by cursor, then replaces or
 * appends to followList or fansList. It passes the result to onNetworkResponseSuccess, which sets
 * the empty view and load-more and attaches or updates the adapter. Follow and unfollow buttons in
 * the rows call the server and reload the list on success, and each response reports the total
 * count to UpdateFriendListener.
 */
package net.briverix.android.briverix;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.UserFollower;
import com.briverix.android.briverix.network.Router;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.view.RefreshAndInitListView;
import com.briverix.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for swipe refresh, load-more and row clicks, so each user
 * action ends up in networkStep or onItemClick below.
 */
public class MyFriendsListFragment extends ChildFragment implements RefreshAndInitListView.MyListViewListener, SwipeRefreshLayout.OnRefreshListener , AdapterView.OnItemClickListener{
    private RefreshAndInitListView mListView;
    /**
     * Set from the arguments in onCreateView; networkStep, getCount and showContentView treat any
     * value other than 0 as the follower tab.
     */
    private int tabIndex = 0;
    private BaseAdapter mAdapter;
    private View mContentView;
    private SwipeRefreshLayout mRefreshLayout;
    private Button bookingManageBtn;
    /**
     * Null asks the server for the first page; a refresh resets it to null, and each response
     * overwrites it with the server's next cursor, where null or -1 means no more pages.
     */
    private Integer nextCursor = null;
    private SimpleDateFormat endTimeFormat;
    /**
     * Each instance fills only the list for its tab; the list stays null until the first response,
     * and can also be null when the server sends no users.
     */
    private List<UserFollower.User> followList;
    private List<UserFollower.User> fansList;
    private View emptyView;
    private TextView friendsBlankText;

    /**
     * Totals reported by the server, which may exceed the size of the loaded list; they are
     * formatted into the text passed to the listener.
     */
    private int followCount;
    private int fansCount;

    /**
     * Set by newInstance or setUpdateListener and not kept in the arguments, so it is null when
     * the system recreates the fragment; the null checks before updateCount cover that.
     */
    private UpdateFriendListener mListener;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * index is the tab index of the fragment reporting, and num is its count already formatted
     * with a string resource.
     */
    public interface  UpdateFriendListener{
        public void updateCount(int index, String num);
    }
    /**
     * The position goes into the arguments Bundle so that it survives recreation, while the
     * listener is set directly on the field.
     */
    public static MyFriendsListFragment newInstance(int position, UpdateFriendListener listener) {
        MyFriendsListFragment fragment = new MyFriendsListFragment();
        fragment.mListener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content view is built only on the first call; later calls reuse it, but must detach
        // it from its old parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if(mContentView != null){
            ViewGroup vg = (ViewGroup)mContentView.getParent();
            if(vg != null){
                vg.removeView(mContentView);
            }
        }else {
            tabIndex = getArguments().getInt("position");
            mContentView = inflater.inflate(R.layout.fragment_friends_list, null);
            mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.friends_fragment_swipe_refresh);
            mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.friends_order_list);
            emptyView = mContentView.findViewById(R.id.friends_empty_content);
            friendsBlankText = (TextView)mContentView.findViewById(R.id.friends_list_blank_text);
            // The list's own pull-to-refresh stays off because SwipeRefreshLayout handles the pull
            // gesture; load-more is turned on only after a response returns a usable cursor.
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(false);
            mRefreshLayout.setOnRefreshListener(this);
            mListView.setListViewListener(this);
            mListView.setOnItemClickListener(this);
            // The Handler is bound to the main thread, so the first load starts 200 ms later,
            // after onCreateView has returned, and shows the spinner while it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                    networkStep(true);
                }
            }, 200);
        }
        return mContentView;
    }

    /**
     * Empty on purpose: all view setup happens in onCreateView.
     */
    @Override
    protected void initViews(LayoutInflater inflater) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; callers use
     * newInstance so that the position argument is set.
     */
    public MyFriendsListFragment() {

    }

    @Override
    public void networkStep(final boolean bRefresh) {
        // Clearing the cursor makes a refresh fetch the first page again, while load-more keeps
        // the cursor from the last response.
        if (bRefresh) nextCursor = null;
        // 0 关注的人，1 关注我的人
        if(tabIndex == 0){
            // The page size of 20 is the same number that the total-count check below compares
            // against.
            Router.getSocialModule().getFocusList(nextCursor, 20,
                    new OneParameterExpression<UserFollower>() {
                        @Override
                        public void action(UserFollower userFollower) {
                            followCount = userFollower.getItemTotalCount();
                            if (bRefresh) {
                                // A refresh replaces the list with the server's list, which may be
                                // null. The empty checks downstream handle that case. Load-more
                                // appends instead, creating the list first if needed and adding
                                // nothing for a null list.
                                followList = userFollower.getUsers();
                            } else {
                                if (followList == null) followList = new ArrayList<UserFollower.User>();
                                if (userFollower.getUsers() != null) followList.addAll(userFollower.getUsers());
                            }
                            // The cursor is kept for the next load-more and also passed along, so
                            // onNetworkResponseSuccess can decide whether load-more stays on.
                            nextCursor = userFollower.getNextCursor();
                            onNetworkResponseSuccess(bRefresh ,followList, nextCursor);
                            // This runs after onNetworkResponseSuccess and can undo its choice.
                            // For example, a total of 15 with a cursor of 20 still turns load-more
                            // off, because one page already holds every user.
                            if(userFollower.getItemTotalCount() <= 20){
                                mListView.setPullLoadEnable(false);
                            }
                            // The count text uses R.string.follow_count as the format, with
                            // followCount filled in.
                            if(mListener != null)
                                mListener.updateCount(tabIndex, String.format(MyFriendsListFragment.this.getString(R.string.follow_count), followCount));
                        }
                    }, new OneParameterExpression<String>() {
                        @Override
                        public void action(String error) {
                            // The error text is ignored: the list and cursor stay as they were,
                            // only the spinner or footer stops, and the empty view is computed
                            // again.
                            onNetworkResponseFailure(bRefresh);
                        }
                    });
        } else {

            // Same flow as the follow tab, but it uses the follower endpoint, fansList and
            // R.string.fans_count.
            Router.getSocialModule().getFollowerList(nextCursor, 20,
                    new OneParameterExpression<UserFollower>() {
                        @Override
                        public void action(UserFollower userFollower) {

                               fansCount = (userFollower.getItemTotalCount());

                            if (bRefresh) {
                                fansList = userFollower.getUsers();
                            } else {
                                if (fansList == null) fansList = new ArrayList<UserFollower.User>();
                                if (userFollower.getUsers() != null) fansList.addAll(userFollower.getUsers());
                            }
                            nextCursor = userFollower.getNextCursor();
                            onNetworkResponseSuccess(bRefresh, fansList, nextCursor);
                            if(userFollower.getItemTotalCount() <= 20){
                                mListView.setPullLoadEnable(false);
                            }
                            if(mListener != null)
                                mListener.updateCount(tabIndex, String.format(MyFriendsListFragment.this.getString(R.string.fans_count), fansCount));
                        }
                    }, new OneParameterExpression<String>() {
                        @Override
                        public void action(String error) {
                            onNetworkResponseFailure(bRefresh);
                        }
                    });
        }

    }

    /**
     * Stops whichever indicator this request started: the swipe spinner for a refresh, or the
     * list's load-more footer otherwise.
     */
    private void onNetworkResponseSuccess(boolean bRefresh, List<UserFollower.User> friendsList, Integer nextCursor) {
        if (bRefresh) {
            mRefreshLayout.setRefreshing(false);
        } else {
            mListView.stopLoadMore();
        }
        if (friendsList == null || friendsList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if(tabIndex == 0) {
                friendsBlankText.setText(R.string.no_focus);
            }else {
                friendsBlankText.setText(R.string.no_follower);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // nextCursor is known to be non-null before it is compared with -1, so unboxing it cannot
        // throw here.
        if (nextCursor == null || nextCursor == -1) {
            //用户列表无更多数据
            mListView.setPullLoadEnable(false);
        } else {
            //用户列表有更多数据
            mListView.setPullLoadEnable(true);
        }
        // The adapter is attached only on the first successful response. getCount reads a null
        // list as empty.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        } else {

            // The adapter reads the fields on each call rather than keeping a list of its own, so
            // a refresh that swaps in a new list is picked up here.
            mAdapter.notifyDataSetChanged();
        }
        showContentView();
    }

    /**
     * The lists, cursor and adapter are left untouched, so rows that were already loaded stay on
     * screen after a failed request.
     */
    private void onNetworkResponseFailure(boolean bRefresh) {
        if (bRefresh) {
            mRefreshLayout.setRefreshing(false);
        } else {
            mListView.stopLoadMore();
        }
        showContentView();
    }

    /**
     * Works out the empty state from the current tab's field alone, so it gives the same result
     * whether called after success or failure.
     */
    public void showContentView() {
        if(tabIndex == 0) {
            if (followList == null || followList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }else {
            if (fansList == null || fansList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate, which runs before onCreateView, so it exists before
        // the delayed first load can finish.
        mAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return tabIndex==0?(followList==null?0:followList.size()):(fansList==null?0:fansList.size());
            }

            @Override
            public Object getItem(int position) {
                // Assumes the tab's list is not null, which holds whenever getCount has returned
                // more than zero.
                return tabIndex==0?followList.get(position):fansList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Standard holder pattern: a row layout is inflated only when there is no view to
                // recycle, and its holder rides on the view's tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_friends_list_item,null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder)convertView.getTag();
                }
                if(tabIndex == 0){
                    // The avatar's tag and click listener are set on every bind, so a recycled row
                    // never keeps the previous user. The click listener below captures this bind's
                    // position.
                    holder.friendUserHead.setTag(new TinyUser(followList.get(position).getNickname(),followList.get(position).getImageUrl(),followList.get(position).getID()));
                    holder.friendUserHead.setOnClickListener(new AttendeeAvatarListener(getActivity()));
                    holder.followBtn.setText(R.string.unfollow);
                    holder.followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelFollowing(followList.get(position).getID());
                        }
                    });
                    ImageLoader.getInstance().displayImage(followList.get(position).getImageUrl(), holder.friendUserHead, PhotoUtils.avatarImageOptions);
                    holder.friendsNickName.setText(followList.get(position).getNickname());
                    // On the follow tab, isFollower marks a mutual follow; the follower tab uses
                    // isFollowing for the same icon.
                    if(followList.get(position).isFollower()) {
                        holder.mutualConcernIv.setVisibility(View.VISIBLE);
                    }else {
                        holder.mutualConcernIv.setVisibility(View.GONE);
                    }
                    if(followList.get(position).getIsSeller()){
                        holder.masterIv.setVisibility(View.VISIBLE);
                    }else {
                        holder.masterIv.setVisibility(View.GONE);
                    }
                }
                // On the follower tab, the button's text, colour, background and click action all
                // depend on whether the user is followed back. Each branch sets all of them
                // because a recycled row may come from the other branch.
                if(tabIndex == 1){
                    holder.friendUserHead.setTag(new TinyUser(fansList.get(position).getNickname(),fansList.get(position).getImageUrl(),fansList.get(position).getID()));
                    holder.friendUserHead.setOnClickListener(new AttendeeAvatarListener(getActivity()));
                    ImageLoader.getInstance().displayImage(fansList.get(position).getImageUrl(), holder.friendUserHead, PhotoUtils.avatarImageOptions);
                    holder.friendsNickName.setText(fansList.get(position).getNickname());

                    if(fansList.get(position).isFollowing()) {
                        holder.mutualConcernIv.setVisibility(View.VISIBLE);
                        holder.followBtn.setText(R.string.unfollow);
                        holder.followBtn.setTextColor(getResources().getColor(R.color.white));
                        holder.followBtn.setBackgroundResource(R.drawable.banquet_detail_about_cuisine_btn_bg);
                        holder.followBtn.setPadding(0, 0 , 0 , 0);
                        holder.followBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelFollowing(fansList.get(position).getID());
                            }
                        });
                    }else {
                        holder.mutualConcernIv.setVisibility(View.GONE);
                        holder.followBtn.setText(R.string.add_focus);
                        holder.followBtn.setTextColor(getResources().getColorStateList(R.color.add_focus_btn_color));
                        holder.followBtn.setBackgroundResource(R.drawable.hollow_button);
                        holder.followBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A successful follow reloads the whole list from the first page,
                                // so the row is rebuilt with its new state; the failure callback
                                // does nothing, so the button stays as it was.
                                Router.getSocialModule().follow(fansList.get(position).getID(), new LambdaExpression() {
                                    @Override
                                    public void action() {
                                        networkStep(true);
                                    }
                                }, new OneParameterExpression<String>() {
                                    @Override
                                    public void action(String param) {

                                    }
                                });
                            }
                        });
                    }
                    if(fansList.get(position).getIsSeller()){
                        holder.masterIv.setVisibility(View.VISIBLE);
                    }else {
                        holder.masterIv.setVisibility(View.GONE);
                    }
                }
                return convertView;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRefresh() {
        networkStep(true);
    }

    @Override
    public void onLoadMore() {
        networkStep(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row opens the user's page, as its avatar does; the header row has no avatar.
        View head = view.findViewById(R.id.friend_user_head);
        if (head != null) {
            head.performClick();
        }
    }

    class ViewHolder{
        @ViewInject(R.id.friend_user_head)
        RoundImageView friendUserHead;
        @ViewInject(R.id.friends_nick_name)
        TextView friendsNickName;
        @ViewInject(R.id.mutual_concern)
        ImageView mutualConcernIv;
        @ViewInject(R.id.follow_btn)
        Button followBtn;
        @ViewInject(R.id.master_iv)
        ImageView masterIv;

        public ViewHolder(View convertView) {
            ViewUtils.inject(this, convertView);
        }
    }


    /********************************************************************
     ********************************************************************
     ***                                                              ***
     ***                         以下        取关操作                ***
     ***                                                              ***
     ********************************************************************
     ********************************************************************/

    private void cancelFollowing(final Integer id) {
        // The dialog is created and its texts and listener are set before showDialog. Both buttons
        // dismiss it, and only Confirm sends the unfollow request.
        final AlertDialogUtil dialogUtil = AlertDialogUtil.getInstance();
        dialogUtil.createPromptDialog(getActivity(), getString(R.string.alert), getString(R.string.cancel_attention_hint));
        dialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.wait_and_think));
        dialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                dialogUtil.dismissDialog();
            }

            @Override
            public void ConfirmOnClick() {
                dialogUtil.dismissDialog();
                // On success the spinner is shown and the list reloads from the first page, so the
                // unfollowed user drops out. The failure callback is passed as null.
                Router.getSocialModule().cancelFollowing(id, new LambdaExpression() {
                    @Override
                    public void action() {
                        mRefreshLayout.setRefreshing(true);
                        networkStep(true);
                    }
                }, null);
            }
        });
        dialogUtil.showDialog();
    }

    /**
     * Lets the owner attach a listener after creation, for instance when the system has recreated
     * the fragment and mListener is null.
     */
    public void setUpdateListener(UpdateFriendListener listener) {
        mListener = listener;
    }

}
