// Stand-in for LeanCloud IM's AVIMMessage: a message of a conversation; sending stamps who sent it and when.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    private String mFrom;
    private long mTimestamp;

    public String getFrom() {
        return mFrom;
    }

    /**
     * When the message was sent, in milliseconds since the epoch; 0 before it is sent.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    void stamp(String from, long timestamp) {
        mFrom = from;
        mTimestamp = timestamp;
    }
}
