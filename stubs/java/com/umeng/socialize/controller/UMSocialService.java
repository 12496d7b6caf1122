// Stand-in for umeng social SDK's UMSocialService: posts nowhere; keeps what was shared and reports success to the listener.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    public static final int ST_CODE_SUCCESSED = 200;

    private String mShareContent;
    private UMImage mShareMedia;
    private SocializeEntity mEntity;

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMImage media) {
        mShareMedia = media;
    }

    /**
     * The share last posted, null before the first.
     */
    public SocializeEntity getEntity() {
        return mEntity;
    }

    /**
     * Takes the title and target url from the platform's handler as they are when posting.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        UMSsoHandler handler = getConfig().getSsoHandler(UMSsoHandler.requestCodeOf(platform));
        mEntity = new SocializeEntity(platform, handler == null ? null : handler.getTitle(),
                handler == null ? null : handler.getTargetUrl(), mShareContent);
        listener.onComplete(platform, ST_CODE_SUCCESSED, mEntity);
    }
}
