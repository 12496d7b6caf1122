// Stand-in for LeanCloud IM's AVIMException: the error an IM call reports to its callback.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

    public AVIMException(String message) {
        super(message);
    }
}
