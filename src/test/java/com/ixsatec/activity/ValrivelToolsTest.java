/*
 * Covers the editor's partition mode and the entries of its toolbox dialog, reaching each entry by
 * its position in the list. It builds on ValrivelTest's open, touch and click and shares its
 * Launcher, while press and menu always act on ShadowDialog's latest dialog, so each call must
 * come right after the dialog it targets opens. Layer checks read the static bitmaps on Valrivel:
 * baseBitmap is the line layer, backupBitmap the colour layer, originalBitmap the picture and
 * previewBitmap the partition map whose colours regions counts.
 */
package com.ixsatec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.ixsatec.Launcher;
import com.ixsatec.R;

import app.valrivel.ui.NewestFirstComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partition mode and the toolbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValrivelToolsTest {
    private final ValrivelTest editor = new ValrivelTest();
    private final Launcher launcher = editor.launcher;

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns whatever dialog is latest after the click, which is the follow-up dialog when the
     * button opened one.
     */
    private AlertDialog press(int button) {
        latest().getButton(button).performClick();
        launcher.pump(50);
        return latest();
    }

    /**
     * Positions used here: 0 submit, 1 work info, 2 guide, 3 save to gallery, 4 restore history, 5
     * save history, 6 tone, 7 new original, 8 swap layers.
     */
    private void menu(Valrivel v, int item) {
        v.toolbox(null);
        shadowOf(latest()).clickOnItem(item);
        launcher.pump(50);
    }

    /** A stroke on the line layer at y 200, then one on the colour layer at y 300. */
    private void drawOnBothLayers(Valrivel v) {
        v.tumomode(null);
        editor.touch(v, 100, 200, 200, 200, 300, 200);
        v.ssc(null);
        v.tumomode(null);
        editor.touch(v, 100, 300, 200, 300, 300, 300);
    }

    private void toneLineUpAndColourDown(Valrivel v) {
        // Each tone run takes two dialogs; pressing positive twice raises the line layer's alpha
        // and pressing negative twice lowers the colour layer's, as the tone test checks.
        menu(v, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        menu(v, 6);
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Samples every fourth pixel both ways and counts distinct colours, so a 480×640 map gives
     * 120×160 samples and a region narrower than 4 pixels may be missed.
     */
    private static int regions() {
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < Valrivel.previewBitmap.getHeight(); y += 4) {
            for (int x = 0; x < Valrivel.previewBitmap.getWidth(); x += 4) {
                colours.add(Valrivel.previewBitmap.getPixel(x, y));
            }
        }
        return colours.size();
    }

    @Test
    public void partitionMergesSplitsAndResetsRegions() throws Exception {
        // Sample draft 5 has an outline: the inside and the outside are two regions.
        Valrivel v = editor.open("5");
        v.fqt(null);
        // brushSize holds the region count in this mode, and gx_fq_number must show the same
        // number.
        assertEquals(2, Valrivel.brushSize);
        assertEquals("2", ((TextView) v.findViewById(R.id.gx_fq_number)).getText().toString());
        assertEquals(2, regions());
        editor.click(v, R.id.gx_fq_hebing);
        // Tapping inside and then outside merges the two regions, so both points end up the same
        // colour.
        editor.touch(v, 240, 320);
        editor.touch(v, 20, 20);
        assertEquals(1, Valrivel.brushSize);
        assertEquals(Valrivel.previewBitmap.getPixel(240, 320), Valrivel.previewBitmap.getPixel(20, 20));
        editor.click(v, R.id.gx_fq_chaifen);
        // One tap in the merged region splits it back into two.
        editor.touch(v, 240, 320);
        assertEquals(2, regions());
        editor.click(v, R.id.gx_fq_chongzhi);
        // The reset takes two dialogs: a positive press opens the confirmation, which is then
        // answered with its negative button.
        AlertDialog confirm = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定重新分区吗？(不可撤销)", shadowOf(confirm).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Valrivel.brushSize);
        v.back(null);
        launcher.pump(300);
        // Leaving the editor writes the partition to data4.
        File saved = new File(Index.getFilesRoot() + "//valrivel/5/data4");
        assertTrue(saved.exists());
        // A saved partition that no longer decodes is dropped, and the editor still opens.
        Files.write(saved.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        editor.open("5");
        assertNull(Valrivel.previewBitmap);
    }

    @Test
    public void floodFillStopsAtTheLine() {
        Valrivel v = editor.open("1");
        int line = 0xFF000000, red = 0xFFFF0000;
        // The fill is 8-connected, so only a line without diagonal gaps closes a region.
        int[] pixels = {
                0, 0, line, 0,
                0, line, 0, 0,
                0, line, 0, 0};
        // Starting at the top-left, the fill slips diagonally from (1, 0) to (2, 1) past the line
        // and reaches the right side too.
        v.floodFillRegion(pixels, 4, 3, 0, red, 0, 2);
        assertArrayEquals(new int[]{
                red, red, line, red,
                red, line, red, red,
                red, line, red, red}, pixels);
        int[] closed = {
                0, 0, line, 0,
                0, 0, line, 0,
                0, 0, line, 0};
        // With the line filling one whole column, the fill cannot pass and the right column stays
        // 0.
        v.floodFillRegion(closed, 4, 3, 0, red, 0, 0);
        assertArrayEquals(new int[]{
                red, red, line, 0,
                red, red, line, 0,
                red, red, line, 0}, closed);
    }

    @Test
    public void submitOpensTheResultScreen() {
        Valrivel v = editor.open("1");
        menu(v, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(launcher.pumpUntil(ValrivelResult.class, 3000) != null);
    }

    @Test
    public void workInfoShowsSizeAndStrokes() {
        Valrivel v = editor.open("5");
        menu(v, 1);
        String info = shadowOf(latest()).getMessage().toString();
        // Sample draft 5 is 480×640 with 4028 recorded strokes, and the message must carry both.
        assertTrue(info, info.contains("尺寸:480×640(宽×高)") && info.contains("总笔数:4028"));
    }

    @Test
    public void theTutorialShowsTheGuideAgain() {
        Valrivel v = editor.open("1");
        int children = ((android.view.ViewGroup) v.getWindow().getDecorView()).getChildCount();
        menu(v, 2);
        // The guide adds exactly one child to the decor view.
        assertEquals(children + 1, ((android.view.ViewGroup) v.getWindow().getDecorView()).getChildCount());
    }

    @Test
    public void savingToTheGalleryWritesAPicture() {
        Valrivel v = editor.open("5");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        menu(v, 3);
        // Both buttons of the save dialog write a picture, so two runs leave two files.
        press(DialogInterface.BUTTON_POSITIVE);
        menu(v, 3);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, pictures.list().length);
        assertTrue(ShadowToast.showedToast("已保存到相册"));
    }

    @Test
    public void aSavedHistoryVersionCanBePutBack() {
        Valrivel v = editor.open("1");
        v.tumomode(null);
        editor.touch(v, 100, 200, 200, 200, 300, 200);
        menu(v, 5);
        // Saving a history version reports success in a dialog.
        assertEquals("历史线稿保存成功!", shadowOf(latest()).getMessage().toString());
        editor.touch(v, 100, 500, 200, 500, 300, 500);
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(200, 500));
        menu(v, 4);
        // The first listed version is the one saved before the stroke at y 500; the negative
        // button of the next dialog puts it back.
        shadowOf(latest()).clickOnItem(0);
        launcher.pump(50);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, Valrivel.baseBitmap.getPixel(200, 500));
        assertNotEquals(0, Valrivel.baseBitmap.getPixel(200, 200));
        File version = new File(v.workDir + "history/").listFiles()[0];
        // The comparator must return 0 when a version is compared with itself.
        assertEquals(0, new NewestFirstComparator(null).compare(version, version));
    }

    @Test
    public void toneDarkensTheLineLayerAndLightensTheColourLayer() {
        Valrivel v = editor.open("1");
        // Drawing at opacity 40 leaves the strokes partly transparent, so a raised alpha can be
        // seen.
        v.alphaSeekBar.setProgress(40);
        drawOnBothLayers(v);
        int line = Color.alpha(Valrivel.baseBitmap.getPixel(200, 200));
        int colour = Color.alpha(Valrivel.backupBitmap.getPixel(200, 300));
        toneLineUpAndColourDown(v);
        assertTrue(Color.alpha(Valrivel.baseBitmap.getPixel(200, 200)) > line);
        assertTrue(Color.alpha(Valrivel.backupBitmap.getPixel(200, 300)) < colour);
    }

    @Test
    public void swappingExchangesTheLayers() {
        Valrivel v = editor.open("5");
        android.graphics.Bitmap line = Valrivel.baseBitmap, colour = Valrivel.backupBitmap;
        menu(v, 8);
        // Swapping exchanges the bitmap objects themselves, not copies, and records mode 13.
        assertEquals(colour, Valrivel.baseBitmap);
        assertEquals(line, Valrivel.backupBitmap);
        assertEquals(13, ValrivelTest.lastMode());
    }

    @Test
    public void aSmallerNewOriginalCanShrinkTheCanvas() throws Exception {
        Valrivel v = editor.open("5");
        // Red strokes let the last checks confirm that toning keeps RGB after the canvas changes
        // size.
        v.brushColor = 0xFFFF0000;
        drawOnBothLayers(v);
        // A full-size history version is saved before the original is replaced.
        menu(v, 5);
        menu(v, 7);
        ShadowActivity.IntentForResult gallery = shadowOf(v).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked picture is 240×320, half of draft 5 in each direction.
        File picked = IndexTest.image(v, 240, 320);
        shadowOf(v).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        launcher.pump(50);
        assertEquals("尺寸变更", shadowOf(latest()).getTitle().toString());
        // The negative button of the size-change dialog is the one that shrinks the layers to the
        // new original.
        press(DialogInterface.BUTTON_NEGATIVE);
        launcher.pump(200);
        assertEquals(240, Valrivel.originalBitmap.getWidth());
        assertEquals(240, Valrivel.baseBitmap.getWidth());
        assertEquals(320, Valrivel.backupBitmap.getHeight());
        // The larger line art saved before can be put back, and toning keeps its own colours.
        menu(v, 4);
        shadowOf(latest()).clickOnItem(0);
        launcher.pump(50);
        press(DialogInterface.BUTTON_NEGATIVE);
        toneLineUpAndColourDown(v);
        // Masking off alpha compares RGB only, which must still be pure red on both layers.
        assertEquals(0xFF0000, Valrivel.baseBitmap.getPixel(200, 200) & 0xFFFFFF);
        assertEquals(0xFF0000, Valrivel.backupBitmap.getPixel(200, 300) & 0xFFFFFF);
    }
}
