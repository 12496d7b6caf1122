/*
 * Tests what a guest sees in a banquet's group chat, and provides the helpers that other tests use
 * to reach it. banquetGroup signs a user in, sends a boot broadcast and waits for the chat to
 * connect, then fetches banquet 1010's conversation and adds a member to it. openRoom and openInfo
 * build the chat room and its info screen from that conversation. The test checks the banquet name
 * and the two member names, then quits through the confirm dialog and expects both screens to
 * close and the user to drop out of the member list.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aGuestSeesTheBanquetGroupAndQuitsIt() throws Exception {
        // 陈默 (4) booked 苏浙风味家常宴 (1010), as did 张晓雨 (3).
        final AVIMConversation group = banquetGroup(mApp, 4, "3");
        final ChatRoomActivity room = openRoom(mApp, group);
        final GroupChatInfoActivity info = openInfo(room);
        assertEquals("苏浙风味家常宴", text(info, R.id.group_chat_banquet_detail_banquet_name));
        final GridView members = (GridView) info.findViewById(R.id.group_chat_member_list);
        // The grid's adapter is waited for before the members are counted.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return members.getAdapter() != null;
            }
        });
        // There are two members: the signed-in user first, then the one added by banquetGroup.
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("陈默", name(members, 0));
        assertEquals("张晓雨", name(members, 1));

        info.findViewById(R.id.quit_group_chat_bt).performClick();
        // The dialog's positive button confirms the quit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chat closes with the info screen.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return room.isFinishing();
            }
        });
        assertTrue(info.isFinishing());
        // The conversation object's member list no longer holds the user id "4".
        assertFalse(group.getMembers().contains("4"));
    }

    /**
     * Signs the user in, connects the chat and answers banquet 1010's group with member added.
     */
    static AVIMConversation banquetGroup(Application app, int userId, String member) throws Exception {
        SignIn.signIn(app, userId);
        // A boot-completed broadcast is sent, and then the test waits until ChatManager reports
        // that it is connected.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().isConnect();
            }
        });
        final AVIMConversation[] group = new AVIMConversation[1];
        // The conversation is fetched by banquet id 1010. The exception argument is ignored, so
        // only a non-null conversation ends the wait.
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
        // The member is added with an empty callback, and the method returns without waiting for
        // the add to finish.
        group[0].addMembers(Collections.singletonList(member), new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
        return group[0];
    }

    /**
     * Builds the chat room from the conversation id and name, passed in the two extras it is
     * opened with.
     */
    static ChatRoomActivity openRoom(Application app, AVIMConversation group) {
        Intent intent = new Intent(app, ChatRoomActivity.class);
        intent.putExtra(Constants.CONVERSATION_ID, group.getConversationId());
        intent.putExtra("chat_title", group.getName());
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
    }

    /**
     * The chat's info action opens the group's info screen.
     */
    static GroupChatInfoActivity openInfo(final ChatRoomActivity room) throws Exception {
        Toolbar toolbar = (Toolbar) room.findViewById(R.id.chat_room_toolbar);
        // performIdentifierAction must report the info item as handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.chat_room_info, 0));
        final Intent[] started = new Intent[1];
        // The start may come later, so getNextStartedActivity is polled inside the wait. Each call
        // takes one recorded intent off Robolectric's queue.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(room).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(GroupChatInfoActivity.class, started[0]).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the grid cell at position with a null convertView and reads its name text.
     */
    private static String name(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.group_chat_info_item_name)).getText().toString();
    }
}
