/*
 * Application singleton that holds what the activities share. onCreate runs first and sets the
 * instance, the preference store and the rated flag; the restart helpers check the initialized
 * flag and Index.instance, relaunch Entry in a cleared task and finish every activity registered
 * through addActivity. Screen size, brightness mode and palette tables are plain fields that
 * activities read and write. The other methods are helpers: toasts kept up by repeating Timer
 * tasks, one-button dialogs, files and serialized stroke batches under Index.getFilesRoot(),
 * bitmap decoding, scaling, blurring and masking, UCrop cropping, store links and the opening of
 * the feedback-server protocol.
 */
package com.ixsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixsatec.activity.Entry;
import com.ixsatec.activity.Index;
import com.ixsatec.activity.ValrivelPlayBack;
import com.yalantis.ucrop.UCrop;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.misc.AppDialogCancelListener;
import app.misc.AppDialogDismissListener;
import app.misc.AppDialogListener;
import app.misc.AppDialogNoopListener;
import app.misc.ToastCancelTask;
import app.misc.ToastDismissTask;
import app.misc.ToastDisplayTask;
import app.misc.ToastFlashTask;
import app.misc.ToastShowTask;
import app.misc.ToastStopTask;
import app.util.CrashHandler;
import model.BrushSettings;
import util.PrefsHelper;

public class App extends Application {

    /** Activities in the foreground: each onResume adds one and each onPause takes one away. */
    public static int pendingCount = 0;
    /** The user has rated the app (pref "rate"), as Entry loads it for Set. */
    public static boolean debugMode = false;
    /** The same "rate" flag as Index keeps it. */
    public static boolean rated = false;
    /** Night mode. */
    public static boolean dimScreen = false;

    /**
     * Set in onCreate, which Android runs before any activity of the process is created, so
     * activity code gets this object from getInstance.
     */
    private static App instance;

    /** 1917 means the screen has not been measured yet. */
    public int screenWidth = 1080;
    public int screenHeight = 1917;
    public int baseWidth;
    public int baseHeight;
    public boolean smallScreen;
    public boolean firstLaunch;
    /** Entry.initGlobals sets it; without it the static state was lost and the app restarts. */
    public boolean initialized;
    /**
     * Created in onCreate; get returns an Object, so each read casts it and a wrong type throws
     * ClassCastException.
     */
    public PrefsHelper preferences;

    /** Base colours of the 56 palette rows, RGB 0-255. Rows 28-30 and 34 are not read. */
    public int[][] colorPalette = {
            {255, 0, 0}, {255, 64, 0}, {255, 128, 0}, {255, 191, 0}, {255, 255, 0}, {191, 255, 0}, {128, 255, 0},
            {64, 255, 0}, {0, 255, 0}, {0, 255, 64}, {0, 255, 128}, {0, 255, 191}, {0, 255, 255}, {0, 191, 255},
            {0, 128, 255}, {0, 64, 255}, {0, 0, 255}, {64, 0, 255}, {128, 0, 255}, {191, 0, 255}, {255, 0, 255},
            {255, 0, 191}, {255, 0, 128}, {255, 0, 64}, {230, 120, 120}, {230, 175, 120}, {230, 230, 120}, {175, 230, 120},
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {120, 230, 175}, {120, 230, 230}, {120, 175, 230}, {0, 0, 0},
            {120, 120, 230}, {175, 120, 230}, {230, 120, 230}, {230, 120, 175}, {160, 82, 45}, {205, 133, 63}, {222, 184, 135},
            {255, 228, 196}, {250, 210, 190}, {240, 190, 170}, {210, 150, 130}, {128, 0, 0}, {128, 64, 0}, {128, 128, 0},
            {0, 128, 0}, {0, 128, 128}, {0, 0, 128}, {75, 0, 130}, {128, 0, 128}, {112, 128, 144}, {47, 79, 79}};
    /** The nine shades of palette rows 28-30 (skin, hair and sky), RGB 0-255. */
    public int[][][] brushColors = {
            {{60, 40, 30}, {100, 65, 50}, {140, 95, 75}, {180, 130, 105}, {210, 160, 135}, {230, 185, 160}, {245, 205, 180}, {250, 222, 200}, {255, 238, 225}},
            {{20, 15, 10}, {50, 35, 25}, {80, 55, 35}, {110, 75, 45}, {140, 100, 60}, {170, 130, 80}, {200, 160, 100}, {225, 195, 135}, {245, 225, 175}},
            {{10, 30, 70}, {20, 55, 110}, {35, 80, 150}, {55, 110, 185}, {80, 140, 210}, {110, 165, 225}, {145, 190, 235}, {180, 215, 245}, {215, 235, 252}}};
    /** Nine shades of each palette row, filled by Entry. */
    public int[][] presetTable = new int[56][9];

