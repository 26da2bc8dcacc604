/*
 * Runs the launch screen. onCreate maps the install channel to Index.buildNumber and starts a
 * PaletteThread, which first resets shared static state in initGlobals, then fetches server
 * settings in checkUpdate, then fills App.presetTable with 56 rows of 9 colors. The thread reports
 * to handler with message 66 after the check, and with message 7 once the palette is built and
 * 2000 ms have passed since onCreate, unless skipped is set. Results of the check land in static
 * fields of Index and ServerConfig, not in return values. Returning from Index finishes this
 * activity unless the request code was 42.
 */
package com.ixsatec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.ixsatec.App;
import com.ixsatec.R;
import com.umeng.analytics.MobclickAgent;

import app.config.ServerConfig;
import app.valrivel.ui.EntryPlayHandler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class Entry extends Activity {
    /**
     * Becomes true only when the server response has a "host" key; initGlobals resets it to false
     * on each launch.
     */
    public static boolean hostLoaded;
    /**
     * Refers to the live activity between onCreate and onDestroy, and is null otherwise.
     */
    public static Entry instance;

    public int clickCount = 0;
    public int screenWidth = 1080;
    public int screenHeight = 1920;
    public boolean firstOpen = false;
    /**
     * Receives the what codes 66 and 7 that PaletteThread sends from its background thread.
     */
    public Handler handler = new EntryPlayHandler(this);
    public ImageButton backButton;

    /**
     * Set in onCreate; PaletteThread holds back message 7 until 2000 ms past this time.
     */
    public long startTime;

    /**
     * Set in initGlobals to an integer from 0 to 99, because Math.random() is always below 1.
     */
    public static int randomSeed;

    public static Entry getInstance() {
        return instance;
    }

    /**
     * Blocking GET of the server settings, run on PaletteThread after initGlobals; the order
     * matters because initGlobals resets the same Index fields this method fills. Only a 200
     * response is parsed. Each key group has its own try, so a missing or mistyped key, which
     * makes JSONObject throw, skips only that group.
     */
    public void checkUpdate() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + ServerConfig.ipAddress + "/sketch//");
            conn = (HttpURLConnection) url.openConnection();
            // Five-second limits on connecting and on reading stop the background thread from
            // hanging on an unreachable server.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setUseCaches(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) { // 正常响应
                // 从流中读取响应信息
                InputStream is = conn.getInputStream(); // 获取输入流
                // The whole body is read and decoded as UTF-8 before parsing; malformed JSON
                // throws into the outer catch.
                byte[] b = App.getInstance().readAllBytes(is);
                String result = new String(b, "UTF-8");
                JSONObject jObject = new JSONObject(result);

                String doLoadAnnounce = null;

                try {
                    String host = jObject.getString("host");
                    ServerConfig.websiteHost = host;
                    hostLoaded = true;
                } catch (Throwable e) {
                }
                try {
                    doLoadAnnounce = jObject.getString("announcement");
                    boolean doLoadAnnounceAll = jObject.getBoolean("announcement_all");
                    boolean doLoadAnnouncePerm = jObject.getBoolean("announcement_perm");
                    int announceNumber = jObject.getInt("announcement_number");

                    // Until the olduse marker exists, only an announcement flagged
                    // announcement_all is shown. A directory under zxgg records that announcement
                    // N was shown: for number 3, it is shown when zxgg/3 is missing and that
                    // directory is created, and on later launches it is shown again only if
                    // announcement_perm is true. An empty announcement is never shown.
                    File f = new File(Index.getFilesRoot() + "/olduse");
                    if (!doLoadAnnounce.equals("") && (f.exists() || doLoadAnnounceAll)) {
                        File numberDir = new File(Index.getFilesRoot() + "/zxgg/" + announceNumber);
                        if (!numberDir.exists()) {
                            Index.hasAnnouncement = true;
                            Index.announcement = doLoadAnnounce;
                            numberDir.mkdirs();
                        } else if (doLoadAnnouncePerm) {
                            Index.hasAnnouncement = true;
                            Index.announcement = doLoadAnnounce;
                        }
                    }
                    // The marker is created after the check above, so this launch's decision still
                    // reflects the state that came before it.
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                } catch (Throwable e) {
                }

                // The key read for vc depends on buildNumber, and unlisted channels such as 4 fall
                // back to "code", so that vc equals theEnd. Example: expected 40 with vc 42 sets
                // the message and enables the update dialog, and theEnd 42 also clears
                // needsReload. Because vc is read before either check, a missing channel key skips
                // both.
                try {
                    int versionCode = Index.expectedVersionCode;
                    int theEnd = jObject.getInt("code");
                    String doLoadRemind = jObject.getString("update_description");
                    String param = "code";
                    switch (Index.buildNumber) {
                        case 0:
                            param = "meizu_versioncode";
                            break;
                        case 1:
                            param = "vivo_versioncode";
                            break;
                        case 2:
                            param = "xiaomi_versioncode";
                            break;
                        case 3:
                            param = "huawei_versioncode";
                            break;
                        case 5:
                            param = "tencent_versioncode";
                            break;
                        case 6:
                            param = "anzhi_versioncode";
                            break;
                        case 7:
                            param = "lenovo_versioncode";
                            break;
                        case 10:
                            param = "baidu_versioncode";
                            break;
                        case 11:
                            param = "ali_versioncode";
                            break;
                        case 12:
                            param = "360_versioncode";
                            break;
                        case 18:
                            param = "sougou_versioncode";
                            break;
                        case 21:
                            param = "oppo_versioncode";
                            break;
                        default:
                            break;
                    }
                    int vc = jObject.getInt(param);
                    if (Index.expectedVersionCode < vc) {
                        Index.updateMessage = doLoadRemind;
                        Index.updateDialogDisabled = false;
                    }
                    if (Index.expectedVersionCode < theEnd) {
                        Index.updateMessage = doLoadRemind;
                        Index.needsReload = false;
                    }
                } catch (Throwable e) {
                }

                try {
                    String host = jObject.getString("cdn");
                    ServerConfig.cdnHost = host;
                } catch (Throwable e) {
                }
            }

        } catch (Exception e) {
            // On a failure to connect or read, the connection is dropped and the method returns
            // early.
            if (conn != null) conn.disconnect();
            return;
        }
        // 断开连接
        try {
            conn.disconnect();
        } catch (Exception e) {
        }
    }

    public void background(View view) {
    }

    /**
     * Restores the static state of Index, App, Valrivel, ValrivelResult, ValrivelPlayBack and Set
     * to start-of-launch values. It runs on PaletteThread and must come before checkUpdate, which
     * overwrites some of these fields.
     */
    public void initGlobals() {
        Index.hasAnnouncement = false;
        Index.announcement = "";
        Index.updateDialogDisabled = true;

        Index.needsReload = true;

        screenWidth = App.getInstance().screenWidth;
        screenHeight = App.getInstance().screenHeight;

        try {
            // The stored "version" preference is replaced by the current expectedVersionCode; a
            // failed read or cast is swallowed, which leaves App.debugMode unchanged.
            App.debugMode = (boolean) App.getInstance().preferences.get(this, "rate", false);
            int version = (int) App.getInstance().preferences.get(this, "version", Index.expectedVersionCode);
            App.getInstance().preferences.put(this, "version", Index.expectedVersionCode);
        } catch (Throwable e) {

        }

        // Counts resumed screens: onResume adds one and onPause takes one away.
        App.pendingCount = 0;

        App.getInstance().initialized = true;
        hostLoaded = false;
        randomSeed = (int) (Math.random() * 100);
        Set.visible = false;

        Index.instance = null;

        Index.updateDialogDisabled = true;

        Index.updateMessage = "";
        Index.currentDraftId = 1;
        Valrivel.originalBitmap = null;
        Valrivel.baseBitmap = null;
        Valrivel.previewBitmap = null;
        Valrivel.hasPendingWork = false;
        Valrivel.canSave = false;
        Valrivel.brushSize = 10;
        ValrivelResult.timestamp = 0L;
        Set.visible = false;
        ValrivelPlayBack.cachedBitmap = null;
        ValrivelPlayBack.alive = false;
        ValrivelPlayBack.strokeList = new ArrayList<>();
    }

    /**
     * Request code 1 means onActivityResult will finish this activity when Index returns.
     */
    public void openIndex() {
        Intent intent = new Intent(this, Index.class);
        startActivityForResult(intent, 1);
    }

    public void bindViews() {
        backButton = (ImageButton) findViewById(R.id.backmeasure);
    }

    /**
     * Only request code 42 reopens Index. Any other code, including the 1 used by openIndex,
     * closes this screen, so leaving Index ends the launch flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 42) {
            openIndex();

        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        App.getInstance().addActivity(this);
        instance = this;

        try {
            // When other activities already sit below this one and the intent is the launcher's
            // MAIN action, the activity finishes at once, so tapping the icon returns to the
            // existing task instead of stacking a second entry screen.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Throwable e) {
        }

        startTime = System.currentTimeMillis();

        // Cleared before the thread starts; the thread sets it to true once presetTable is filled.
        paletteReady = false;
        clickCount = 0;

        bindViews();
        // Maps the UMENG_CHANNEL meta-data value to Index.buildNumber, whose numbers must match
        // the switch in checkUpdate. An unknown channel leaves buildNumber unchanged, and any
        // exception here is swallowed.
        try {
            String umengChannel = App.getInstance().getMetaData(this, "UMENG_CHANNEL");

            if (umengChannel.equals("vivo")) {
                Index.buildNumber = 1;
            } else if (umengChannel.equals("xiaomi")) {
                Index.buildNumber = 2;
            } else if (umengChannel.equals("huawei")) {
                Index.buildNumber = 3;
            } else if (umengChannel.equals("yingyonghui")) {
                Index.buildNumber = 4;
            } else if (umengChannel.equals("tencent")) {
                Index.buildNumber = 5;
            } else if (umengChannel.equals("anzhi")) {
                Index.buildNumber = 6;
            } else if (umengChannel.equals("lianxiang")) {
                Index.buildNumber = 7;
            } else if (umengChannel.equals("leshi")) {
                Index.buildNumber = 8;
            } else if (umengChannel.equals("jifeng")) {
                Index.buildNumber = 9;
            } else if (umengChannel.equals("baidu")) {
                Index.buildNumber = 10;
            } else if (umengChannel.equals("ali")) {
                Index.buildNumber = 11;
            } else if (umengChannel.equals("360")) {
                Index.buildNumber = 12;
            } else if (umengChannel.equals("sansung")) {
                Index.buildNumber = 14;
            } else if (umengChannel.equals("mumayi")) {
                Index.buildNumber = 16;
            } else if (umengChannel.equals("jinli")) {
                Index.buildNumber = 17;
            } else if (umengChannel.equals("sougou")) {
                Index.buildNumber = 18;
            } else if (umengChannel.equals("liantong")) {
                Index.buildNumber = 19;
            } else if (umengChannel.equals("oppo")) {
                Index.buildNumber = 21;
            } else if (umengChannel.equals("play")) {
                Index.buildNumber = 22;
            } else if (umengChannel.equals("meizu")) {
                Index.buildNumber = 0;
            } else if (umengChannel.equals("kuadui")) {
                Index.buildNumber = 24;
            }
        } catch (Throwable e) {
        }

        // Network and palette work run off the main thread; their results come back through
        // handler.
        PaletteThread thread = new PaletteThread();
        thread.start();
    }

    @Override
    public void onDestroy() {
        App.getInstance().removeActivity(this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard keeps the counter from dropping below zero, since initGlobals may reset it to
        // 0 while this screen is resumed.
        if (App.pendingCount > 0) {
            App.pendingCount--;
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.pendingCount++;
        MobclickAgent.onResume(this);
    }

    public void start(View v) {
        clickCount++;
    }

    public boolean paletteReady = false;
    /**
     * When true, PaletteThread stops waiting for the 2000 ms minimum and sends message 7 at once.
     */
    public boolean skipped = false;

    class PaletteThread extends Thread {
        public PaletteThread() {
        }

        @Override
        public void run() {
            initGlobals();
            checkUpdate();

            // Message 66 is sent as soon as the update check ends, before the palette is built.
            Message message = new Message();
            message.what = 66;
            handler.sendMessage(message);

            // Every stored value is opaque: subtracting 0x1000000 from an RGB value between 0 and
            // 0xFFFFFF gives alpha 0xFF in two's complement, so 0x00FF00 becomes 0xFF00FF00.
            for (int i = 0; i < 56; i++) {
                int baseR1 = App.getInstance().colorPalette[i][0];
                int baseG1 = App.getInstance().colorPalette[i][1];
                int baseB1 = App.getInstance().colorPalette[i][2];
                for (int colors = 0; colors < 9; colors++) {
                    // Row 34 is a grey ramp from 0 to 250 in integer steps: shade 4 gives 125 and
                    // shade 8 gives 250.
                    if (i == 34) {
                        int greyValue = 250 * colors / 8;
                        App.getInstance().presetTable[i][colors] = greyValue + (greyValue << 8) + (greyValue << 16) - 0x1000000;
                    } else if ((i >= 28) && (i <= 30)) {
                        // 种类2
                        int baseR2 = App.getInstance().brushColors[i - 28][colors][0];
                        // Rows 28 to 30 copy all 9 shades from brushColors, indexed from 0 by i -
                        // 28, instead of deriving them from colorPalette.
                        int baseG2 = App.getInstance().brushColors[i - 28][colors][1];
                        int baseB2 = App.getInstance().brushColors[i - 28][colors][2];
                        App.getInstance().presetTable[i][colors] = baseB2 + (baseG2 << 8) + (baseR2 << 16) - 0x1000000;
                    } else if (colors <= 4) {
                        // Shades 0 to 4 darken the base to (shade + 1) fifths with integer
                        // division: a base red of 200 gives 40 at shade 0, 80 at shade 1 and 200
                        // at shade 4.
                        int newR = baseR1 * (colors + 1) / 5;
                        int newG = baseG1 * (colors + 1) / 5;
                        int newB = baseB1 * (colors + 1) / 5;
                        App.getInstance().presetTable[i][colors] = newB + (newG << 8) + (newR << 16) - 0x1000000;
                    } else if (colors <= 6) {
                        int baseMax = (baseG1 > baseR1) ? baseG1 : baseR1;
                        if (baseB1 > baseMax) {
                            baseMax = baseB1;
                        }
                        // Shades 5 and 6 move the strongest channel halfway, then all the way, to
                        // 255. For a base of (85, 51, 17), 255 / 85 = 3, so shade 5 scales by 2 to
                        // (170, 102, 34) and shade 6 scales by 3 to (255, 153, 51).
                        float scaleFactor = 1.0f * (((255.0f / baseMax) - 1.0f) * (colors - 4));
                        scaleFactor = scaleFactor / 2 + 1.0f;
                        int newR = (int) (baseR1 * scaleFactor);
                        int newG = (int) (baseG1 * scaleFactor);
                        int newB = (int) (baseB1 * scaleFactor);
                        App.getInstance().presetTable[i][colors] = newB + (newG << 8) + (newR << 16) - 0x1000000;
                    } else if (colors <= 8) {
                        // Shades 7 and 8 first scale to full brightness, then move each channel
                        // one or two thirds of the way to 255: (255, 153, 51) becomes (255, 187,
                        // 119) at shade 7 and (255, 221, 187) at shade 8.
                        int baseMax = (baseG1 > baseR1) ? baseG1 : baseR1;
                        if (baseB1 > baseMax) {
                            baseMax = baseB1;
                        }
                        float scaleFactor = 255.0f / baseMax;
                        int newR = (int) (baseR1 * scaleFactor);
                        int newG = (int) (baseG1 * scaleFactor);
                        int newB = (int) (baseB1 * scaleFactor);
                        int summation = colors - 6;
                        newR = newR + summation * (0xFF - newR) / 3;
                        newG = newG + summation * (0xFF - newG) / 3;
                        newB = newB + summation * (0xFF - newB) / 3;
                        App.getInstance().presetTable[i][colors] = newB + (newG << 8) + (newR << 16) - 0x1000000;
                    }
                }
            }

            Entry.this.paletteReady = true;
            // Polls every 50 ms until 2000 ms have passed since onCreate or skipped is set; a
            // palette finished at 600 ms waits about 1400 ms more.
            while (true) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - startTime < 2000) && (!skipped)) {
                    App.getInstance().sleepMillis(50);
                } else {
                    break;
                }
            }
            Message m = new Message();
            m.what = 7;
            handler.sendMessage(m);
        }
    }

}
