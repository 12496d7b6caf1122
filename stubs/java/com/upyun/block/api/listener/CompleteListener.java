// Stand-in for the upyun block upload SDK (com.upyun.block.api): the listener told when an upload ends.
package com.upyun.block.api.listener;

public interface CompleteListener {
    void result(boolean isComplete, String result, String error);
}
