// Stand-in for umeng social SDK's SocializeEntity: what a share posted.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final SHARE_MEDIA mPlatform;
    private final String mTitle;
    private final String mTargetUrl;
    private final String mShareContent;

    public SocializeEntity(SHARE_MEDIA platform, String title, String targetUrl, String shareContent) {
        mPlatform = platform;
        mTitle = title;
        mTargetUrl = targetUrl;
        mShareContent = shareContent;
    }

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public String getShareContent() {
        return mShareContent;
    }
}
