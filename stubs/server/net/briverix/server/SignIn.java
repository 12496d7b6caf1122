// Stands in for the app's sign-in, which is not in this code: stores the session of a user of the backend replacement the way sign-in would.
package net.briverix.server;

import android.content.Context;

import com.briverix.android.briverix.network.Router;
import com.briverix.controller.PreferenceManager;

public class SignIn {

    /**
     * Takes a token for the seeded user from the server, stores it and the user (TinyUser JSON)
     * where Router restores the session from, then rebuilds the Router so it uses them.
     */
    public static void signIn(Context context, int userId) {
        String token = BackendServer.tokenFor(userId);
        String userJson;
        synchronized (BackendServer.LOCK) {
            userJson = BackendServer.store().tinyUser(userId).toString();
        }
        PreferenceManager preferences = PreferenceManager.getInstance(context);
        preferences.saveAccessToken(token);
        preferences.saveUserId(userId);
        preferences.saveCurrentUser(userJson);
        Router.init(context);
    }
}
