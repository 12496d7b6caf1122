// Stand-in for LeanCloud IM's AVIMMessageManager: holds the handler incoming messages are given to.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {

    private static AVIMMessageHandler sDefaultHandler;

    public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        sDefaultHandler = handler;
    }

    static synchronized AVIMMessageHandler getDefaultHandler() {
        return sDefaultHandler;
    }
}
