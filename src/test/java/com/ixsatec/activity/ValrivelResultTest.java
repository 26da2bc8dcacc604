/*
 * Drives the editor through a short drawing session and its submit dialog to reach ValrivelResult,
 * then checks the signature prompt, the rendered card, saving, navigation and the stroke replay in
 * ValrivelPlayBack. Every test borrows a ValrivelTest for its open, touch and click helpers and
 * shares its Launcher, so the editor, result and replay screens all run on one pumped looper. The
 * drawing reaches the later screens through static bitmaps on Valrivel, which the replay
 * assertions compare against. Right after submit the signature prompt is the latest dialog, so
 * sign must be the first step before the card is read.
 */
package com.ixsatec.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatec.Launcher;
import com.ixsatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result card after submit, and the replay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValrivelResultTest {
    /**
     * The launcher below is read from this instance, which works because field initialisers run in
     * order.
     */
    private final ValrivelTest editor = new ValrivelTest();
    private final Launcher launcher = editor.launcher;

    /** Draws one stroke of pen, colour, tap curve and eraser on draft 1, then submits. */
    private ValrivelResult submit() {
        Valrivel v = editor.open("1");
        // Each tool call is followed by its own strokes, so the action list ends up holding
        // several different recorded modes.
        v.tumomode(null);
        editor.touch(v, 100, 200, 200, 200, 300, 200);
        v.xiangpica(null);
        editor.touch(v, 200, 150, 200, 200, 200, 250);
        // The curve tool takes three single taps rather than a drag, and wcxt then finishes the
        // curve as the tools test expects.
        editor.click(v, R.id.gx_miaodian);
        editor.touch(v, 100, 400);
        editor.touch(v, 200, 420);
        editor.touch(v, 300, 400);
        v.wcxt(null);
        v.ssc(null);
        v.tumomode(null);
        editor.touch(v, 100, 300, 200, 300, 300, 300);
        v.showSubmitDialog();
        // The submit dialog is the latest one here; its positive button starts the result screen,
        // which pumpUntil waits up to 3000 ms for.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return launcher.pumpUntil(ValrivelResult.class, 3000);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Expects the latest dialog to be the signature prompt whose view is an EditText; the 600 ms
     * pump lets the name be stored and the card redrawn before callers read them.
     */
    private void sign(String name) {
        ((EditText) shadowOf(latest()).getView()).setText(name);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.pump(600);
    }

    /**
     * Needs resultImage to hold a BitmapDrawable; a fresh bitmap after re-signing is what
     * changingTheSignatureRedrawsTheCard detects.
     */
    private static Bitmap card(ValrivelResult r) {
        return ((BitmapDrawable) r.resultImage.getDrawable()).getBitmap();
    }

    @Test
    public void theCardAsksForASignatureThenShowsTheGuideOnce() throws Exception {
        ValrivelResult r = submit();
        assertEquals("请输入您的签名", shadowOf(latest()).getTitle().toString());
        // Counting the decor view's children before signing shows that the guide overlay appears
        // as exactly one extra child once the name is entered.
        int children = ((ViewGroup) r.getWindow().getDecorView()).getChildCount();
        sign("小明");
        // The name is stored as UTF-8 under the files root, so the Chinese text must round-trip
        // byte for byte.
        assertEquals("小明", new String(Files.readAllBytes(new File(Index.getFilesRoot() + "//name/name.txt").toPath()), "UTF-8"));
        assertEquals(children + 1, ((ViewGroup) r.getWindow().getDecorView()).getChildCount());
        Bitmap c = card(r);
        // ks is a margin of width/42: for a 420-pixel card it is 10, so the scan covers x 11 to
        // 408 and the last 42 rows.
        int tW = c.getWidth(), ks = tW / 42, bg = r.getColor(R.color.colorBg), background = 0, text = 0;
        // The footer's white texts lie in the card's last tenth, on the card's background.
        for (int y = c.getHeight() - tW / 10; y < c.getHeight(); y++) {
            for (int x = ks + 1; x < tW - ks - 1; x++) {
                int px = c.getPixel(x, y);
                background += px == bg ? 1 : 0;
                // A pixel counts as text when its red+green+blue sum differs from the background's
                // by more than 384, about half of the 765 range, so only strongly contrasting
                // pixels qualify.
                text += Math.abs(Color.red(px) + Color.green(px) + Color.blue(px) - Color.red(bg) - Color.green(bg) - Color.blue(bg)) > 384 ? 1 : 0;
            }
        }
        // Both counts must be positive: the footer shows plain background and contrasting text
        // side by side.
        assertTrue(background > 0 && text > 0);
        // Writes the card out for inspection; it asserts nothing.
        Launcher.screenshot(r, new File("target/screens/5-result.png"));
    }

    @Test
    public void changingTheSignatureRedrawsTheCard() {
        ValrivelResult r = submit();
        sign("小明");
        Bitmap before = card(r);
        // changeqianming opens the signature prompt again, so sign can fill it with a second name.
        r.changeqianming(null);
        sign("小红");
        assertEquals("小红", r.signature);
        // Bitmap does not override equals, so this passes when the drawable now holds a different
        // bitmap object.
        assertNotEquals(before, card(r));
    }

    @Test
    public void saveWritesTheDrawingOnWhiteToTheGallery() {
        ValrivelResult r = submit();
        sign("小明");
        r.save(null);
        // Exactly one file is expected, so nothing else in this test may write to the Pictures
        // directory.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap b = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // (5, 5) lies outside every stroke and shows the white ground, while (150, 200) lies on
        // the first pen stroke and must be fully opaque.
        assertEquals(0xFFFFFFFF, b.getPixel(5, 5));
        assertEquals(0xFF, android.graphics.Color.alpha(b.getPixel(150, 200)));
    }

    @Test
    public void homeClosesTheResultAndTheEditor() {
        ValrivelResult r = submit();
        sign("小明");
        r.home(null);
        // The object pump returns must be an Index, which means both the result screen and the
        // editor have gone.
        assertTrue(launcher.pump(500) instanceof Index);
    }

    @Test
    public void withoutTheDrawingInMemoryTheCardSaysSoAndCloses() {
        // Only the home screen is opened, so the result screen starts without the editor having
        // run.
        EntryTest.home(launcher);
        Valrivel.baseBitmap = null; // as after the system reclaimed the memory
        ValrivelResult r = launcher.start(ValrivelResult.class);
        assertTrue(ShadowToast.showedToast("手机内存不足，退出页面"));
        // 2500 ms covers the delay between the toast and the screen finishing itself.
        launcher.pump(2500);
        assertTrue(r.isFinishing());
    }

    @Test
    public void backReturnsToTheEditor() {
        ValrivelResult r = submit();
        sign("小明");
        r.back(null);
        assertTrue(launcher.pump(300) instanceof Valrivel);
    }

    @Test
    public void theReplayDrawsWhatTheEditorDrewStrokeByStroke() {
        ValrivelResult r = submit();
        sign("小明");
        // After the replay its mapBitmap must match the editor's baseBitmap and its baseBitmap the
        // editor's backupBitmap, so both are captured first.
        Bitmap line = Valrivel.baseBitmap, colour = Valrivel.backupBitmap;
        r.lastPlaybackClick = 0;
        r.huifang(null);
        ValrivelPlayBack p = launcher.pumpUntil(ValrivelPlayBack.class, 3000);
        int total = ValrivelPlayBack.strokeList.size();
        assertEquals("回放(共" + total + "笔)", ((TextView) p.findViewById(R.id.title)).getText().toString());
        // Each kuaijin raises speedLevel one step; the loop stops on the fastest label or after
        // seven presses, and level 7 is expected either way.
        for (int i = 0; i < 7 && !"最快速".equals(p.speedText.getText().toString()); i++) {
            p.kuaijin(null);
        }
        assertEquals(7, p.speedLevel);
        p.bofang(null);
        // While playing, houyi does not step and only shows a toast asking to pause first.
        p.houyi(null);
        assertTrue(ShadowToast.showedToast("请先暂停才能后移~~"));
        long end = System.currentTimeMillis() + 10000;
        // Pumps in 100 ms slices until playing clears, capped at 10 s of wall time so a stalled
        // replay fails the checks below instead of hanging.
        while (p.playing && System.currentTimeMillis() < end) {
            launcher.pump(100);
        }
        assertEquals("作品回放:第" + total + "笔(共" + total + "笔)", ((TextView) p.findViewById(R.id.title)).getText().toString());
        assertTrue(ShadowToast.showedToast("回放完毕"));
        // The points sample the pen stroke, the eraser crossing, the tapped curve, the colour
        // stroke and an untouched corner.
        for (int[] at : new int[][]{{150, 200}, {200, 200}, {200, 412}, {150, 300}, {20, 20}}) {
            assertEquals("line at " + at[0] + "," + at[1], line.getPixel(at[0], at[1]), p.mapBitmap.getPixel(at[0], at[1]));
            assertEquals("colour at " + at[0] + "," + at[1], colour.getPixel(at[0], at[1]), p.baseBitmap.getPixel(at[0], at[1]));
        }
    }

    @Test
    public void theReplayStepsWhilePausedAndSwitchesItsBackground() {
        ValrivelResult r = submit();
        sign("小明");
        r.huifang(null);
        ValrivelPlayBack p = launcher.pumpUntil(ValrivelPlayBack.class, 3000);
        float[] before = new float[9], after = new float[9];
        p.mapImage.getImageMatrix().getValues(before);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100, 100}, {MotionEvent.ACTION_MOVE, 150, 180}, {MotionEvent.ACTION_UP, 150, 180}}) {
            // A one-finger drag from (100, 100) to (150, 180) must pan mapImage by (50, 80), as
            // the matrix translations below check.
            p.sketchImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        }
        p.mapImage.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 80, after[Matrix.MTRANS_Y], 0.01f);
        p.kuaijin(null);
        // A single kuaijin from the start gives level 1, the slowest step the replay is checked
        // at.
        assertEquals(1, p.speedLevel);
        p.bofang(null);
        while (p.replayIndex == 0) launcher.pump(10);
        p.bofang(null);
        p.houyi(null); // the paused thread is still waiting out its one-second step
        assertTrue(ShadowToast.showedToast("请先暂停才能后移~~"));
        while (p.playThreadRunning) launcher.pump(50);
        p.houyi(null);
        assertEquals("作品回放:第2笔(共" + ValrivelPlayBack.strokeList.size() + "笔)", ((TextView) p.findViewById(R.id.title)).getText().toString());
        p.zuotuban(null);
        // zuotuban puts something other than cachedBitmap into mapImage, and ditu puts
        // cachedBitmap back.
        assertNotEquals(ValrivelPlayBack.cachedBitmap, ((BitmapDrawable) p.mapImage.getDrawable()).getBitmap());
        p.ditu(null);
        assertEquals(ValrivelPlayBack.cachedBitmap, ((BitmapDrawable) p.mapImage.getDrawable()).getBitmap());
        p.back(null);
        // Leaving the replay must land back on the result screen.
        assertTrue(launcher.pump(300) instanceof ValrivelResult);
    }
}
