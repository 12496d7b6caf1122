// Stand-in for LeanCloud's AVQuery: only its cache policies, which the in-process store has no use for (it has no cache).
package com.avos.avoscloud;

public class AVQuery {

    public enum CachePolicy {
        IGNORE_CACHE
    }
}
