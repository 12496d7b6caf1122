/*
 * Enumerates the eight request methods Http.sendRequest accepts.
 */
package net.briverix.amber;

public enum HttpRequestMethod {
    GET,
    POST,
    PUT,
    DELETE,
    OPTIONS,
    HEAD,
    TRACE,
    CONNECT;
}
