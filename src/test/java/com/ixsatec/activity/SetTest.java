package com.ixsatec.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.Launcher;
import com.ixsatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.FeedbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetTest {
    /**
     * JUnit builds a fresh instance for each test method, so every test gets its own Launcher and
     * stack.
     */
    private final Launcher launcher = new Launcher();

    /**
     * App.dimScreen and App.debugMode are static, so they are reset before each test, which then
     * starts with both off whatever an earlier test left.
     */
    private Set open() {
        App.dimScreen = false;
        App.debugMode = false;
        Index index = EntryTest.home(launcher);
        index.set(null);
        return launcher.pumpUntil(Set.class, 3000);
    }

    /**
     * Presses button on the newest dialog, pumps 50 ms and returns the newest dialog again, which
     * is the same dialog when the press opens nothing new.
     */
    private AlertDialog click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        launcher.pump(50);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    private static String market() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void nightModeDimsAndRestoresTheWindow() {
        Set set = open();
        set.night(null);
        // Confirming is expected to show a success dialog, set App.dimScreen and give the window a
        // positive brightness override; the negative choice below clears both.
        assertEquals("设置成功", title(click(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(App.dimScreen);
        assertTrue(set.getWindow().getAttributes().screenBrightness > 0);
        set.night(null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(App.dimScreen);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, set.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void ratingOpensTheMarketAndThanksOnceOnReturn() {
        Set set = open();
        set.rate(null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.ixsatec", market());
        // Coming back from the store is what brings the thanks dialog, the changed label and the
        // stored rate flag, and a second return must show nothing.
        launcher.leaveAndReturn();
        launcher.pump(50);
        assertEquals("评分成功", title((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals("已打好评", ((TextView) set.findViewById(R.id.ratetext)).getText().toString());
        assertTrue(App.getInstance().preferences.getBoolean(set, "rate"));
        ShadowDialog.reset();
        launcher.leaveAndReturn();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theVersionDialogOffersDownloadsOnlyWhenAnUpdateIsKnown() {
        Set set = open();
        set.version(null);
        AlertDialog current = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(current).getMessage().toString().startsWith("当前版本V1.0.0"));
        // With no update known, the dialog shows only the current version and an ok button.
        assertEquals("ok", current.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With these static fields set, the dialog includes updateMessage, its positive button
        // opens the download link and its negative button opens the store.
        Index.updateDialogDisabled = false;
        Index.updateMessage = "新版本V1.1";
        set.version(null);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("新版本V1.1"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.sketch-download.example/sketch.apk", shadowOf(set).getNextStartedActivity().getDataString());
        set.version(null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.ixsatec", market());
    }

    @Test
    public void theSisterAppIsOfferedFromTheMarketOrTheBrowser() {
        Set set = open();
        set.version2(null);
        // The first press leads to a choice list, where item 0 searches the store; item 1 of
        // showDownloadDialog opens the browser link.
        AlertDialog choice = click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(choice).clickOnItem(0);
        launcher.pump(50);
        assertEquals("market://search?q=tuse", market());
        set.showDownloadDialog();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        launcher.pump(50);
        assertEquals("http://www.apps.example/tuse.apk", shadowOf(set).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherSettingsShowTheCopyrightAndPrivacyTexts() {
        Set set = open();
        set.banquan(null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        launcher.pump(50);
        assertEquals("版权声明", title((AlertDialog) ShadowDialog.getLatestDialog()));
        set.banquan(null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        launcher.pump(50);
        assertEquals("隐私政策", title((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    /**
     * Opens the feedback dialog, puts text into its EditText and presses send.
     */
    private void sendFeedback(Set set, String text) {
        set.suggest(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackServer server = new FeedbackServer();
        try {
            Set set = open();
            // An empty message is expected never to reach the server.
            sendFeedback(set, "");
            launcher.pump(300);
            assertTrue(server.messages.isEmpty());
            sendFeedback(set, "希望增加图层");
            // The success toast may come only after the server answers, so it is polled for up to
            // 5 s with pumping between checks.
            long end = System.currentTimeMillis() + 5000;
            while (!ShadowToast.showedToast("发送成功！") && System.currentTimeMillis() < end) {
                launcher.pump(100);
            }
            assertTrue(ShadowToast.showedToast("发送成功！"));
            // The server is expected to receive the text behind the 用户: prefix.
            assertEquals(List.of("用户: 希望增加图层"), server.messages);
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedbackWithNoServerFails() {
        // No FeedbackServer runs in this test, so the send is expected to fail within the 6 s
        // pump.
        Set set = open();
        sendFeedback(set, "希望增加图层");
        launcher.pump(6000);
        assertTrue(ShadowToast.showedToast("发送失败！"));
    }

    @Test
    public void backReturnsToIndex() {
        Set set = open();
        // Back is expected to finish Set, after which Launcher resumes Index on top.
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(launcher.pump(100) instanceof Index);
    }
}
