package net.briverix.android.briverix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.model.BanquetMessage;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.TinyUsers;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The chat user's recent conversations (the rooms table), latest message first, with their unread
 * counts; a tap opens the conversation.
 */
public class ChatListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private TextView mEmptyTv;
    private ChatListAdapter mAdapter;

    private ArrayList<AVIMConversation> mConversations = new ArrayList<>();
    private HashMap<String, AVIMMessage> mLastMessages = new HashMap<>();
    private HashMap<String, TinyUser> mUsers = new HashMap<>();

    public static ChatListFragment getInstance() {
        return new ChatListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        mListView = (ListView) view.findViewById(R.id.chat_list_view);
        mEmptyTv = (TextView) view.findViewById(R.id.chat_list_empty_tv);
        mAdapter = new ChatListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        loadConversations();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(ImTypeMessageEvent event) {
        loadConversations();
    }

    /**
     * Marks every conversation read.
     */
    public void clearUnread() {
        if (ChatManager.getInstance().getRoomsTable() != null) {
            ChatManager.getInstance().getRoomsTable().clearAllUnread();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadConversations() {
        final ChatManager chatManager = ChatManager.getInstance();
        if (chatManager.getImClient() == null) {
            mConversations.clear();
            showConversations();
            return;
        }
        List<String> self = new ArrayList<>();
        self.add(chatManager.getSelfId());
        AVIMConversationQuery query = chatManager.getImClient().getQuery();
        query.containsMembers(self);
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                if (e != null || !isAdded()) {
                    return;
                }
                List<String> roomIds = chatManager.getRoomsTable().getRoomIds();
                mConversations.clear();
                ArrayList<String> userIds = new ArrayList<>();
                for (AVIMConversation conversation : conversations) {
                    if (roomIds.contains(conversation.getConversationId())) {
                        mConversations.add(conversation);
                        String other = otherMember(conversation);
                        if (other != null && !mUsers.containsKey(other)) {
                            userIds.add(other);
                        }
                    }
                }
                showConversations();
                loadLastMessages();
                loadUsers(userIds);
            }
        });
    }

    private void loadLastMessages() {
        for (final AVIMConversation conversation : mConversations) {
            conversation.queryMessages(1, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> messages, AVIMException e) {
                    if (e == null && messages.size() > 0) {
                        mLastMessages.put(conversation.getConversationId(), messages.get(0));
                        showConversations();
                    }
                }
            });
        }
    }

    private void loadUsers(ArrayList<String> userIds) {
        if (userIds.isEmpty()) {
            return;
        }
        Router.getAccountModule().getBanquetMenberInfo(userIds, new OneParameterExpression<TinyUsers>() {
            @Override
            public void action(TinyUsers users) {
                for (TinyUser user : users.getUsers()) {
                    mUsers.put(user.getIdentifier() + "", user);
                }
                showConversations();
            }
        }, null);
    }

    private void showConversations() {
        if (!isAdded()) {
            return;
        }
        // Conversations with a later last message come first; those without one go last.
        Collections.sort(mConversations, new Comparator<AVIMConversation>() {
            @Override
            public int compare(AVIMConversation a, AVIMConversation b) {
                return Long.compare(lastTime(b), lastTime(a));
            }
        });
        mAdapter.notifyDataSetChanged();
        mEmptyTv.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private long lastTime(AVIMConversation conversation) {
        AVIMMessage message = mLastMessages.get(conversation.getConversationId());
        return message == null ? 0 : message.getTimestamp();
    }

    /**
     * The other member of a single chat; null for a group chat.
     */
    private String otherMember(AVIMConversation conversation) {
        if (ChatManager.isGroup(conversation)) {
            return null;
        }
        for (String member : conversation.getMembers()) {
            if (!member.equals(ChatManager.getInstance().getSelfId())) {
                return member;
            }
        }
        return null;
    }

    private String titleOf(AVIMConversation conversation) {
        String other = otherMember(conversation);
        if (other == null) {
            return conversation.getName();
        }
        if (ChatManager.isCustomerService(other)) {
            return getString(R.string.customer);
        }
        TinyUser user = mUsers.get(other);
        return user != null ? user.getNickName() : getString(R.string.chat);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AVIMConversation conversation = mConversations.get(position);
        Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
        intent.putExtra(Constants.CONVERSATION_ID, conversation.getConversationId());
        intent.putExtra("chat_title", titleOf(conversation));
        startActivity(intent);
    }

    private class ChatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
            }
            AVIMConversation conversation = mConversations.get(position);
            String conversationId = conversation.getConversationId();
            ((TextView) convertView.findViewById(R.id.chat_list_item_title)).setText(titleOf(conversation));

            AVIMMessage last = mLastMessages.get(conversationId);
            String preview = "";
            if (last instanceof AVIMTextMessage) {
                preview = ((AVIMTextMessage) last).getText();
            } else if (last instanceof BanquetMessage) {
                preview = getString(R.string.chat_banquet_preview);
            }
            ((TextView) convertView.findViewById(R.id.chat_list_item_last_message)).setText(preview);

            TextView unreadTv = (TextView) convertView.findViewById(R.id.chat_list_item_unread);
            int unread = ChatManager.getInstance().getRoomsTable().getUnreadCount(conversationId);
            unreadTv.setText(String.valueOf(unread));
            unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.chat_list_item_avatar);
            TinyUser user = mUsers.get(otherMember(conversation));
            if (user != null && user.getAvatarUrl().isPresent()) {
                ImageLoader.getInstance().displayImage(user.getAvatarUrl().get(), avatarIv, PhotoUtils.avatarImageOptions);
            } else {
                avatarIv.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
