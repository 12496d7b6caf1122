/*
 * Callback receiving a network error's short status code and reason text.
 */
package net.briverix.amber;


public abstract class ErrorCallback {
    public abstract void onNetworkError(short status_code, String reason);
}
