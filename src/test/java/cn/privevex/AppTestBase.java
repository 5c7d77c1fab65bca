package cn.privevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import cn.privevex.controller.IHealthActivity;
import cn.privevex.http.IHealthClient;
import cn.privevex.stubs.AppHost;
import cn.privevex.stubs.StandInServer;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh stand-in server per test (the app points at it through privevex.api),
 * log-in through the app's own log-in screen, and waiting for the replies that the main looper delivers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started on port 0 and its real port is read back with getPort(), so the
        // address always matches the server this test got.
        server = StandInServer.start(0);
        // Set before the client is reset, so a client built after the reset points at this test's
        // server.
        System.setProperty("privevex.api", "http://127.0.0.1:" + server.getPort() + "/");
        IHealthClient.resetAsyncHttpClient();
        // These statics outlive a single test, so they are cleared to stop one test's screen or
        // quit flag leaking into the next.
        IHealthActivity.INSTANCE = null;
        IHealthActivity.mCanQuitFlg = false;
    }

    @After
    public void stopServer() {
        // Each test has its own server, so each one is stopped here.
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), failing after 30 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30000 ms is the 30 s limit.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the main looper before the first check, so replies already queued count before
            // any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // Checked after the condition, so a condition met right at the deadline still passes.
            // The latest toast goes into the message to show where the flow stopped.
            assertTrue("timed out; last toast: " + toast(), System.currentTimeMillis() < end);
            // Real time for the server and the HTTP threads to answer.
            Thread.sleep(20);
            // Moves Robolectric's clock, so messages posted with a delay come due on the next
            // idle.
            SystemClock.sleep(20);
        }
    }

    /** Lets the pending requests finish and their replies run. */
    protected static void settle() throws Exception {
        // 25 rounds of 20 ms is about half a second of real time. There is no condition, so this
        // only suits replies that come quickly or checks that nothing changed.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs whatever the last sleep let arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Activity start(Class<? extends Activity> type) throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static Activity start(Intent intent) throws Exception {
        return AppHost.start(intent);
    }

    /** Waits until the screen starts another one, then starts that one. */
    protected static Activity next(final Activity from) throws Exception {
        // An array, because the anonymous Callable can only capture final locals.
        final Activity[] started = new Activity[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Null until the screen has started another one, so the wait goes on until then.
                started[0] = AppHost.follow(from);
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in through the launcher and the log-in screen; returns the main screen it opens. */
    protected static Activity logIn(String username, String password) throws Exception {
        // The launcher moves to the log-in screen on its own, so the first screen followed is the
        // log-in screen.
        Activity login = next(AppHost.launch());
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        return next(login);
    }

    protected JSONObject user(String username) {
        // Returns null when no user has that name.
        for (Object user : server.getState().getJSONArray("users")) {
            if (username.equals(((JSONObject) user).getString("username"))) {
                return (JSONObject) user;
            }
        }
        return null;
    }
}
