/*
 * Checks the colour picker dialog that the editor's palette button opens, driving its plane, bars,
 * toggle and palette list by touches and clicks and reading back the chosen colour. It reuses
 * ValrivelTest to open the editor and share its Launcher. The palette is read as the adapter's
 * AsyncListDiffer last published it, after a pump so pending updates have landed.
 */
package com.ixsatec.pallette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixsatec.Launcher;
import com.ixsatec.R;
import com.ixsatec.activity.Valrivel;
import com.ixsatec.activity.ValrivelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.color.ColorComponent;
import app.color.ColorView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The colour picker as the editor's palette button opens it, over the real Room palette. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {
    private final ValrivelTest editor = new ValrivelTest();
    private final Launcher launcher = editor.launcher;

    private ColorPickerDialogFragment open() {
        Valrivel v = editor.open("1");
        v.palette(null);
        launcher.pump(500);
        return v.colorPickerDialog;
    }

    private List<Integer> palette(ColorPickerDialogFragment picker) {
        launcher.pump(300);
        // mHelper is read by reflection, and getCurrentList is copied so later updates leave the
        // returned list unchanged.
        android.support.v7.recyclerview.extensions.AsyncListDiffer<Integer> shown =
                org.robolectric.util.ReflectionHelpers.getField(picker.paletteAdapter, "mHelper");
        return new ArrayList<>(shown.getCurrentList());
    }

    private static void drag(View view, float fx, float fy) {
        // fx and fy are fractions of the view's size, so (1, 0) touches the top-right corner.
        float x = fx * view.getWidth(), y = fy * view.getHeight();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, with no moves between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void thePlaneAndBarsSetTheColourAndTheToggleSwapsHsvAndRgb() {
        ColorPickerDialogFragment picker = open();
        // Halfway along the hue bar gives hue 180, and the plane's top-right corner gives full
        // saturation and value, which is cyan.
        drag(picker.hsvBar, 0.5f, 0.5f);
        drag(picker.plane, 1f, 0f);
        assertEquals(Color.HSVToColor(new float[]{180, 1, 1}), picker.color);
        // The pattern allows padding before the red value of 0.
        assertTrue(picker.rgbText.getText().toString(), picker.rgbText.getText().toString().matches("R:\\s*0 G:255 B:255"));
        assertEquals("HSV", picker.toggleText.getText().toString());
        picker.toggleText.performClick();
        launcher.pump(400);
        assertEquals("RGB", picker.toggleText.getText().toString());
        assertEquals(0f, picker.rgbBarsLayout.getTranslationX(), 0.5f);
        // In RGB mode the red bar at its far end turns cyan into white.
        drag(picker.redBar, 1f, 0.5f);
        assertEquals(0xFFFFFFFF, picker.color);
    }

    @Test
    public void thePlaneMarksAndTheSaturationBarShadesTheComponentsTheyShow() {
        ColorPickerDialogFragment picker = open();
        picker.hsvBar.component = ColorComponent.SAT;
        picker.setColor(0xFF00FFFF);
        // With the bar on saturation, cyan is marked at (1, 1); switching the plane to green moves
        // the mark to (1, 0).
        assertArrayEquals(new float[]{1, 1}, picker.plane.getPosition(null), 0.01f);
        picker.plane.component = ColorComponent.GREEN;
        assertArrayEquals(new float[]{1, 0}, picker.plane.getPosition(null), 0.01f);
        Bitmap bar = Bitmap.createBitmap(picker.hsvBar.getWidth(), picker.hsvBar.getHeight(), Bitmap.Config.ARGB_8888);
        picker.hsvBar.draw(new Canvas(bar));
        // Saturation 0.5 of cyan halfway along the bar.
        assertEquals(0xFF80FFFF, bar.getPixel(bar.getWidth() / 2, bar.getHeight() / 2), 0x030000);
    }

    @Test
    public void thePaletteStartsWithTheDefaultsAndKeepsTheNewestTwentyOne() {
        PaletteDatabase.instance = null; // its own database: earlier tests' live pickers trim the shared one
        ColorPickerDialogFragment picker = open();
        int[] defaults = picker.getResources().getIntArray(R.array.default_palette_colors);
        assertEquals(defaults.length, palette(picker).size());
        // Ten additions on top of the defaults are trimmed to the newest 21, newest first, so the
        // first default drops out.
        for (int i = 0; i < 10; i++) {
            picker.setRgb(i / 10f, 0.5f, 0.25f);
            picker.addButton.performClick();
            launcher.pump(200);
        }
        List<Integer> colours = palette(picker);
        assertEquals(21, colours.size());
        assertEquals(picker.color, (int) colours.get(0));
        assertFalse(colours.contains(defaults[0]));
    }

    @Test
    public void tappingAPaletteColourPicksItAndAHoldDeletesIt() {
        ColorPickerDialogFragment picker = open();
        palette(picker);
        // The first child is the first palette entry shown.
        ColorView first = (ColorView) picker.paletteRecycler.getChildAt(0);
        int colour = first.getColor();
        first.performClick();
        assertEquals(colour, picker.color);
        // A long click removes the colour, which palette() then reads after pumping.
        first.performLongClick();
        assertFalse(palette(picker).contains(colour));
    }
}
