/*
 * Event carrying a chat message whose banquet item was clicked.
 */
package com.avoscloud.leanchatlib.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class BanquetItemClickEvent {
    public AVIMMessage message;
}
