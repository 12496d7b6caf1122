/*
 * Abstract HTTP client: sendRequest takes a path, method, header map, raw body and callback; get
 * takes only a path and callback, and setAccessToken accepts a token string.
 */
package net.briverix.amber;

import java.util.HashMap;


public abstract class Http {
    public abstract void sendRequest(
            String path,
            HttpRequestMethod requestMethod,
            HashMap<String, String> headers,
            byte[] body,
            HttpCallback callback);

    public abstract void get(String path, HttpCallback callback);

    public abstract void setAccessToken(String token);
}
