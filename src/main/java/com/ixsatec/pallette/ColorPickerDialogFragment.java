/*
 * Dialog for picking a color on an HSV plane, a hue bar, or red, green and blue bars, with a
 * palette of saved colors. The current color is held twice, as the int color and as the hsv array.
 * setColor, setHsv and setRgb each update one form from the other and then call refreshViews,
 * which pushes hsv to every shader view and redraws the preview and the RGB text. onCreateDialog
 * builds the views, sizes the panel from the screen width, subscribes updatePalette to the DAO's
 * list and seeds default colors on first run. Touches arrive through onPointer and palette taps
 * through onColorClick and onColorLongClick. confirm passes color to the listener and dismisses
 * the dialog.
 */
package com.ixsatec.pallette;

import android.arch.lifecycle.Lifecycle;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixsatec.R;

import app.color.ColorAdapter;
import app.color.ColorShaderView;
import app.color.PaletteDao;
import app.color.PaletteEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ColorPickerDialogFragment extends DialogFragment implements ColorShaderView.PointerListener, ColorAdapter.OnColorClickListener {
    public interface OnColorSelectedListener {
        void onColorSelected(int newColor);
    }

    /**
     * Panel size in pixels, set in onCreateDialog. panelWidth is also the slide distance for the
     * bar animations.
     */
    public int panelWidth, panelHeight;
    /**
     * color is opaque ARGB. In hsv, hue runs from 0 to 360 and saturation and value from 0 to 1.
     */
    public int color = 0;
    public float hsv[] = {0, 0, 0};

    public ColorShaderViewPlane plane;
    public ColorShaderViewBar hsvBar, redBar, greenBar, blueBar;
    public TextView rgbText;
    public View newColorView, oldColorView;
    public TextView toggleText, confirmText;
    public ImageButton addButton;
    public RecyclerView paletteRecycler;
    /**
     * The plane and the four bars. Each of them receives hsv on every refresh.
     */
    public ArrayList<ColorShaderView> colorViews;
    public ConstraintLayout barsRootLayout, hsvBarsLayout, rgbBarsLayout;
    /**
     * False at start, while the HSV bars are on screen and the RGB bars sit off to the left.
     * toggleMode flips it after each slide.
     */
    public boolean showingHsv;
    public ObjectAnimator hsvAnimator, rgbAnimator;
    public OnColorSelectedListener listener;
    public PaletteDao paletteDao;
    public ColorAdapter paletteAdapter;

    public final void refreshViews() {
        // Right after show() the dialog views are not yet built, so updates are skipped while the
        // lifecycle is below CREATED. onStart refreshes again once the views exist.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        for (ColorShaderView view : colorViews) {
            view.setHsv(hsv);
        }
        newColorView.setBackgroundColor(color);
        // Locale.ENGLISH keeps the digits ASCII, and %3d pads each channel to three characters, so
        // red 5 shows as "  5".
        rgbText.setText(String.format(Locale.ENGLISH,
                "%s:%3d %s:%3d %s:%3d",
                getString(R.string.red), Color.red(color),
                getString(R.string.green), Color.green(color),
                getString(R.string.blue), Color.blue(color)));
    }

    public void show(FragmentManager manager, String tag, int initialColor) {
        super.show(manager, tag);
        // Runs after super.show, which only schedules the dialog. The color is therefore set
        // before onCreateDialog copies it into oldColorView.
        setColor(initialColor);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public final void setColor(int newColor) {
        color = newColor;
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        refreshViews();
    }

    public final void setHsv(Float h, Float s, Float v) {
        // A null argument keeps that component. This lets the plane change only saturation and
        // value, and the hue bar only hue.
        hsv[0] = h == null ? hsv[0] : h;
        hsv[1] = s == null ? hsv[1] : s;
        hsv[2] = v == null ? hsv[2] : v;
        color = Color.HSVToColor(hsv);
        refreshViews();
    }

    public final void setRgb(Float r, Float g, Float b) {
        // Arguments are fractions from 0 to 1. For a null argument the current channel is reused,
        // for example green 128 gives 128/255 ≈ 0.502, which rounds back to 128.
        r = r == null ? (float) Color.red(color) / 255 : r;
        g = g == null ? (float) Color.green(color) / 255 : g;
        b = b == null ? (float) Color.blue(color) / 255 : b;
        // Adding 0.5f rounds each channel to the nearest integer
        color =
                (0xFF000000)
                | ((int) (r * 255 + 0.5f) << 16)
                | ((int) (g * 255 + 0.5f) << 8)
                |  (int) (b * 255 + 0.5f);
        // hsv is recomputed from the rounded int, so both forms describe the same color.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        refreshViews();
    }

    public final void populatePalette() {
        SharedPreferences prefs = getContext().getSharedPreferences("palette", Context.MODE_PRIVATE);
        // The flag is written before the insert, so the default colors are inserted only once
        // while these preferences are kept.
        if (!prefs.getBoolean("populated", false)) {
            prefs.edit().putBoolean("populated", true).apply();
            // First run
            paletteDao.insertAll(PaletteEntity.fromColors(
                    getContext().getResources().getIntArray(R.array.default_palette_colors)
            ));
        }
    }

    /**
     * Observer of the DAO's palette list. 21 is three rows of the 7-column grid. With 22 colors
     * one row is deleted and nothing is shown, so the adapter only ever receives lists of 21 or
     * fewer.
     */
    public final void updatePalette(List<Integer> colors) {
        if (colors == null) {
            return;
        } else if (colors.size() > 21) {
            // Max number of colors: 21
            paletteDao.deleteOldest();
            return;
        }
        paletteAdapter.submitList(colors);
    }

    public void addCurrentColor(View view) {
        // Only writes the row. What appears on screen changes through the observer calling
        // updatePalette.
        paletteDao.insertAll(new PaletteEntity[]{new PaletteEntity(null, color)});
    }

    public final void toggleMode() {
        // Built lazily because panelWidth is only known after onCreateDialog. hsvAnimator slides
        // its target in from -panelWidth to 0, and rgbAnimator slides its target out to
        // +panelWidth, each over 250 ms.
        if (hsvAnimator == null) {
            hsvAnimator = ObjectAnimator.ofFloat(null, "translationX",-panelWidth, 0).setDuration(250);
            hsvAnimator.setInterpolator(new DecelerateInterpolator());
            rgbAnimator = ObjectAnimator.ofFloat(null, "translationX", 0, panelWidth).setDuration(250);
            rgbAnimator.setInterpolator(new DecelerateInterpolator());
        }
        // When true the RGB bars are visible: they slide out while the HSV bars slide in.
        // Otherwise the roles are swapped.
        if (showingHsv) {
            rgbAnimator.setTarget(rgbBarsLayout);
            hsvAnimator.setTarget(hsvBarsLayout);
            toggleText.setText(R.string.hsv);
        } else {
            rgbAnimator.setTarget(hsvBarsLayout);
            hsvAnimator.setTarget(rgbBarsLayout);
            toggleText.setText(R.string.rgb);
        }
        hsvAnimator.start();
        rgbAnimator.start();
        showingHsv = !showingHsv;
    }

    @Override
    public boolean onPointer(float x, float y, int viewId) {
        // x and y are fractions from 0 to 1 with y growing downward, so on the plane y = 0.25
        // gives value 0.75. On the hue bar x = 0.5 gives hue 180. Unknown view ids return false.
        if (viewId == R.id.colorGradientPlane) {
            setHsv(null, x, 1 - y);
        } else if (viewId == R.id.colorGradientBarHsv) {
            setHsv(x * 360, null, null);
        } else if (viewId == R.id.colorGradientBarRed) {
            setRgb(x, null, null);
        } else if (viewId == R.id.colorGradientBarGreen) {
            setRgb(null, x, null);
        } else if (viewId == R.id.colorGradientBarBlue) {
            setRgb(null, null, x);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onColorLongClick(int color) {
        // True only if at least one palette row matched and was deleted.
        return paletteDao.deleteByColor(color) > 0;
    }

    @Override
    public void onColorClick(int color) {
        setColor(color);
    }

    public final void confirm() {
        if (listener != null) {
            listener.onColorSelected(color);
        }
        dismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_picker,null);
        // For example, a width of 1080 px gives panelWidth 918 and panelHeight 918 × 5/3 = 1530.
        int width = getResources().getDisplayMetrics().widthPixels;
        panelWidth = (int) (width * 0.85);
        panelHeight = (int)(panelWidth * 5. / 3.);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(panelWidth, panelHeight);
        Dialog builder = new Dialog(getContext());
        builder.setContentView(root, layoutParams);

        plane = root.findViewById(R.id.colorGradientPlane);
        hsvBar = root.findViewById(R.id.colorGradientBarHsv);
        redBar = root.findViewById(R.id.colorGradientBarRed);
        greenBar = root.findViewById(R.id.colorGradientBarGreen);
        blueBar = root.findViewById(R.id.colorGradientBarBlue);
        barsRootLayout = root.findViewById(R.id.constraintLayoutBarsRoot);
        hsvBarsLayout = root.findViewById(R.id.constraintLayoutBarsHsv);
        rgbBarsLayout = root.findViewById(R.id.constraintLayoutBarsRgb);
        newColorView = root.findViewById(R.id.viewColorNew);
        oldColorView = root.findViewById(R.id.viewColorOld);
        rgbText = root.findViewById(R.id.textViewRgb);
        toggleText = root.findViewById(R.id.textViewToggle);
        confirmText = root.findViewById(R.id.textViewConfirm);
        addButton = root.findViewById(R.id.buttonPaletteAdd);
        paletteRecycler = root.findViewById(R.id.recyclerViewPalette);

        colorViews = new ArrayList<>(Arrays.asList(
                plane, hsvBar, redBar, greenBar, blueBar
        ));
        for (ColorShaderView view : colorViews) {
            view.addPointerListener(this);
        }

        // Starts the RGB bars at -panelWidth, the same value hsvAnimator starts from.
        rgbBarsLayout.setTranslationX(-panelWidth);
        showingHsv = false;
        toggleText.setOnClickListener((v) -> toggleMode());
        confirmText.setOnClickListener((v) -> confirm());

        // Keeps the color the dialog opened with as a reference while newColorView follows the
        // edits.
        oldColorView.setBackgroundColor(color);

        // Created before the observer is registered, because updatePalette submits to this
        // adapter.
        paletteAdapter = new ColorAdapter(this);
        paletteRecycler.setAdapter(paletteAdapter);
        paletteRecycler.setLayoutManager(new GridLayoutManager(getContext(), 7));
        paletteRecycler.setHasFixedSize(true);
        paletteRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        paletteDao = PaletteDatabase.getInstance(getActivity().getApplicationContext()).paletteDao();
        // Observed with this fragment as lifecycle owner, so updatePalette runs for each change
        // while the fragment is active.
        paletteDao.getAll().observe(this, this::updatePalette);
        // Runs after the observer is registered, so the default colors reach the grid through
        // updatePalette.
        populatePalette();

        addButton.setOnClickListener(this::addCurrentColor);

        return builder;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pushes the color set during show into the views, which now exist.
        refreshViews();
    }
}
