package cn.privevex.stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the stand-in server, launches the app's launcher activity under
 * Robolectric, lets the app go on by its own code and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("privevex.port", 0));
        System.setProperty("privevex.api", "http://127.0.0.1:" + server.getPort() + "/");
        try {
            Activity screen = AppHost.launch();
            for (Activity next = AppHost.follow(screen); next != null; next = AppHost.follow(screen)) {
                screen = next;
            }
            System.out.println("Stand-in server: http://127.0.0.1:" + server.getPort() + "/");
            System.out.println("Screen reached: " + AppHost.describe(screen));
        } finally {
            server.stop();
        }
    }
}
