/*
 * Tests the group announcement flow. The banquet's host opens the group info screen from the chat,
 * saves an announcement through the editor and sees it shown. A guest then signs in, sees a notice
 * in the chat and reads the announcement, but clicking it opens nothing. GroupChatTest's helpers
 * are reused to join the chat and open the screens, and the editor's intents, the empty-title
 * toast and the values read back are all checked.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.controller.ChatManager;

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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        final AVIMConversation group = GroupChatTest.banquetGroup(mApp, 1, "4");
        final GroupChatInfoActivity info = GroupChatTest.openInfo(GroupChatTest.openRoom(mApp, group));
        // The first edit is started with banquetId 1010 and without an av_object parcelable.
        Intent edit = startedBy(info, R.id.group_chat_announcement_layout);
        assertEquals(1010, edit.getIntExtra("banquetId", -1));
        assertNull(edit.getParcelableExtra("av_object"));
        final EditAnnouncementActivity editor =
                Robolectric.buildActivity(EditAnnouncementActivity.class, edit).setup().get();
        // Saving while the title is still empty shows a toast and leaves the editor open.
        save(editor);
        assertEquals("请填写公告标题", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.edit_announcement_title_editor)).setText("周六改到晚六点");
        ((EditText) editor.findViewById(R.id.edit_announcement_content_editor)).setText("请提前十分钟到");
        save(editor);
        // A valid save finishes the editor asynchronously, so the test waits for it before reading
        // the result code.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed to the info screen by hand, and the test then waits for
        // the info screen to show the new title.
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
        // The second editor is started from the same info screen, and this time it opens already
        // filled with the saved values.
        assertEquals("周六改到晚六点", text(again, R.id.edit_announcement_title_editor));
        assertEquals("请提前十分钟到", text(again, R.id.edit_announcement_content_editor));

        // The guest's chat shows the notice; the guest reads the announcement but cannot edit it.
        SignIn.signIn(mApp, 4);
        // The signed-in user is switched to 4, and the chat is reconnected through the info
        // screen's loginChat and waited on.
        info.loginChat();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().isConnect();
            }
        });
        ChatRoomActivity room = GroupChatTest.openRoom(mApp, group);
        final RecyclerView messages = (RecyclerView) room.findViewById(R.id.chat_room_message_list);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getAdapter().getItemCount() > 0;
            }
        });
        // The first message row is built and bound by hand, using the adapter's view type for
        // position 0, so that its notification text can be read.
        RecyclerView.Adapter adapter = messages.getAdapter();
        RecyclerView.ViewHolder notice = adapter.createViewHolder(messages, adapter.getItemViewType(0));
        adapter.bindViewHolder(notice, 0);
        assertEquals("王师傅更新了群公告",
                ((TextView) notice.itemView.findViewById(R.id.chat_item_notification_text)).getText().toString());
        final GroupChatInfoActivity guestInfo = GroupChatTest.openInfo(room);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(guestInfo, R.id.group_chat_announcement_title).equals("周六改到晚六点");
            }
        });
        // A guest's click on the announcement area starts no activity.
        guestInfo.findViewById(R.id.group_chat_announcement_layout).performClick();
        assertNull(shadowOf(guestInfo).getNextStartedActivity());
    }

    /**
     * Clicks the view and returns the intent that click started, asserting that it targets the
     * announcement editor. If nothing was started, the intent is null and getComponent throws.
     */
    private static Intent startedBy(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditAnnouncementActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Triggers the save item through the toolbar's own menu, not the activity's options menu. The
     * return value is ignored.
     */
    private static void save(Activity editor) {
        Toolbar toolbar = (Toolbar) editor.findViewById(R.id.edit_announcement_toolbar);
        // The screen hands every item on to its superclass too, which answers false.
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit_announcement, 0);
    }

    /**
     * Reads the current text of a TextView or EditText found by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
