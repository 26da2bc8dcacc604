/*
 * Follows the launch from Entry to Index and checks what the home screen shows: the sample drafts,
 * and the permission, announcement and update dialogs, as decided by the served update JSON and by
 * whether the server can be reached. The home and dialogTitles helpers are shared with IndexTest
 * and SetTest.
 */
package com.ixsatec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixsatec.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfig;
import server.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryTest {
    /**
     * With announcement_number 3 and oppo_versioncode 2, the tests expect both an announcement and
     * an update dialog; anAnnouncementShowsOnlyOnce lowers the version code to 1 so that only the
     * announcement is shown.
     */
    static final String JSON = "{\"host\":\"127.0.0.1\",\"announcement\":\"周末停服维护\",\"announcement_all\":true,"
            + "\"announcement_perm\":false,\"announcement_number\":3,\"code\":1,\"update_description\":\"新增分区工具\","
            + "\"oppo_versioncode\":2,\"cdn\":\"127.0.0.1\"}";
    /**
     * Set only by tests that start a server; stopServer skips it when it is null.
     */
    private UpdateServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts at Entry, waits up to 10 s for Index to reach the top, then pumps 300 ms more so its
     * dialogs and draft list can appear.
     */
    static Index home(Launcher launcher) {
        launcher.start(Entry.class);
        Index index = launcher.pumpUntil(Index.class, 10000);
        launcher.pump(300);
        return index;
    }

    static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only titled dialogs count here.
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getTitle().length() > 0) {
                titles.add(shadowOf((AlertDialog) d).getTitle().toString());
            }
        }
        return titles;
    }

    @Test
    public void splashHandsOnToIndexWithTheSampleDrafts() throws Exception {
        Launcher launcher = new Launcher();
        Launcher.screenshot(launcher.start(Entry.class), new java.io.File("target/screens/entry.png"));
        Index index = launcher.pumpUntil(Index.class, 10000);
        launcher.pump(300);
        assertTrue(index.localFragment.isAdded());
        assertEquals(5, index.localFragment.items.size());
        // The preset table is expected to hold 56 × 9 = 504 non-zero entries once the app has
        // started.
        assertEquals(56 * 9, java.util.Arrays.stream(com.ixsatec.App.getInstance().presetTable).flatMapToInt(java.util.Arrays::stream).filter(c -> c != 0).count());
    }

    @Test
    public void servedAnnouncementAndUpdateShowOnIndex() throws Exception {
        server = new UpdateServer(JSON);
        ServerConfig.ipAddress = server.address();
        Launcher launcher = new Launcher();
        home(launcher);
        // The expected order is the permission request, then the announcement, then the update
        // notice.
        assertEquals(List.of("权限请求", "最新公告", "发现新版本"), dialogTitles());
        // websiteHost is expected to come from the host field of the served JSON.
        assertEquals("127.0.0.1", ServerConfig.websiteHost);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新增分区工具", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        launcher.pump(50);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixsatec", market.getDataString());
    }

    @Test
    public void anAnnouncementShowsOnlyOnce() throws Exception {
        server = new UpdateServer(JSON.replace("\"oppo_versioncode\":2", "\"oppo_versioncode\":1"));
        ServerConfig.ipAddress = server.address();
        home(new Launcher());
        assertTrue(dialogTitles().contains("最新公告"));
        ShadowDialog.reset();
        // A second launch with a fresh Launcher must show no titled dialog at all, so both the
        // announcement and the permission request are remembered from the first launch.
        home(new Launcher());
        assertTrue(dialogTitles().isEmpty());
    }

    @Test
    public void withTheServerDownIndexShowsNoServerDialog() throws Exception {
        // Nothing is expected to answer at this address, so the update request fails and only the
        // permission dialog shows, while the five samples still load.
        ServerConfig.ipAddress = "127.0.0.1:9";
        Index index = home(new Launcher());
        assertEquals(List.of("权限请求"), dialogTitles());
        assertEquals(5, index.localFragment.items.size());
    }
}
