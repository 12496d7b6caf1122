package com.briverix.android.util.functional;

public class ImageUrlUtil {
    private static final String DEFAULT_HOST = "http://api.dev-server.example";

    /**
     * Turns an image path as the server stores it into a URL to load. A URL that already names its
     * scheme, null and "" are returned unchanged; a path such as "/feast/a.jpg" is put under the
     * API host, which is the system property briverix.api when set.
     */
    public static String imageUrl(String path) {
        if (path == null || path.equals("") || path.contains("://")) {
            return path;
        }
        String host = System.getProperty("briverix.api", DEFAULT_HOST);
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return path.startsWith("/") ? host + path : host + "/" + path;
    }
}
