/*
 * Logs in to the chat service when a broadcast arrives, so that chat messages keep arriving
 * without the user opening the app. For connectivity broadcasts it goes on only when there is an
 * active network. It then records that auto-start is enabled. If receiving chat messages is turned
 * on and the chat manager has no self id or is not connected, it logs in as the current Router
 * user, or else as the user id stored in preferences.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.briverix.android.briverix.network.Router;
import com.briverix.controller.PreferenceManager;

/**
 * 接收广播后（网络变化时仅在网络可用时）自动登录聊天服务；当前没有登录用户时，使用SharedPreferences中保存的用户Id
 */
public class AutoStartUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AutoStartUpReceiver", "onReceivered! ACTION ------->" + intent.getAction());
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return;
            }
        }
        // This is saved before the chat-message check, so it is recorded even when chat receiving
        // is turned off.
        PreferenceManager.getInstance(context).saveAutoStartEnabled(context,true);
        if (PreferenceManager.getInstance(context).receiveChatMessage(context)) {
            ChatManager chat = ChatManager.getInstance();
            // A client that already has a self id and a connection is left alone, so repeated
            // broadcasts do not reopen it.
            if (chat.getSelfId() == null || !chat.isConnect()) {
                if (Router.getInstance().getCurrentUser().isPresent()) {
                    loginChat(context, Router.getInstance().getCurrentUser().get().getIdentifier());
                } else {
                    int userId = PreferenceManager.getInstance(context).getStoredUserId();
                    loginChat(context, userId);
                }
            }
        }
    }

    private void loginChat(Context context, int userId) {
        // Ids of zero or below are ignored, so nothing is opened when neither a current nor a
        // stored user gives a positive id.
        if (userId > 0) {//如果获得用户Id大于0
            ChatManager chat = ChatManager.getInstance();
            chat.init(context);
            chat.setupManagerWithUserId(userId + "");//初始化添加用户身份唯一标识
            chat.openClient(null);//无回调
        }
    }
}
