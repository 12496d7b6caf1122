// Stand-in for LeanCloud's AVQuery: finds saved objects of one class in the in-process store (LocalStore) by equal fields; its cache policies have no use there (it has no cache).
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {

    public enum CachePolicy {
        IGNORE_CACHE
    }

    private final String mClassName;
    private final Map<String, Object> mConditions = new HashMap<String, Object>();
    private boolean mLatestFirst;

    public AVQuery(String className) {
        mClassName = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        mConditions.put(key, value);
        return this;
    }

    /**
     * Only "updatedAt" is known: the objects last saved come first.
     */
    public AVQuery<T> orderByDescending(String key) {
        mLatestFirst = "updatedAt".equals(key);
        return this;
    }

    /**
     * Hands the callback the first object found, or null when none is.
     */
    @SuppressWarnings("unchecked")
    public void getFirstInBackground(final GetCallback<T> callback) {
        List<AVObject> found = LocalStore.findObjects(mClassName, mConditions);
        final T first = found.isEmpty() ? null : (T) found.get(mLatestFirst ? found.size() - 1 : 0);
        LocalStore.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(first, null);
            }
        });
    }
}
