// Test support for the backend replacement: starts it once and points the app at it.
package net.briverix.server;

/**
 * Call start() before the Robolectric application is created (ActivityTask.onCreate reads the
 * property through Router.init).
 */
public class TestBackend {

    /**
     * Starts the server if this class loader has none yet, sets the system property
     * briverix.api to its base URL and returns that URL.
     */
    public static String start() {
        String baseUrl = BackendServer.start();
        System.setProperty("briverix.api", baseUrl);
        return baseUrl;
    }
}
