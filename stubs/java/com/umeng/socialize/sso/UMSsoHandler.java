// Stand-in for umeng social SDK's UMSsoHandler: one platform's handler, registered in the shared SocializeConfig.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final Context mContext;
    private final String mClientPackage;
    private String mTitle;
    private String mTargetUrl;

    /**
     * clientPackage is the platform's app, or null when the platform needs none.
     */
    protected UMSsoHandler(Context context, String clientPackage) {
        mContext = context;
        mClientPackage = clientPackage;
    }

    public abstract SHARE_MEDIA getPlatform();

    public int getRequestCode() {
        return requestCodeOf(getPlatform());
    }

    public static int requestCodeOf(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return 5650;
            case WEIXIN:
                return 10086;
            case WEIXIN_CIRCLE:
                return 10085;
            case QQ:
                return 5658;
            case QZONE:
                return 5657;
            default:
                return 10091;
        }
    }

    public boolean isClientInstalled() {
        if (mClientPackage == null) {
            return true;
        }
        if (mContext == null) {
            return false;
        }
        try {
            mContext.getPackageManager().getPackageInfo(mClientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
