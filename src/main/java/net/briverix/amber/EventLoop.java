/*
 * Abstract sink that accepts AsyncTask objects through post.
 */
package net.briverix.amber;


public abstract class EventLoop {
    public abstract void post(AsyncTask task);
}
