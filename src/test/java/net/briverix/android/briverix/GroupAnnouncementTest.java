package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.Constants;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupAnnouncementTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theHostWritesTheAnnouncementAndAGuestSeesIt() throws Exception {
        // 王师傅 (1) hosts 苏浙风味家常宴 (1010), which 陈默 (4) booked.
        SignIn.signIn(mApp, 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().isConnect();
            }
        });
        final AVIMConversation[] group = new AVIMConversation[1];
        ChatManager.getInstance().fetchConversationWithBanquetId(1010, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                group[0] = conversation;
            }
        });
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return group[0] != null;
            }
        });
        group[0].addMembers(Collections.singletonList("4"), new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });

        final GroupChatInfoActivity info = openInfo(openRoom(group[0]));
        Intent edit = startedBy(info, R.id.group_chat_announcement_layout);
        assertEquals(1010, edit.getIntExtra("banquetId", -1));
        assertNull(edit.getParcelableExtra("av_object"));
        final EditAnnouncementActivity editor =
                Robolectric.buildActivity(EditAnnouncementActivity.class, edit).setup().get();
        save(editor);
        assertEquals("请填写公告标题", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.edit_announcement_title_editor)).setText("周六改到晚六点");
        ((EditText) editor.findViewById(R.id.edit_announcement_content_editor)).setText("请提前十分钟到");
        save(editor);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.group_chat_announcement_title).equals("周六改到晚六点");
            }
        });
        assertEquals("请提前十分钟到", text(info, R.id.group_chat_announcement_content));
        assertEquals("编辑者：王师傅", text(info, R.id.group_chat_announcement_editor));

        // Opened again, the editor holds the saved announcement.
        EditAnnouncementActivity again = Robolectric.buildActivity(EditAnnouncementActivity.class,
                startedBy(info, R.id.group_chat_announcement_layout)).setup().get();
        assertEquals("周六改到晚六点", text(again, R.id.edit_announcement_title_editor));
        assertEquals("请提前十分钟到", text(again, R.id.edit_announcement_content_editor));

        // The guest's chat shows the notice; the guest reads the announcement but cannot edit it.
        SignIn.signIn(mApp, 4);
        info.loginChat();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().isConnect();
            }
        });
        ChatRoomActivity room = openRoom(group[0]);
        final RecyclerView messages = (RecyclerView) room.findViewById(R.id.chat_room_message_list);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getAdapter().getItemCount() > 0;
            }
        });
        RecyclerView.Adapter adapter = messages.getAdapter();
        RecyclerView.ViewHolder notice = adapter.createViewHolder(messages, adapter.getItemViewType(0));
        adapter.bindViewHolder(notice, 0);
        assertEquals("王师傅更新了群公告",
                ((TextView) notice.itemView.findViewById(R.id.chat_item_notification_text)).getText().toString());
        final GroupChatInfoActivity guestInfo = openInfo(room);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(guestInfo, R.id.group_chat_announcement_title).equals("周六改到晚六点");
            }
        });
        guestInfo.findViewById(R.id.group_chat_announcement_layout).performClick();
        assertNull(shadowOf(guestInfo).getNextStartedActivity());
    }

    private ChatRoomActivity openRoom(AVIMConversation group) {
        Intent intent = new Intent(mApp, ChatRoomActivity.class);
        intent.putExtra(Constants.CONVERSATION_ID, group.getConversationId());
        intent.putExtra("chat_title", group.getName());
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
    }

    private static GroupChatInfoActivity openInfo(final ChatRoomActivity room) throws Exception {
        Toolbar toolbar = (Toolbar) room.findViewById(R.id.chat_room_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.chat_room_info, 0));
        final Intent[] started = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(room).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(GroupChatInfoActivity.class, started[0]).setup().get();
    }

    private static Intent startedBy(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditAnnouncementActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void save(Activity editor) {
        Toolbar toolbar = (Toolbar) editor.findViewById(R.id.edit_announcement_toolbar);
        // The screen hands every item on to its superclass too, which answers false.
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit_announcement, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
