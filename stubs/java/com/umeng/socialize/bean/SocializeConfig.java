// Stand-in for umeng social SDK's SocializeConfig: the platform handlers, found by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    private final HashMap<Integer, UMSsoHandler> mHandlers = new HashMap<Integer, UMSsoHandler>();
    private String mSinaCallbackUrl;

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    public void setSinaCallbackUrl(String url) {
        mSinaCallbackUrl = url;
    }

    /**
     * The handler last added for the request code, or null.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return mHandlers.get(requestCode);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mHandlers.put(handler.getRequestCode(), handler);
    }
}
