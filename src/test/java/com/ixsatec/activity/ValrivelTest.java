/*
 * Exercises the Valrivel drawing editor under Robolectric by opening a sample draft from the home
 * screen and sending synthetic touches given in image pixels. open, touch and click are also used
 * by the result, tools and colour picker tests, which create a ValrivelTest to share its Launcher.
 * Canvas state is read from static bitmaps and the static actionList on Valrivel, so each
 * assertion sees what the latest touch sequence left there. Every UI step is followed by a
 * Launcher pump so posted work runs before the next step.
 */
package com.ixsatec.activity;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixsatec.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.pallette.ColorPickerDialogFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import model.BrushSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValrivelTest {
    /**
     * Public so the other test classes can drive the same looper through this instance.
     */
    public final Launcher launcher = new Launcher();

    private Valrivel open() {
        return open("1");
    }

    /** Opens the editor on a sample draft from the home screen, with its guide already seen. */
    public Valrivel open(String id) {
        Index index = EntryTest.home(launcher);
        // Committed synchronously before the card is clicked, so the editor finds the guide
        // already marked as seen when it starts.
        index.getSharedPreferences("NewbieGuide", 0).edit().putInt("valrivel", 1).commit();
        int position = 0;
        while (!id.equals(index.localFragment.items.get(position).getFolderId())) position++;
        IndexTest.card(index, position).findViewById(com.ixsatec.R.id.rv_img).performClick();
        // Waits up to 5 s for the editor, then pumps a further 300 ms before handing it back.
        Valrivel editor = launcher.pumpUntil(Valrivel.class, 5000);
        launcher.pump(300);
        return editor;
    }

    /** Touches the canvas along image pixels (x, y), pumping between events. */
    void touch(Valrivel v, int... xy) {
        // Every event of one gesture shares this down time, as MotionEvent expects.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is the down point and the rest are moves; a single pair gives a tap
            // whose down and up share one point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(v, down, action, xy[i], xy[i + 1]);
        }
        // The up repeats the last pair, so an empty xy throws here.
        send(v, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        launcher.pump(100);
    }

    private void send(Valrivel v, long down, int action, int x, int y) {
        // Maps an image pixel to view coordinates by scaling with density and maxAlpha, which the
        // pinch test shows grows with zoom, then adding the pan offset: with density 1, maxAlpha 2
        // and offsetX 40, x 100 becomes 240.
        float vx = x * v.density * v.maxAlpha + v.offsetX, vy = y * v.density * v.maxAlpha + v.offsetY;
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, vx, vy, 0);
        v.canvasView.dispatchTouchEvent(e);
        // The event is recycled once dispatched, since nothing keeps it.
        e.recycle();
        launcher.pump(20);
    }

    @Test
    public void freehandDrawsOnTheLineLayer() throws Exception {
        Valrivel v = open();
        v.tumomode(null);
        touch(v, 100, 100, 150, 150, 200, 200, 250, 250, 300, 300);
        // The last recorded action must carry mode 5.
        assertEquals(5, Valrivel.actionList.get(Valrivel.actionList.size() - 1).mode);
        // A non-zero pixel means the line layer got ink where the stroke crossed (200, 200).
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
        Launcher.screenshot(v, new File("target/screens/4-drawn.png"));
    }

    /** Clicks a view that ButterKnife binds; it takes clicks again once the looper has run. */
    void click(Valrivel v, int id) {
        v.findViewById(id).performClick();
        launcher.pump(50);
    }

    /**
     * Throws when actionList is empty, so call it only after at least one recorded action.
     */
    static int lastMode() {
        return Valrivel.actionList.get(Valrivel.actionList.size() - 1).mode;
    }

    @Test
    public void freehandOnTheColourLayerLeavesTheLineLayerAlone() {
        Valrivel v = open();
        // With ssc first, the stroke lands on backupBitmap while baseBitmap stays transparent at
        // the same point.
        v.ssc(null);
        v.tumomode(null);
        touch(v, 100, 300, 200, 300, 300, 300);
        assertEquals(7, lastMode());
        assertNotEquals(0, Valrivel.backupBitmap.getPixel(200, 300));
        assertEquals(0, Valrivel.baseBitmap.getPixel(200, 300));
    }

    @Test
    public void tapsDrawASmoothCurveThatTheScissorsFinish() {
        Valrivel v = open();
        click(v, R.id.gx_miaodian);
        touch(v, 100, 400);
        touch(v, 200, 420);
        touch(v, 300, 400);
        assertEquals(0, lastMode());
        // Three neighbouring rows are ORed so the curve passing one pixel above or below 412 at x
        // 150 still counts.
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(150, 412) | Valrivel.baseBitmap.getPixel(150, 413) | Valrivel.baseBitmap.getPixel(150, 411));
        v.wcxt(null);
        assertEquals(2, lastMode());
    }

    @Test
    public void theEraserClearsWhatThePenDrew() {
        Valrivel v = open();
        v.tumomode(null);
        touch(v, 100, 200, 200, 200, 300, 200);
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
        v.xiangpica(null);
        touch(v, 200, 150, 200, 200, 200, 250);
        assertEquals(1, lastMode());
        assertEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
    }

    @Test
    public void theBlurToolMixesNeighbouringColoursThroughRenderScript() {
        Valrivel v = open();
        // The red stroke at y 200 and the blue one at y 212 leave (200, 204) between them, so
        // blurring at (200, 206) must change it.
        v.sizeSeekBar.setProgress(20);
        v.tumomode(null);
        v.brushColor = 0xFFFF0000;
        touch(v, 100, 200, 200, 200, 300, 200);
        v.brushColor = 0xFF0000FF;
        touch(v, 100, 212, 200, 212, 300, 212);
        int before = Valrivel.baseBitmap.getPixel(200, 204);
        click(v, R.id.gx_mohu);
        touch(v, 200, 206);
        assertEquals(16, lastMode());
        // The blur goes through RenderScriptBlur, whose static renderScript is set once it has
        // run.
        assertNotNull(app.util.RenderScriptBlur.renderScript);
        assertNotEquals(before, Valrivel.baseBitmap.getPixel(200, 204));
    }

    @Test
    public void pickingAColourFromTheOriginalSetsTheBrush() {
        Valrivel v = open();
        v.quseguan(null);
        // The tap opens a dialog to choose the layer to sample from; item 2 samples
        // originalBitmap.
        touch(v, 240, 400);
        AlertDialog layers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择取色图层", shadowOf(layers).getTitle().toString());
        shadowOf(layers).clickOnItem(2);
        launcher.pump(100);
        // Alpha is forced to 0xFF on both sides so only the RGB channels are compared.
        assertEquals(Valrivel.originalBitmap.getPixel(240, 400) | 0xFF000000, v.brushColor | 0xFF000000);
    }

    @Test
    public void thePaletteButtonOpensThePickerAndItsColourBecomesTheBrush() {
        Valrivel v = open();
        v.palette(null);
        launcher.pump(200);
        ColorPickerDialogFragment picker = v.colorPickerDialog;
        assertTrue(picker.isAdded());
        // setRgb takes components from 0 to 1, so (1, 0, 0) must become opaque red 0xFFFF0000.
        picker.setRgb(1f, 0f, 0f);
        picker.confirmText.performClick();
        launcher.pump(100);
        assertEquals(0xFFFF0000, v.brushColor);
        assertFalse(picker.isAdded());
    }

    @Test
    public void theBarsSetSizeOpacitySmoothnessAndTheOriginalsOpacity() {
        Valrivel v = open();
        v.sizeSeekBar.setProgress(20);
        v.alphaSeekBar.setProgress(40);
        v.blurSeekBar.setProgress(5);
        assertEquals(40, v.alphaPercent);
        assertEquals(5, v.brushHardness);
        // The radius follows the size bar, so after a size of 20 it only has to exceed 1.
        assertTrue(v.brushRadius > 1f);
        click(v, R.id.gx_yuantu);
        v.toumingbar.setProgress(30);
        // After gx_yuantu, toumingbar's progress is applied to the canvas view as alpha out of
        // 100, so 30 gives 0.3.
        assertEquals(0.3f, v.canvasView.getAlpha(), 0.01f);
    }

    @Test
    public void undoRestoresThePixelsAndRedoDrawsThemAgain() {
        Valrivel v = open();
        v.tumomode(null);
        touch(v, 100, 200, 200, 200, 300, 200);
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
        v.undo(null);
        // Undo and redo finish within the 300 ms pumps the assertions wait for.
        launcher.pump(300);
        assertEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
        v.redo(null);
        launcher.pump(300);
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
    }

    @Test
    public void tabsAndEyesChooseTheLayerAndWhatShows() {
        Valrivel v = open();
        v.ssc(null);
        assertEquals(6, v.toolMode);
        v.xgc(null);
        assertEquals(1, v.toolMode);
        v.xgcshow(null);
        // GONE is folded into INVISIBLE so either way of hiding passes.
        assertEquals(View.INVISIBLE, v.editedView.getVisibility() == View.GONE ? View.INVISIBLE : v.editedView.getVisibility());
        v.xgcshow(null);
        assertEquals(View.VISIBLE, v.editedView.getVisibility());
        v.sscshow(null);
        assertFalse(v.isLayerVisible);
        v.ytcshow(null);
        assertFalse(v.flagZ);
    }

    @Test
    public void twoFingersZoomTheCanvas() {
        Valrivel v = open();
        float zoom = v.maxAlpha;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // The fingers start 60 px apart, then spread to 160 and 260 px apart; zoom must grow by
        // more than 1.5 times, well under the 260/60 spread.
        float[][] steps = {{150, 250, 210, 250}, {150, 250, 210, 250}, {100, 250, 260, 250}, {50, 250, 310, 250}};
        // The second pointer's down carries pointer index 1 in the action bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = steps[i][0]; a.y = steps[i][1]; b.x = steps[i][2]; b.y = steps[i][3];
            // Only the first event has one pointer; obtain reads just count entries from the
            // arrays.
            int count = i == 0 ? 1 : 2;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], count, props,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
            v.canvasView.dispatchTouchEvent(e);
            launcher.pump(20);
        }
        v.canvasView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 250, 0));
        assertTrue(v.maxAlpha > zoom * 1.5f);
    }

    @Test
    public void leavingSavesTheLayersRecordsAndCounters() throws Exception {
        Valrivel v = open();
        v.tumomode(null);
        touch(v, 100, 200, 200, 200, 300, 200);
        String dir = Index.getFilesRoot() + "//valrivel/1/";
        launcher.pump(300);
        // The counter is the saved count read from the action file, with a negative result taken
        // as 0, plus this session's actionList size.
        assertEquals("累计" + (Math.max(0, App.getInstance().readFirstNumber(new File(dir + "action"))) + Valrivel.actionList.size()) + "笔",
                ((TextView) v.findViewById(R.id.gx_add_sum)).getText().toString());
        // back writes the layers, records and counters that the rest of the test reads from the
        // draft directory.
        v.back(null);
        Index index = (Index) launcher.pump(500);
        for (String f : new String[]{"data2", "data6", "c.txt"}) {
            assertTrue(f, new File(dir + f).exists());
        }
        assertTrue(App.getInstance().readFirstNumber(new File(dir + "action")) > 0);
        assertTrue(App.getInstance().readFirstNumber(new File(dir + "usetime")) > 0);
        // loadRecords refills ValrivelPlayBack.strokeList from the saved files, the same list the
        // replay reads.
        App.getInstance().loadRecords(index, null, dir, false);
        ArrayList<BrushSettings> read = ValrivelPlayBack.strokeList;
        assertTrue(read.stream().anyMatch(b -> b.mode == 5 && b.points.length >= 2));
        // The ink at (200, 200) shows that data2 holds the line layer.
        assertNotEquals(0, android.graphics.BitmapFactory.decodeFile(dir + "data2").getPixel(200, 200));
    }
}
