package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.TinyUsers;
import com.briverix.android.briverix.network.Router;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.utils.StrUtil;
import com.briverix.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the banquet behind a group chat, its announcement and its members, and lets the user leave
 * the chat. Reads the "banquet", "conversationID" and "members" extras.
 */
@ContentView(R.layout.activity_group_chat_info)
public class GroupChatInfoActivity extends BaseActivity {

    private static final int EDIT_ANNOUNCEMENT = 1101;

    @ViewInject(R.id.group_chat_info_toolbar)
    private Toolbar mToolbar;
    /**
     * 活动头像
     */
    @ViewInject(R.id.group_chat_banquet_detail_iv)
    private ImageView mBanquetSurfaceIv;
    /**
     * 活动名称
     */
    @ViewInject(R.id.group_chat_banquet_detail_banquet_name)
    private TextView mBanquetTitleTv;
    /**
     * 活动日期
     */
    @ViewInject(R.id.group_chat_banquet_detail_banquet_date)
    private TextView mBanquetDateTv;
    /**
     * 活动价格
     */
    @ViewInject(R.id.group_chat_banquet_detail_banquet_price)
    private TextView mBanquetPriceTv;
    /**
     * 活动人数
     */
    @ViewInject(R.id.group_chat_banquet_detail_banquet_capacity)
    private TextView mBanquetCapaTv;
    @ViewInject(R.id.group_chat_banquet_detail_layout)
    private View mBanquetInfoView;
    /**
     * 群公告
     */
    @ViewInject(R.id.group_chat_announcement_layout)
    private View mAnnouncementView;
    @ViewInject(R.id.group_chat_announcement_title)
    private TextView mAnnouncementTitleTv;
    @ViewInject(R.id.group_chat_announcement_content)
    private TextView mAnnouncementContentTv;
    @ViewInject(R.id.group_chat_announcement_editor)
    private TextView mAnnouncementEditorTv;
    /**
     * The group's latest announcement; null while there is none.
     */
    private AVObject mAnnouncement;
    /**
     * 成员列表
     */
    @ViewInject(R.id.group_chat_member_list)
    GridView groupChatMemberList;
    /**
     * 退出按钮
     */
    @ViewInject(R.id.quit_group_chat_bt)
    private Button mQuiteBtn;
    /**
     * 定位
     */
    @ViewInject(R.id.navigation)
    private ImageView mNavigationIv;
    /**
     * 活动bean
     */
    private Banquent mBanquet;
    /**
     * 群聊的ID
     */
    private String mConversationID;
    /**
     * 成员UserID列表
     */
    private ArrayList<String> mMembersID;

