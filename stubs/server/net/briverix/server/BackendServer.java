// A replacement of the app's REST backend for tests and the start: JDK HttpServer on loopback, state in memory seeded from stubs/server/data.json.
package net.briverix.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One server per class loader (Robolectric's sandbox loads its own copy), kept in static fields.
 * Requests are answered one at a time under LOCK, which also guards the store for callers in the
 * test thread. Handlers are grouped by the app's Retrofit interfaces: BanquetApi, AccountApi,
 * MessageApi, SocialApi, TailorApi, and the seller's SellerApi.
 */
public class BackendServer {

    public static final Object LOCK = new Object();

    private static HttpServer sServer;
    private static String sBaseUrl;
    private static Store sStore;
    private static final List<Route> sRoutes = new ArrayList<Route>();
    private static final Map<String, Integer> sTokens = new HashMap<String, Integer>();

    /**
     * Starts the server on a free loopback port once; later calls return the same base URL.
     */
    public static synchronized String start() {
        if (sServer != null) {
            return sBaseUrl;
        }
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            synchronized (LOCK) {
                sStore = Store.seed(sBaseUrl);
            }
            register(new BanquetApi());
            register(new AccountApi());
            register(new PurseApi());
            register(new MessageApi());
            register(new SocialApi());
            register(new TailorApi());
            register(new SellerApi());
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "backend-server");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            server.start();
            sServer = server;
            return sBaseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("backend server did not start", e);
        }
    }

    public static String baseUrl() {
        return sBaseUrl;
    }

    /**
     * The in-memory state; read or change it inside synchronized (BackendServer.LOCK).
     */
    public static Store store() {
        return sStore;
    }

    /**
     * Puts the state back to the seed of data.json. Tokens already handed out stay valid.
     */
    public static void reset() {
        synchronized (LOCK) {
            sStore = Store.seed(sBaseUrl);
        }
    }

    /**
     * A new access token for a seeded user, as a sign-in would hand out.
     */
    public static String tokenFor(int userId) {
        synchronized (LOCK) {
            if (sStore.user(userId) == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sTokens.put(token, userId);
            return token;
        }
    }

    private static void register(Api api) {
        api.register(new Routes(api, sRoutes));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (method.equals("GET") && path.startsWith("/images/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Images.placeholder());
                return;
            }
            if (method.equals("GET") && path.startsWith("/custom/solution/")) {
                String page;
                synchronized (LOCK) {
                    page = TailorApi.solutionPage(sStore, Integer.parseInt(path.substring("/custom/solution/".length())));
                }
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                send(exchange, 200, page.getBytes("UTF-8"));
                return;
            }
            Route best = null;
            Map<String, String> bestParams = null;
            for (Route route : sRoutes) {
                Map<String, String> params = route.match(method, path);
                if (params != null && (best == null || route.literals > best.literals)) {
                    best = route;
                    bestParams = params;
                }
            }
            if (best == null) {
                sendText(exchange, 404, "未找到");
                return;
            }
            JsonElement answer;
            synchronized (LOCK) {
                Call call = new Call(exchange, bestParams, new String(body, "UTF-8"),
                        userOf(exchange.getRequestHeaders().getFirst("Authorization")));
                answer = best.api.answer(best.name, call, sStore);
            }
            if (answer == null) {
                send(exchange, 200, new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                send(exchange, 200, sStore.gson().toJson(answer).getBytes("UTF-8"));
            }
        } catch (HttpError e) {
            sendText(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The status stays in the text: the withdrawal screen looks for "500".
            sendText(exchange, 500, "服务器出错（500）");
        }
    }

    private static Integer userOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return sTokens.get(authorization.substring("Bearer ".length()).trim());
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        send(exchange, status, text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A method and a path pattern whose {name} segments become path parameters.
     */
    static class Route {
        final Api api;
        final String method;
        final String[] segments;
        final String name;
        final int literals;

        Route(Api api, String method, String pattern, String name) {
            this.api = api;
            this.method = method;
            this.segments = pattern.split("/");
            this.name = name;
            int count = 0;
            for (String segment : segments) {
                if (!segment.startsWith("{")) {
                    count++;
                }
            }
            this.literals = count;
        }

        Map<String, String> match(String requestMethod, String path) {
            String[] parts = path.split("/");
            if (!method.equals(requestMethod) || parts.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), Call.decode(parts[i]));
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }
}