    /**
     * Registered activities; restart and exitApp loop over a copy, so a removeActivity call made
     * while an activity finishes cannot disturb the loop. Adding one activity twice stores two
     * entries.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Toast shortToast;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new PrefsHelper(this, "ixsatec");
        // The cast unboxes the result, so the value stored under "rate" must be a Boolean; false
        // is passed as its default.
        rated = (boolean) preferences.get(this, "rate", false);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    /** Starts over from the splash when the process lost the state that Entry sets up. */
    public static void restartIfNeeded() {
        if (!getInstance().initialized) {
            getInstance().restart();
        }
    }

    /** The playback screen also needs the home screen behind it. */
    public static void restartIfMainInactive() {
        if (!getInstance().initialized || Index.instance == null) {
            getInstance().restart();
        }
    }

    /**
     * Entry starts first. NEW_TASK is needed to start an activity from the Application context,
     * and CLEAR_TASK, which works only with it, removes the old task's activities so Entry becomes
     * the root.
     */
    private void restart() {
        Intent intent = new Intent(this, Entry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    public void addActivity(Activity a) {
        activities.add(a);
    }

    public void removeActivity(Activity a) {
        activities.remove(a);
    }

    public void exitApp() {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        Process.killProcess(Process.myPid());
    }

    public void updateScreenSize(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Uses the application's resources when c is null. Adding 0.5 before the cast rounds positive
     * values: 10 dp at density 2.625 is 26.25, plus 0.5 gives 26.75, cast to 26.
     */
    public int dpToPx(Context c, float dp) {
        Context context = c != null ? c : this;
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * With dimScreen set the window is held at 10% brightness, otherwise the system setting
     * applies; each window keeps its own value, so call this per activity after a change.
     */
    public void setScreenBrightness(Activity a) {
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        lp.screenBrightness = dimScreen ? 0.1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        a.getWindow().setAttributes(lp);
    }

    public void sleepMillis(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // Toasts

    public void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastIf(Context c, boolean cond, String msg) {
        if (cond) {
            showToast(c, msg);
        }
    }

    /** Playback captions: each one replaces the one before. */
    public void showShortToast(Context c, String msg, int ms) {
        if (shortToast != null) {
            shortToast.cancel();
        }
        shortToast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
        Timer timer = new Timer();
        // The show task runs at once and then every 3000 ms; the one-shot task runs after ms and
        // is handed this timer. For ms = 7000 the show task runs at 0, 3000 and 6000 ms, the
        // one-shot task at 7000. Each call starts two Timer threads.
        timer.schedule(new ToastShowTask(this, shortToast), 0, 3000);
        new Timer().schedule(new ToastCancelTask(this, shortToast, timer), ms);
    }

    public void showLongToast(Context c, String msg, int ms) {
        Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
        Timer timer = new Timer();
        timer.schedule(new ToastDisplayTask(this, toast), 0, 3000);
        new Timer().schedule(new ToastDismissTask(this, toast, timer), ms);
    }

    public void showTimedToast(Context c, String msg, int ms) {
        Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
        Timer timer = new Timer();
        timer.schedule(new ToastFlashTask(this, toast), 0, 3000);
        new Timer().schedule(new ToastStopTask(this, toast, timer), ms);
    }

    // Dialogs

    public void showDialog(Activity a, String msg) {
        // Each dialog helper builds a one-button dialog with the small logo, differing only in
        // title, guard flag and listener class; the shown dialog is not kept.
        new AlertDialog.Builder(a).setIcon(R.drawable.logosmall).setMessage(msg)
                .setPositiveButton("确定", new AppDialogListener(this)).show();
    }

    public void showAlert(Activity a, String title, String msg) {
        new AlertDialog.Builder(a).setIcon(R.drawable.logosmall).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new AppDialogCancelListener(this)).show();
    }

    public void showAlertIf(Activity a, boolean cond, String msg) {
        if (cond) {
            new AlertDialog.Builder(a).setIcon(R.drawable.logosmall).setMessage(msg)
                    .setPositiveButton("确定", new AppDialogDismissListener(this)).show();
        }
    }

    public void showTitledAlertIf(Activity a, boolean cond, String title, String msg) {
        if (cond) {
            new AlertDialog.Builder(a).setIcon(R.drawable.logosmall).setTitle(title).setMessage(msg)
                    .setPositiveButton("确定", new AppDialogNoopListener(this)).show();
        }
    }

    /** The callers have already dismissed the old dialog. */
    public ZLoadingDialog createLoadingDialog(Context c, ZLoadingDialog old, String hint) {
        // A new dialog is built and shown with the hint on every call; only the returned one can
        // be dismissed by the caller later.
        ZLoadingDialog dialog = new ZLoadingDialog(c).setHintText(hint);
        dialog.show();
        return dialog;
    }

    // Files, relative to Index.getFilesRoot()

    /** Lossless PNG without an extension. */
    public void saveBitmapPng(Bitmap bm, String relDir, String name) throws IOException {
        // relDir is appended to the root as a plain string, so one of the two must supply the
        // separator; if no directory results, the stream below throws IOException.
        File dir = new File(Index.getFilesRoot() + relDir);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void deleteRecursive(File f) {
        // Children go first because File.delete removes a directory only once it is empty.
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        f.delete();
    }

    public void copyFile(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            out.write(readAllBytes(in));
        }
    }

    public int countFiles(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    public byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read blocks for at least one byte when the buffer is not empty, so this ends at end of
        // stream, on -1; closing is stays with the caller.
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Counters are kept as the name of a directory's only entry: -1 when there is none. */
    public int readFirstNumber(File dir) {
        // Returns the first name that parses as an int ("007" gives 7), skipping names like "12a";
        // File.list has no fixed order, so among several numeric names any may win.
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                try {
                    return Integer.parseInt(name);
                } catch (NumberFormatException e) {
                }
            }
        }
        return -1;
    }

    /** Each call appends one serialized batch. */
    public void saveRecords(Context c, String path, boolean append, ArrayList<BrushSettings> list) throws IOException {
        // Each ObjectOutputStream writes its own header, so the file becomes a run of
        // header-and-list pairs that loadRecords reads with one new ObjectInputStream each; append
        // false truncates first.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path, append))) {
            out.writeObject(list);
        }
    }

    /**
     * Reads every batch of dir/c.txt into a new ValrivelPlayBack.strokeList, keeping what it read
     * when the file is cut short. The one caller passes no list and false.
     */
    @SuppressWarnings("unchecked")
    public void loadRecords(Context c, ArrayList<BrushSettings> list, String dir, boolean append) {
        ArrayList<BrushSettings> into = new ArrayList<>();
        // dir is joined to the file name as a plain string, so it must end with a separator.
        try (FileInputStream in = new FileInputStream(dir + "c.txt")) {
            while (true) {
                // Each new ObjectInputStream consumes the next batch's header before reading its
                // list. The loop has no normal exit; EOFException after the last batch is the
                // expected way out.
                into.addAll((ArrayList<BrushSettings>) new ObjectInputStream(in).readObject());
            }
        } catch (EOFException e) {
        } catch (Exception e) {
            // Other failures, such as a missing file or a corrupt batch, are printed, and any
            // batches read before them still go to strokeList.
            e.printStackTrace();
        }
        ValrivelPlayBack.strokeList = into;
    }

    // Bitmaps

    public Bitmap decodeScaledBitmap(File f, int reqW, int reqH) {
        // The bounds-only pass fills outWidth and outHeight; the second decodes with a sample
        // chosen from them. A 4000x3000 file with reqW 1000 and reqH 750 gets sample 4 (4000/8 no
        // longer covers 1000) and decodes at 1000x750.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), opts);
        opts.inSampleSize = sampleSize(opts, reqW, reqH, true);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getPath(), opts);
    }

    /** A mutable ARGB_8888 bitmap no larger than maxW x maxH. */
    public Bitmap decodeUri(Uri u, int maxW, int maxH) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(u)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            // This sample can leave the decode up to twice the limit; the exact fit comes below.
            // 4000x3000 into 1000x1000 gives sample 2, decodes 2000x1500, then f = min(0.5, 0.667)
            // = 0.5 scales it to 1000x750.
            opts.inSampleSize = sampleSize(opts, maxW, maxH, false);
            opts.inJustDecodeBounds = false;
            opts.inMutable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm;
            try (InputStream in = getContentResolver().openInputStream(u)) {
                bm = BitmapFactory.decodeStream(in, null, opts);
            }
            if (bm.getWidth() > maxW || bm.getHeight() > maxH) {
                double f = Math.min((double) maxW / bm.getWidth(), (double) maxH / bm.getHeight());
                bm = scaleBitmap(bm, Math.floor(bm.getWidth() * f), Math.floor(bm.getHeight() * f));
            }
            return bm;
        } catch (IOException e) {
            return null;
        }
    }

    /** Power of two: the largest that keeps at least w x h (atLeast), or the smallest that fits in w x h. */
    private int sampleSize(BitmapFactory.Options opts, int w, int h, boolean atLeast) {
        int s = 1;
        if (atLeast) {
            while (opts.outWidth / (s * 2) >= w && opts.outHeight / (s * 2) >= h) s *= 2;
        } else {
            while (opts.outWidth / s > w * 2 || opts.outHeight / s > h * 2) s *= 2;
        }
        return s;
    }

    /** Keeps the aspect ratio and scales to an area of w * h pixels. */
    public Bitmap scaleToArea(Bitmap b, int w, int h) {
        // The area ratio's square root scales both sides: 400x300 with w = h = 100 gets f ≈ 0.2887
        // and becomes 115x86. The floor of 1 avoids a zero size, which createBitmap rejects.
        double f = Math.sqrt((double) w * h / ((double) b.getWidth() * b.getHeight()));
        return scaleBitmap(b, Math.max(1, (int) (b.getWidth() * f)), Math.max(1, (int) (b.getHeight() * f)));
    }

    /** Exactly w x h, mutable ARGB_8888. */
    public Bitmap scaleBitmap(Bitmap b, double w, double h) {
        // The int casts truncate, and a size that truncates to 0 makes createBitmap throw. A null
        // source rectangle stretches all of b over the target, so the aspect ratio changes when
        // w:h differs from b's.
        Bitmap out = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(b, null, new Rect(0, 0, (int) w, (int) h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** CPU box blur, three passes each way (close to a Gaussian). */
    public Bitmap blurBitmap(Bitmap b, int radius, boolean canReuseInBitmap) {
        // With canReuseInBitmap true, b itself is overwritten and must be mutable, since setPixels
        // throws on an immutable bitmap; otherwise b is left as it was.
        Bitmap out = canReuseInBitmap ? b : b.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(px, w, h, radius, 1, w);
            boxBlur(px, h, w, radius, w, 1);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs each of `lines` lines of `len` pixels, `step` apart within a line and `lineStep` between lines. */
    private static void boxBlur(int[] px, int len, int lines, int r, int step, int lineStep) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) line[i] = px[l * lineStep + i * step];
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, bl = 0, n = 0;
                // Clamped at both ends, so n shrinks near the edges: with r = 2, pixel 0 averages
                // pixels 0 to 2 (n = 3), an inner pixel averages 5. A negative r leaves n at 0 and
                // the division throws.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    bl += c & 0xFF;
                }
                px[l * lineStep + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | bl / n;
            }
        }
    }

    /** Keeps a centred circle of radius r; the rest becomes transparent. */
    public Bitmap toCircleBitmap(Bitmap b, int r) {
        Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle goes first because SRC_IN then keeps b's pixels only where the circle already
        // has alpha; a radius beyond half the shorter side is cut at the bitmap border.
        canvas.drawCircle(b.getWidth() / 2f, b.getHeight() / 2f, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, 0, 0, paint);
        return out;
    }

    /** One line of text on a transparent background; background is its colour (0 for none). */
    public Bitmap textToBitmap(String text, int color, int background) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(96);
        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The width is the measured advance rounded up, at least 1 so empty text still gives a
        // valid bitmap; the height is descent minus the negative ascent, and drawing at y =
        // -ascent leaves that ascent above the baseline.
        Bitmap out = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                (int) Math.ceil(fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(background);
        canvas.drawText(text, 0, -fm.ascent, paint);
        return out;
    }

    /** Saves synchronously, because callers recycle the bitmap right after. */
    public void saveImageToGallery(Context c, Bitmap bm, boolean flag) {
        try {
            // Saves into the shared Pictures directory under a millisecond-time name and asks the
            // media scanner to index it; any exception gives the second toast instead.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, "ixsatec_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaScannerConnection.scanFile(c, new String[]{file.getPath()}, null, null);
            showToast(c, "已保存到相册");
        } catch (Exception e) {
            showToast(c, "保存失败");
        }
    }

    // Crop

    public void startCrop(Uri src, int w, int h, Activity a, int requestCode) {
        // The result goes to a new cache file named by the current time; UCrop returns it to a's
        // onActivityResult with requestCode and caps the output at w by h pixels.
        Uri dst = Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis()));
        UCrop.of(src, dst).withMaxResultSize(w, h).start(a, requestCode);
    }

    public void showCropError(Throwable t, Activity a) {
        showToast(a, "裁剪失败:" + t);
    }

    // Market, server, misc

    public void rateApp() {
        openMarket("market://details?id=" + getPackageName());
    }

    /** The sister app, found by the name of the apk that Set's browser download fetches. */
    public void rateOtherApp() {
        openMarket("market://search?q=tuse");
    }

    private void openMarket(String uri) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start from the Application context; when no app
        // handles the market URI, the exception is caught and nothing happens.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
        }
    }

    /** Opens every exchange with the feedback server: who is asking, and for what. */
    public void sendHandshake(Socket s, DataInputStream in, DataOutputStream out, int requestType) throws IOException {
        // Fixed order: the package name as modified UTF-8 behind a two-byte length, then version
        // code and request type as big-endian ints; if out is buffered the caller must flush it.
        out.writeUTF(getPackageName());
        out.writeInt(Index.expectedVersionCode);
        out.writeInt(requestType);
    }

    public String getMetaData(Context c, String key) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is needed or metaData stays null. If the manifest declares no meta-data at
        // all, metaData is null and this throws NullPointerException; a missing key or a
        // non-string value gives null.
        return c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
    }
}
