/*
 * Abstract hook whose startThread takes a name and an AsyncTask.
 */
package net.briverix.amber;


public abstract class ThreadLauncher {
    public abstract void startThread(String name, AsyncTask task);
}
