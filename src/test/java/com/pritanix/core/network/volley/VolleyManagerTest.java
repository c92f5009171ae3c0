/*
 * Exercises VolleyManager against a local HTTP server that echoes each request path. One test
 * checks that a queued request is answered and that its listener gets the body and the id the
 * queue returned. The other holds the server's answer, cancels the request's group while it is in
 * flight, and checks that the listener is never called. Volley delivers responses through the main
 * looper, which Robolectric runs only when idled, so waiting means polling that looper.
 */
package com.pritanix.core.network.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.core.network.base.BaseErrorListener;
import com.pritanix.core.network.base.BaseRequest;
import com.pritanix.core.network.base.BaseResponseListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VolleyManagerTest {

    private HttpServer server;
    /**
     * Counted down by the handler on its first request. This lets a test wait until a request has
     * actually reached the server.
     */
    private final CountDownLatch requestArrived = new CountDownLatch(1);
    /**
     * Opened by the test to free a held handler. The handler waits on it for at most 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * volatile because it is read on the server's handler thread.
     */
    private volatile boolean holdAnswers;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestArrived.countDown();
                try {
                    if (holdAnswers) {
                        // The result is ignored: after 10 seconds the answer is sent anyway.
                        release.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still answers.
                    Thread.currentThread().interrupt();
                }
                byte[] body = ("echo " + exchange.getRequestURI().getPath()).getBytes("utf-8");
                // The body length is known, so it is sent as a fixed Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void queuedRequestIsAnsweredAndItsListenerCalled() throws Exception {
        TextRequest request = new TextRequest("VolleyManagerTest", url("/hello"));
        // The returned id carries the group passed as the request's first argument.
        AsyncTaskId id = VolleyManager.getInstance().addToRequestQueue(request);

        assertEquals("VolleyManagerTest", id.getGroupId());
        // awaitAnswer returns null after 10 seconds without an answer, which fails this
        // comparison.
        assertEquals("echo /hello", request.awaitAnswer());
        assertEquals(id, request.answeredId);
    }

    @Test
    public void requestCancelledByItsGroupNeverReachesItsListener() throws Exception {
        // Set before sending, so the request is still waiting on the server when its group is
        // cancelled.
        holdAnswers = true;
        TextRequest cancelled = new TextRequest("CancelledGroup", url("/cancelled"));
        VolleyManager.getInstance().addToRequestQueue(cancelled);
        // Waits until the server holds the request, so the cancellation happens mid-flight rather
        // than before sending.
        requestArrived.await(10, TimeUnit.SECONDS);

        VolleyManager.getInstance().cancelPendingRequests("CancelledGroup");
        // The held answer now goes out. With no executor set, the server handles exchanges on one
        // thread, so the other request is served only after this one.
        release.countDown();
        TextRequest other = new TextRequest("OtherGroup", url("/other"));
        VolleyManager.getInstance().addToRequestQueue(other);

        // By the time the other answer has been delivered, the cancelled answer has already come
        // back. A null answer therefore means its listener was never called.
        assertEquals("echo /other", other.awaitAnswer());
        assertNull(cancelled.answer);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The smallest BaseRequest: a GET whose body is read as text. */
    private static final class TextRequest extends BaseRequest<String> {
        /**
         * Written by Listener on the main looper and polled by awaitAnswer. Stays null until a
         * response arrives.
         */
        volatile String answer;
        volatile AsyncTaskId answeredId;

        /**
         * A constructor cannot pass a lambda or inner object that refers to this before super
         * runs. So the Listener is created into a one-slot array, which the private constructor
         * fills and then links back.
         */
        TextRequest(String groupId, String url) {
            this(groupId, url, new Listener[1]);
        }

        private TextRequest(String groupId, String url, final Listener[] holder) {
            // The assignment inside the argument list stores the new Listener while also handing
            // it to super. Any error response fails the test by throwing.
            super(groupId, url, holder[0] = new Listener(), new BaseErrorListener(NO_CALLBACK) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    throw new AssertionError(error);
                }
            }, Method.GET);
            // Links the listener to its request once super has returned. onResponse needs this
            // link to store the answer.
            holder[0].request = this;
        }

        /**
         * Polls for up to 10 seconds, idling the main looper every 20 ms so the delivery posted
         * there runs. Returns null on timeout.
         */
        String awaitAnswer() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (answer == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return answer;
        }

        @Override protected boolean hasBody() { return false; }
        @Override public Priority getPriority() { return Priority.NORMAL; }
        @Override public int getSocketTimeoutMillis() { return 10000; }
        /**
         * No retries, so a failed or cancelled request is never sent a second time.
         */
        @Override public int getMaxRetries() { return 0; }
        @Override public boolean isCacheable() { return false; }
        @Override public float getBackoffMultiplier() { return 1f; }
        @Override public byte[] getBody() { return null; }
        @Override public String getBodyContentType() { return "text/plain"; }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is decoded with the platform default charset.
            return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Writes the response into its request. asyncTaskId is inherited, since it is not declared
     * here.
     */
    private static final class Listener extends BaseResponseListener<String> {
        TextRequest request;

        Listener() {
            super(NO_CALLBACK);
        }

        @Override
        public void onResponse(String response) {
            // The id is written before the answer. awaitAnswer stops on answer, so the id is
            // already set when it returns.
            request.answeredId = asyncTaskId;
            request.answer = response;
        }
    }

    /**
     * The callback shared by the request's listeners. Any error reported through it fails the
     * test.
     */
    private static final CallbackListener NO_CALLBACK = new CallbackListener() {
        @Override
        public void onError(AsyncTaskId taskId, AsyncTaskError err) {
            throw new AssertionError(err);
        }
    };
}
