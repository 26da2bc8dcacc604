/*
 * Runs the app once from its launcher activity against local update and feedback servers. It saves
 * a screenshot of the first screen and of the home screen and prints how many drafts the home list
 * holds.
 */
package com.ixsatec;

import android.app.Activity;

import com.ixsatec.activity.Entry;
import com.ixsatec.activity.Index;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.config.ServerConfig;
import server.FeedbackServer;
import server.UpdateServer;

/**
 * The start command (see README): brings up the stand-in servers on loopback, launches the
 * launcher activity and follows it to the home screen, writing each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String UPDATE = "{\"host\":\"127.0.0.1\",\"announcement\":\"欢迎使用勾线\",\"announcement_all\":true,"
            + "\"announcement_perm\":false,\"announcement_number\":1,\"code\":1,\"update_description\":\"\","
            + "\"oppo_versioncode\":1,\"cdn\":\"127.0.0.1\"}";

    @Test
    public void start() throws Exception {
        // The served update response can be replaced through the ixsatec.update.json system
        // property; without it, UPDATE is served.
        UpdateServer update = new UpdateServer(System.getProperty("ixsatec.update.json", UPDATE));
        FeedbackServer feedback = new FeedbackServer();
        try {
            // ServerConfig.ipAddress is static, and it is set before the first activity starts so
            // the app's update request reaches the local server.
            ServerConfig.ipAddress = update.address();
            Launcher launcher = new Launcher();
            Activity shown = launcher.start(Entry.class);
            Launcher.screenshot(shown, new File("target/screens/1-entry.png"));
            shown = launcher.pumpUntil(Index.class, 10000);
            launcher.pump(1000);
            Launcher.screenshot(shown, new File("target/screens/2-index.png"));
            System.out.println("Start: " + shown.getClass().getSimpleName() + " shows "
                    + ((Index) shown).localFragment.items.size() + " drafts; screens in target/screens/");
        } finally {
            update.stop();
            feedback.stop();
        }
    }
}
