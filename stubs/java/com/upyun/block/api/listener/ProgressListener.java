// Stand-in for the upyun block upload SDK (com.upyun.block.api): the listener told how far an upload is.
package com.upyun.block.api.listener;

public interface ProgressListener {
    void transferred(long transferredBytes, long totalBytes);
}
