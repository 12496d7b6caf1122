/*
 * Robolectric test of a guest sending a chat message to a host, checked from the host's own chat
 * client. The guest signs in, and a boot broadcast connects chat. The avatar listener opens the
 * host's page, and contacting the host starts the chat room. The sent text is then read back
 * through the host's client.
 */
package net.briverix.android.briverix;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.Constants;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.listener.AttendeeAvatarListener;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        // Resets the store so each run starts from the same users and conversations.
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aGuestWritesToAHostFromTheHostsPage() throws Exception {
        SignIn.signIn(mApp, 3);
        // The receiver signs the stored user in to chat when the device starts.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Chat connection is asynchronous, so nothing is opened until the manager reports it is
        // connected.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().isConnect();
            }
        });
        // The chat identity must be the signed-in user's ID.
        assertEquals("3", ChatManager.getInstance().getSelfId());

        View avatar = new View(mApp);
        // The avatar's tag names the host with user ID 1; the listener opens that user's page.
        avatar.setTag(new TinyUser("王师傅", "/images/avatar-1.png", 1));
        new AttendeeAvatarListener(mApp).onClick(avatar);
        final UserInformationActivityNew page = Robolectric.buildActivity(
                UserInformationActivityNew.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.contact_host_content).performClick();
        final List<Intent> started = new ArrayList<Intent>();
        // Drains started intents until one opens the chat room, skipping any other screen started
        // first.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(page).getNextStartedActivity();
                if (intent != null && intent.getComponent().getClassName().equals(ChatRoomActivity.class.getName())) {
                    started.add(intent);
                }
                return !started.isEmpty();
            }
        });
        // The conversation ID passed to the room is the one the host's client reads below.
        String conversationId = started.get(0).getStringExtra(Constants.CONVERSATION_ID);

        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, started.get(0)).setup().get();
        ((EditText) room.findViewById(R.id.chat_room_input)).setText("周六还有位子吗？");
        room.findViewById(R.id.chat_room_send_btn).performClick();

        // The host's own client finds the message in the conversation.
        final List<AVIMMessage> received = new ArrayList<AVIMMessage>();
        final AVIMConversation conversation = AVIMClient.getInstance("1").getConversation(conversationId);
        // The host's client is opened before querying, and the messages are collected inside the
        // query's callback.
        AVIMClient.getInstance("1").open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                // Asks for at most 10 messages; the last one in the list is the one checked.
                conversation.queryMessages(10, new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> messages, AVIMException e) {
                        received.addAll(messages);
                    }
                });
            }
        });
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !received.isEmpty();
            }
        });
        assertEquals("周六还有位子吗？", ((AVIMTextMessage) received.get(received.size() - 1)).getText());
        // The message must come from user 3, the signed-in guest.
        assertEquals("3", received.get(received.size() - 1).getFrom());
    }
}
