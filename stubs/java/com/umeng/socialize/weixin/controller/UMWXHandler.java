// Stand-in for umeng social SDK's UMWXHandler: the WeChat handler, for friends or, with setToCircle, Moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean isToCircle;
    private boolean isRefreshTokenAvailable;

    /**
     * Drops appId and appSecret, which the SDK's handler uses to register with WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, "com.tencent.mm");
    }

    public void setToCircle(boolean toCircle) {
        isToCircle = toCircle;
    }

    public void setRefreshTokenAvailable(boolean available) {
        isRefreshTokenAvailable = available;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return isToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
