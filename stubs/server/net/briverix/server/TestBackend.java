// Test support for the backend replacement: starts it once and points the app at it.
package net.briverix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * The JSON object the server answers to a GET of path, asked by no one signed in.
     */
    public static JsonObject get(String path) throws IOException {
        return get(path, null);
    }

    /**
     * The JSON object the server answers to a GET of path, asked as that seeded user (null: no one).
     */
    public static JsonObject get(String path, Integer userId) throws IOException {
        URLConnection connection = new URL(BackendServer.baseUrl() + path).openConnection();
        if (userId != null) {
            connection.setRequestProperty("Authorization", "Bearer " + BackendServer.tokenFor(userId));
        }
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    /**
     * The verification code the server last texted to that number, null while none lasts.
     */
    public static String sentCode(String mobile) {
        synchronized (BackendServer.LOCK) {
            JsonObject sent = AccountApi.sent(BackendServer.store(), mobile);
            return sent == null ? null : sent.get("code").getAsString();
        }
    }

    /**
     * The open city of that id as the server lists it.
     */
    public static JsonObject city(int cityId) throws IOException {
        for (JsonElement city : get("/feast/v5/cities").getAsJsonArray("item")) {
            if (city.getAsJsonObject().get("ID").getAsInt() == cityId) {
                return city.getAsJsonObject();
            }
        }
        throw new AssertionError("no city " + cityId);
    }

    /**
     * The titles of the banquets of a page the server answered, in its order.
     */
    public static List<String> titles(JsonObject page) {
        List<String> titles = new ArrayList<String>();
        for (JsonElement banquet : page.getAsJsonArray("items")) {
            titles.add(banquet.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }
}
