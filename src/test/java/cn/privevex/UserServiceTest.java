/*
 * Tests of how the app's response handling turns replies into callbacks. The first points the API
 * base, through the privevex.api system property, at a local server that answers whatever httpCode
 * and body hold. It checks which Recorder callback UserService reaches and with what value; the
 * second test checks that onLoginError logs out only on 401.
 */
package cn.privevex;

import android.app.Activity;

import cn.privevex.controller.LoginActivity_;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.service.UserService;
import cn.privevex.stubs.AppHost;
import cn.privevex.util.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserServiceTest extends AppTestBase {

    /** Records what the service hands to its caller. */
    private static class Recorder extends ResponseHandler {
        Object succeeded;
        Object failed;

        @Override
        public void onRequestSucceeded(Object data) {
            succeeded = data;
        }

        @Override
        public void onRequestFailed(Object data) {
            failed = data;
        }
    }

    /**
     * Volatile because the test thread writes these and the HTTP server's handler thread reads
     * them.
     */
    private volatile int httpCode;
    private volatile String body;

    /** Asks for the personal main page from a server that answers httpCode and body. */
    private Recorder ask() throws Exception {
        // A fresh Recorder per call keeps earlier results out; ask returns once either callback
        // has been called.
        final Recorder r = new Recorder();
        new UserService(RuntimeEnvironment.getApplication()).tryGetMainIndexDataFromPersonalServer(r);
        waitFor(() -> r.succeeded != null || r.failed != null);
        return r;
    }

    @Test
    public void envelopeDecidesBetweenDataMessageAndCodes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the property below.
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(httpCode, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        fixed.start();
        System.setProperty("privevex.api", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
        try {
            httpCode = 200;
            body = "{\"statusCode\":1,\"message\":\"ok\",\"data\":{\"a\":7}}";
            Recorder r = ask();
            assertEquals(7, ((JSONObject) r.succeeded).getIntValue("a"));
            assertNull(r.failed);

            // Any statusCode but 1 sends the message, not the data, to the failure callback.
            body = "{\"statusCode\":2,\"message\":\"不行\",\"data\":{\"a\":7}}";
            r = ask();
            assertEquals("不行", r.failed);
            assertNull(r.succeeded);

            // A body that is not JSON fails with 0 and shows the network toast.
            body = "<html>oops</html>";
            r = ask();
            assertEquals(0, r.failed);
            assertEquals("网络异常，请检查", toast());

            // An HTTP error status fails with that code even though the body claims success.
            httpCode = 503;
            body = "{\"statusCode\":1,\"data\":{}}";
            r = ask();
            assertEquals(503, r.failed);
            assertNull(r.succeeded);
        } finally {
            fixed.stop(0);
        }
    }

    @Test
    public void onlyA401LogsOut() throws Exception {
        Activity screen = start(LoginActivity_.class);
        PreferenceUtils.modifyStringValueInPreferences(screen, "token", "t0");
        // Each of these codes must return true and leave the screen open, the token intact and no
        // screen started.
        for (int code : new int[] {0, 404, 500}) {
            assertTrue(new ResponseHandler().onLoginError(screen, code));
        }
        settle();
        assertFalse(screen.isFinishing());
        assertEquals("t0", PreferenceUtils.getPreferToken(screen));
        assertNull(AppHost.follow(screen));

        assertFalse(new ResponseHandler().onLoginError(screen, 401));
        assertTrue(screen.isFinishing());
        assertEquals("", PreferenceUtils.getPreferToken(screen));
        assertEquals(LoginActivity_.class, next(screen).getClass());
    }
}
