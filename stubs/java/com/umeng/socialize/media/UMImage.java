// Stand-in for umeng social SDK's UMImage: the image of a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final byte[] mData;

    public UMImage(Context context, byte[] data) {
        mData = data;
    }
}
