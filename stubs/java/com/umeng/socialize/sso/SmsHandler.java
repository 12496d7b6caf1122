// Stand-in for umeng social SDK's SmsHandler: the SMS handler, which needs no app.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(null, null);
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SMS;
    }
}
