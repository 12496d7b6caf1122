package net.briverix.android.briverix;

import java.util.ArrayList;

/**
 * Callbacks a fragment data source provides: cache setup, network loading and change notification.
 */
public interface FragmentDataListener {

    /**
     * 初始化缓存
     */
    public ArrayList<Object> initCache(int sign);

    public ArrayList<Object> getContentFromNetWork(String content);

    public void NotifyData();

}
