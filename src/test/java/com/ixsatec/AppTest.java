/*
 * Exercises App's file helpers under Robolectric with native graphics: stroke records appended in
 * batches and read back, the counter directory, area-limited scaling and lossless PNG saving.
 * Every test writes under Index.getFilesRoot() and reads the result back through the same App
 * instance.
 */
package com.ixsatec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsatec.activity.Index;
import com.ixsatec.activity.ValrivelPlayBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.BrushSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    private final App app = App.getInstance();

    /**
     * Builds one BrushSettings per mode, with the mode repeated in the second field and two fixed
     * short arrays, so order and array contents can be checked after a round trip.
     */
    private static ArrayList<BrushSettings> strokes(int... modes) {
        ArrayList<BrushSettings> list = new ArrayList<>();
        for (int m : modes) {
            list.add(new BrushSettings((byte) m, (short) m, (short) 1, (byte) 100, 2f, 0xFF000000, (byte) 10,
                    new short[]{1, 2}, new short[]{3, 4}));
        }
        return list;
    }

    @Test
    public void recordsAppendedInBatchesReadBackInOrder() throws Exception {
        String dir = Index.getFilesRoot() + "/draft/";
        new File(dir).mkdirs();
        app.saveRecords(app, dir + "c.txt", true, strokes(5, 0, 2));
        // This second append must add after the first batch, not replace it, so four records are
        // expected in the order 5, 0, 2, 7.
        app.saveRecords(app, dir + "c.txt", true, strokes(7));
        // loadRecords leaves its result in the static ValrivelPlayBack.strokeList, which the
        // assertions read.
        app.loadRecords(app, null, dir, false);
        List<BrushSettings> read = ValrivelPlayBack.strokeList;
        assertEquals(4, read.size());
        assertEquals(7, read.get(3).mode);
        assertArrayEquals(new short[]{3, 4}, read.get(0).offsets);
    }

    @Test
    public void readFirstNumberReadsTheCounterDirectory() {
        File dir = new File(Index.getFilesRoot(), "action");
        // A missing and an empty action directory both give -1, and a subdirectory named 4028 is
        // then read as the number.
        assertEquals(-1, app.readFirstNumber(dir));
        dir.mkdirs();
        assertEquals(-1, app.readFirstNumber(dir));
        new File(dir, "4028").mkdirs();
        assertEquals(4028, app.readFirstNumber(dir));
    }

    @Test
    public void scaleToAreaKeepsTheAspectRatio() {
        // 3200×1600 is 5,120,000 pixels, over the 2000×2000 area, so both sides are multiplied by
        // √(4,000,000 / 5,120,000) ≈ 0.884, giving 2828×1414.
        Bitmap scaled = app.scaleToArea(Bitmap.createBitmap(3200, 1600, Bitmap.Config.ARGB_8888), 2000, 2000);
        assertEquals(2828, scaled.getWidth());
        assertEquals(1414, scaled.getHeight());
    }

    @Test
    public void saveBitmapPngIsLossless() throws Exception {
        Bitmap b = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(new int[]{0xFF123456, 0xFF010203, 0x00000000}, 0, 3, 0, 0, 3, 1);
        // One of the three pixels is fully transparent, so the round trip checks alpha as well as
        // colour.
        app.saveBitmapPng(b, "//valrivel/7/", "data4");
        Bitmap read = BitmapFactory.decodeFile(Index.getFilesRoot() + "//valrivel/7/data4");
        int[] px = new int[3];
        read.getPixels(px, 0, 3, 0, 0, 3, 1);
        assertArrayEquals(new int[]{0xFF123456, 0xFF010203, 0x00000000}, px);
    }
}
