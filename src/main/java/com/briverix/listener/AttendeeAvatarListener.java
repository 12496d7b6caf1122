/*
 * Opens the user information screen for a tapped avatar. The tapped view must carry its TinyUser
 * as its tag, and both that user object and a user id go into the intent.
 */
package com.briverix.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briverix.android.briverix.model.Banquent.Master;
import com.briverix.android.briverix.model.user.TinyUser;

import net.briverix.android.briverix.UserInformationActivityNew;

public class AttendeeAvatarListener implements View.OnClickListener {

    private Context mContext;

    public AttendeeAvatarListener(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a TinyUser. A tag of another type fails the cast, and a missing tag
        // fails at getIdentifier().
        TinyUser user = (TinyUser) v.getTag();
        int userId;
        // A Master gives its id through getUserId(); any other TinyUser gives it through
        // getIdentifier().
        if (user instanceof Master) {
            userId = ((Master) user).getUserId();
        } else {
            userId = user.getIdentifier();
        }
        Intent intent = new Intent(mContext, UserInformationActivityNew.class);
        intent.putExtra("tiny_user", user);
        intent.putExtra("attendee_id", userId);
        // mContext may be the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
