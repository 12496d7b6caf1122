/*
 * Starts a new thread with the given name for each task and runs the task on it once.
 */
package net.briverix.amber;

public class AndroidThreadLauncher extends ThreadLauncher {

    @Override
    public void startThread(String name, final AsyncTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, name).start();
    }
}