    @Override
    protected void registerViews() {
        // 设置Toolbar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBanquet = (Banquent) mIntent.getSerializableExtra("banquet");
        mConversationID = mIntent.getStringExtra("conversationID");
        mMembersID = mIntent.getStringArrayListExtra("members");
        // Without a banquet only a toast appears. No listeners are set and the member query never
        // runs.
        if (mBanquet == null) {
            Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
        } else {
            ImageLoader.getInstance().displayImage(mBanquet.getSurfaceImageUrl(), mBanquetSurfaceIv, PhotoUtils.normalImageOptions);
            if (mBanquet.getTitle() != null) {
                mBanquetTitleTv.setText(mBanquet.getTitle());
            }
            // Uses the bundled guide drawable when the site has no guide image URL.
            if (!TextUtils.isEmpty(mBanquet.getSite().getGuideImage())) {
                ImageLoader.getInstance().displayImage(mBanquet.getSite().getGuideImage(),
                        mNavigationIv, PhotoUtils.normalImageOptions);
            } else {
                mNavigationIv.setImageResource(R.drawable.banquet_callback_guide);
            }
            mBanquetDateTv.setText(StrUtil.getInstance(mContext).formatStartDate(mBanquet.getTime()));
            mBanquetPriceTv.setText(mBanquet.getPrice() + getString(R.string.price_unit));
            // The capacity line shows the detail's order count.
            mBanquetCapaTv.setText(String.format(getString(R.string.total_attendee), mBanquet.getDetail().getOrderCount()));
            mBanquetInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BanquetDetailActivity.class);
                    intent.putExtra("banquet", mBanquet);
                    startActivity(intent);
                }
            });
            getAnnouncement();
            // Only the banquet's host edits the announcement: the one shown, or a new one.
            if (String.valueOf(mBanquet.getMaster().getUserId()).equals(ChatManager.getInstance().getSelfId())) {
                mAnnouncementView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, EditAnnouncementActivity.class);
                        if (mAnnouncement != null) {
                            intent.putExtra("av_object", mAnnouncement);
                        } else {
                            intent.putExtra("banquetId", mBanquet.getIdentifier().intValue());
                        }
                        startActivityForResult(intent, EDIT_ANNOUNCEMENT);
                    }
                });
            }
            mQuiteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
                    alertDialogUtil.createPromptDialog(GroupChatInfoActivity.this, getString(R.string.alert), getString(R.string.exit_group_chat_alert_content));
                    alertDialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
                    alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
                        @Override
                        public void CancelOnClick() {
                            alertDialogUtil.dismissDialog();
                        }

                        @Override
                        public void ConfirmOnClick() {
                            alertDialogUtil.dismissDialog();
                            createDialog();
                            // Leaves the conversation as the signed-in chat user. Only on success
                            // does it broadcast, delete the local room and close. On failure the
                            // error message is shown and the screen stays.
                            AVIMClient.getInstance(ChatManager.getInstance().getSelfId())
                                    .getConversation(mConversationID).quit(new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    finalizeDialog();
                                    if (null == e) {
                                        Intent intent = new Intent();
                                        // Receivers must use this exact action string, character
                                        // for character.
                                        intent.setAction("net.briverix,android.briverix.QUIT_GROUP");
                                        sendBroadcast(intent);
                                        ChatManager.getInstance().deleteRoomByConID(mConversationID);
                                        finish();
                                    } else {
                                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    alertDialogUtil.showDialog();
                }
            });
            AVIMClient imClient = ChatManager.getInstance().getImClient();
            AVIMConversationQuery conversationQuery = imClient.getQuery();
            conversationQuery.whereEqualTo("objectId", mConversationID);
            // Bypasses the cache so the member list comes from the server, not a stale copy.
            conversationQuery.setQueryPolicy(AVQuery.CachePolicy.IGNORE_CACHE);
            conversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> conversations, AVIMException e) {
                    // The server's members replace the list from the intent. On an error or an
                    // empty result getMemberInfo is never called, and the grid stays empty.
                    if (e == null && conversations != null && conversations.size() > 0) {
                        AVIMConversation avimConversation = conversations.get(0);
                        if (avimConversation != null && avimConversation.getMembers() != null) {
                            if (mMembersID == null) {
                                mMembersID = new ArrayList<>();
                            }
                            mMembersID.clear();
                            for (String memberId : avimConversation.getMembers()) {
                                if (!memberId.equals("0")) {
                                    mMembersID.add(memberId);
                                }
                            }
                            getMemberInfo();
                        }
                    }
                }
            });
            mNavigationIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    // The guide link opens in the web view only when it is non-null and non-empty.
                    // Otherwise a long toast is shown.
                    if (mBanquet.getSite().getGuideLink() != null &&
                            !mBanquet.getSite().getGuideLink().equals("")) {
                        intent.putExtra("content_url", mBanquet.getSite().getGuideLink());
                        startActivity(intent);
                    } else {
                        Toast.makeText(GroupChatInfoActivity.this,
                                R.string.non_available_site, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void getAnnouncement() {
        AVQuery<AVObject> query = new AVQuery<>("GroupAnnouncements");
        query.whereEqualTo("banquetId", mBanquet.getIdentifier());
        query.orderByDescending("updatedAt");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null) {
                    mAnnouncement = avObject;
                    mAnnouncementTitleTv.setText((String) avObject.get("title"));
                    mAnnouncementContentTv.setText((String) avObject.get("content"));
                    mAnnouncementEditorTv.setText(String.format(getString(R.string.announcement_editor), avObject.get("editor")));
                }
            }
        });
    }

    /**
     * The editor returns RESULT_OK once the announcement is saved; it is read again to show it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_ANNOUNCEMENT && resultCode == RESULT_OK) {
            getAnnouncement();
        }
    }

    private void getMemberInfo() {
        // The grid adapter is built only inside this callback, after the user records arrive.
        Router.getAccountModule().getBanquetMenberInfo(mMembersID, new OneParameterExpression<TinyUsers>() {
            @Override
            public void action(TinyUsers groupChatUsers) {
                GroupMemberAdapter groupMemberAdapter = new GroupMemberAdapter(sortUserList(groupChatUsers.getUsers()));
                groupChatMemberList.setAdapter(groupMemberAdapter);
            }
        }, null);
    }

    /**
     * 将成员列表排序，将房主放在首位，客服放在末尾
     */
    private ArrayList<TinyUser> sortUserList(List<TinyUser> users) {
        // Returns null for null or empty input. The adapter's getCount treats null as zero items.
        ArrayList<TinyUser> tinyUsers = null;
        if (users != null && users.size() != 0) {
            tinyUsers = new ArrayList<>();
            boolean isCustomer = false;
            // Worked order: input [A, S, B, M], where S is customer service and M is the banquet
            // master. A gives [A]. S gives [A, S]. B is inserted before the last entry, giving [A,
            // B, S]. M goes to the front, giving [M, A, B, S].
            for (TinyUser tinyUser : users) {
                if (ChatManager.isCustomerService(tinyUser.getIdentifier() + "")) {
                    isCustomer = true;
                    tinyUsers.add(tinyUser);
                    continue;
                }
                if (tinyUser.getIdentifier() == mBanquet.getMaster().getUserId()) {
                    tinyUsers.add(0, tinyUser);
                    continue;
                }
                if (isCustomer) {
                    // Inserting at size - 1 keeps the service entry last. The others keep their
                    // input order.
                    tinyUsers.add(tinyUsers.size() - 1, tinyUser);
                } else {
                    tinyUsers.add(tinyUser);
                }
            }
        }
        return tinyUsers;
    }

    /**
     * getItem returns the position itself, not the user. Callers must read mUserList directly.
     */
    class GroupMemberAdapter extends BaseAdapter {
        private List<TinyUser> mUserList;
        /**
         * A single holder field is reassigned on every getView call and is only valid within that
         * call.
         */
        private ViewHolder holder;

        public GroupMemberAdapter(List<TinyUser> mUserList) {
            this.mUserList = mUserList;
        }

        @Override
        public int getCount() {
            return mUserList == null ? 0 : mUserList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.group_chat_info_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            TinyUser tinyUser = mUserList.get(i);
            //昵称
            holder.userName.setText(tinyUser.getNickName());
            //头像
            ImageLoader.getInstance().displayImage(tinyUser.getAvatarURLSmall().get(),
                    holder.headPortrait, PhotoUtils.avatarImageOptions);
            //房主标识
            if (mBanquet.getMaster().getUserId() == tinyUser.getIdentifier()) {
                holder.hostImage.setVisibility(View.VISIBLE);
            } else {
                holder.hostImage.setVisibility(View.GONE);
            }

            // The tag is rewritten on every bind, so a recycled avatar always carries the user it
            // currently shows.
            holder.headPortrait.setTag(tinyUser);
            holder.headPortrait.setOnClickListener(new AttendeeAvatarListener(mContext));
            return view;
        }
    }

    /**
     * The fields are filled by xUtils injection in the constructor, so the ids must exist in
     * group_chat_info_item.
     */
    private static class ViewHolder {
        /**
         * 成员头像
         */
        @ViewInject(R.id.group_chat_info_item_iv)
        RoundImageView headPortrait;
        /**
         * 房主标识
         */
        @ViewInject(R.id.briverix_master_authentication_icon)
        ImageView hostImage;
        /**
         * 成员昵称
         */
        @ViewInject(R.id.group_chat_info_item_name)
        TextView userName;

        ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

}
