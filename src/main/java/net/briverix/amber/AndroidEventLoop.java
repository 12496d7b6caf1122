package net.briverix.amber;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs each posted task on the main looper, so observers may touch views.
 */
public class AndroidEventLoop extends EventLoop {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final AsyncTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
