/*
 * Runs AndroidHttp against a local HttpServer. startServer adds an echo handler, which records the
 * method, Authorization header and body and replies 200 with JSON, and a handler that always
 * answers 404. Each test issues a request and waits on the Recorder's latch for a callback. It
 * then checks what the client reported and what the server saw. A fresh server is created before
 * every test and stopped after it.
 */
package net.briverix.amber;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AndroidHttpTest {
    private HttpServer mServer;
    private String mBase;
    /**
     * These fields are written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String mReceivedBody;
    private volatile String mReceivedMethod;
    private volatile String mReceivedAuth;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mReceivedMethod = exchange.getRequestMethod();
                mReceivedAuth = exchange.getRequestHeaders().getFirst("Authorization");
                mReceivedBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
                reply(exchange, 200, "{\"ok\":true}");
            }
        });
        mServer.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 404, "no such thing");
            }
        });
        mServer.start();
        // The base URL is built from the port that was actually bound.
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        mServer.stop(0);
    }

    @Test
    public void postSendsItsBodyAndTheToken() throws Exception {
        AndroidHttp http = new AndroidHttp();
        http.setAccessToken("secret");
        Recorder recorder = new Recorder();
        http.sendRequest(mBase + "/echo", HttpRequestMethod.POST, null,
                "amount=12".getBytes("UTF-8"), recorder);

        // onSuccess or onNetworkError counts the latch down; a false return means neither came
        // within ten seconds.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, recorder.status);
        assertEquals("{\"ok\":true}", recorder.data);
        assertEquals("POST", mReceivedMethod);
        assertEquals("amount=12", mReceivedBody);
        // The token set on the client must arrive with the Bearer prefix.
        assertEquals("Bearer secret", mReceivedAuth);
    }

    @Test
    public void clientErrorReachesOnNetworkError() throws Exception {
        Recorder recorder = new Recorder();
        new AndroidHttp().get(mBase + "/missing", recorder);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // A 404 reply is expected to reach onNetworkError, not onSuccess with its status.
        assertTrue(recorder.networkError);
    }

    /**
     * Only these two callbacks count the latch down; an outcome reported any other way leaves
     * await to time out.
     */
    private static class Recorder extends HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile short status;
        volatile String data;
        volatile boolean networkError;

        @Override
        public void onSuccess(short status_code, String data) {
            this.status = status_code;
            this.data = data;
            done.countDown();
        }

        @Override
        public void onNetworkError() {
            networkError = true;
            done.countDown();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 only at the end of the stream, and each pass copies just the bytes read.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        // Passing the exact byte count sends a fixed-length response; a length of 0 would select
        // chunked encoding instead.
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream ends the exchange.
        out.close();
    }
}
