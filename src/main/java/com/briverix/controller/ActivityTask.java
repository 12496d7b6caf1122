package com.briverix.controller;

import android.app.Activity;
import android.app.Application;

import com.briverix.android.briverix.network.Router;
import com.briverix.utils.UnCaughtException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;

/**
 * The application. It sets up the image loader and the crash handler, and keeps the activities
 * that are alive, oldest first, so that a screen can close others of a finished flow.
 */
public class ActivityTask extends Application {

    private LinkedList<Activity> mActivitiesList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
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
}
