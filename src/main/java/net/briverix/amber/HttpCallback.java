/*
 * Receives one Http request's outcome: a status and body, or a network failure.
 */
package net.briverix.amber;


public abstract class HttpCallback {
    public abstract void onSuccess(short status_code, String data);

    public abstract void onNetworkError();
}
