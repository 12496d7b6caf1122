package com.briverix.controller;

import android.app.Activity;
import android.app.Application;

import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.Optional;
import com.briverix.utils.UnCaughtException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.briverix.amber.AndroidEventLoop;
import net.briverix.amber.AndroidHostCallback;
import net.briverix.amber.AndroidHttp;
import net.briverix.amber.AndroidThreadLauncher;
import net.briverix.amber.AndroidUtil;
import net.briverix.amber.Api;
import net.briverix.amber.JavaApi;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The application. It sets up the image loader and the crash handler, and keeps the activities
 * that are alive, oldest first, so that a screen can close others of a finished flow.
 */
public class ActivityTask extends Application {

    private LinkedList<Activity> mActivitiesList = new LinkedList<Activity>();
    private Api mNativeApi;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // UnCaughtException writes its log into the app's folder, which must exist by then.
        FileManager.getAppRootPath();
        // Built after any earlier default handler is in place, so that one is kept as the
        // fallback.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        Router.init(this);
    }

    /**
     * BaseActivity adds itself in onCreate and removes itself in onDestroy.
     */
    public LinkedList<Activity> getActivitiesList() {
        return mActivitiesList;
    }

    /**
     * The purse core, made on first use against the API named by briverix.api; each call hands it
     * the token of the current session.
     */
    public Api getNativeApi() {
        if (mNativeApi == null) {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("api", System.getProperty("briverix.api", "http://api.dev-server.example"));
            mNativeApi = new JavaApi(properties, System.getProperty("http.agent"), new AndroidEventLoop(),
                    new AndroidHttp(), new AndroidThreadLauncher(), new AndroidHostCallback(), new AndroidUtil());
        }
        Optional<String> accessToken = Router.getInstance().getAccessToken();
        mNativeApi.setAccessToken(accessToken.isPresent() ? accessToken.get() : null);
        return mNativeApi;
    }
}
