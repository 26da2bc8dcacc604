package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;

import model.BrushSettings;
import app.valrivel.ui.ColorLayerItemListener;
import app.valrivel.ui.ColorLayerNegativeListener;
import app.valrivel.ui.ColorLayerPositiveListener;
import app.valrivel.ui.ValrivelNoopListener;
import app.valrivel.ui.RepartitionCancelListener;
import app.valrivel.ui.RepartitionConfirmListener;
import app.valrivel.ui.ShowBuilderListener;
import app.util.RenderScriptBlur;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Stack;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {
    public static Bitmap originalBitmap;
    public static Bitmap baseBitmap;
    public static Bitmap backupBitmap;
    public static Bitmap previewBitmap;
    public static boolean hasPendingWork;
    public static boolean canSave;
    public static int brushSize = 10;
    public static int savedX;
    public static int savedY;
    public static ArrayList<BrushSettings> actionList = new ArrayList<>();
    public ImageButton undoButton;
    public ImageButton redoButton;
    public ImageButton tutorialButton;
    public ImageButton extractButton;
    public ImageView bgView;
    public ImageView editedToggleView;
    public ImageView bottomIconView;
    public ImageView gxFqChaifen;
    public ImageView gxFqHebing;
    public TextView gxFqNumber;
    public ImageView editedView;
    public ImageView compositeView;
    public ImageView historyView;
    public ImageView fourthOverlayView;
    public ImageView colorLayerView;
    public int viewWidth;
    public int viewHeight;
    public Bitmap backupBitmap2 = null;
    public Bitmap resultBitmap = null;
    public Bitmap clearBitmap = null;
    public Bitmap tempBitmap = null;
    public Bitmap maskBitmap = null;
    public Bitmap colorLayerCopy = null;
    public Canvas mainCanvas = null;
    public Canvas overlayCanvas = null;
    public Canvas overlayCanvas2 = null;
    public Canvas editCanvas = null;
    public Canvas colorLayerCopyCanvas = null;
    public float minAlpha = 0.2F;
    public float maxAlpha = 1.0F;
    public int toolMode = 1;
    public int historyIndex = 0;
    public int historyCount = 0;
    public int blurLevel = 0;
    public boolean autoSave = true;
    /**
     * 0 before the first tap of a merge. 1 once currentColor holds the target region's color.
     */
    public int pickStage = 0;
    /**
     * -16777216 is opaque black, 0xFF000000.
     */
    public int currentColor = -16777216;
    /**
     * Number of color slots still unused. It counts down from 46656 as regions are assigned.
     */
    public int pixelCount = 46656;
    /**
     * One flag per color slot, 36^3 = 46656 in all. True means a region already uses that slot's
     * color.
     */
    public boolean[] colorUsed = new boolean[46656];
    public String workDir = "";
    public String dataDir = "";
    public int tutorialClicks = 0;
    public boolean pickingColor = false;
    public boolean allModulesVisible = true;
    public boolean overlayVisible = true;
    public boolean isLayerVisible = true;
    public boolean canSaveAll = true;
    public boolean isBlurMode = false;
    public ArrayList<BrushSettings> undoList = new ArrayList<>();
    public boolean adjustMode = false;
    public Stack<Point> pointStack = new Stack<>();

    // Paints matching pixels leftwards from (x, y); returns how many were painted.
    public final int fillRowLeft(int[] pixels, int targetColor, int width, int height, int newColor, int x, int y) {
        int count = 0;
        for (; x >= 0; x--) {
            int index = y * width + x;
            if (!matchesColor(pixels, targetColor, index)) {
                break;
            }
            pixels[index] = newColor;
            count++;
        }
        return count;
    }

    public void fillRegion(int x, int y) {
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        int[] markPixels = new int[size];
        previewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        clearBitmap.getPixels(markPixels, 0, width, 0, 0, width, height);
        int picked = pixels[y * width + x];
        // The first tap (pickStage 0) only records the picked color and highlights it. Each later
        // tap recolors every pixel of the picked color to currentColor, merging that region into
        // the first one. Matching is by exact color over the whole image, not by connectivity.
        // Tapping the recorded color again changes no pixels, but both bitmaps are still rebuilt.
        if (this.pickStage != 1 || picked != this.currentColor) {
            for (int row = 0; row < previewBitmap.getHeight(); row++) {
                for (int col = 0; col < previewBitmap.getWidth(); col++) {
                    int index = row * width + col;
                    if (pixels[index] == picked) {
                        if (this.pickStage == 1) {
                            pixels[index] = this.currentColor;
                        }
                        // -256 is opaque yellow (0xFFFFFF00), the highlight drawn on the overlay.
                        markPixels[index] = -256;
                    }
                }
            }
            if (this.pickStage == 1) {
                // Region colors encode their slot as 36 levels per channel (step 7, offset 5)
                int colorIndex = (((picked & 0xff0000) >> 16) - 5) / 7 + (((picked & 0xff00) >> 8) - 5) / 7 * 36
                        + ((picked & 0xff) - 5) / 7 * 1296;
                // The merged region's slot is marked unused, and the region count drops by one.
                if (colorIndex < 46656) {
                    this.colorUsed[colorIndex] = false;
                }
                brushSize--;
                updateCountText();
            }
        }
        // createBitmap from an int array returns an immutable bitmap. The mutable copy is needed
        // because toggleSplitMode later draws on clearBitmap through a Canvas.
        previewBitmap = Bitmap.createBitmap(pixels, previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        clearBitmap = Bitmap.createBitmap(markPixels, clearBitmap.getWidth(), clearBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        this.historyView.setImageBitmap(previewBitmap);
        this.fourthOverlayView.setImageBitmap(clearBitmap);
        if (this.pickStage == 1 && picked != this.currentColor) {
            try {
                // A merge becomes a new history step, saved as data<index> under hb3. Setting
                // historyCount to the new index leaves nothing to redo. A failed save is only
                // logged, and the index has already advanced by then.
                this.historyIndex++;
                this.historyCount = this.historyIndex;
                this.undoButton.setEnabled(true);
                this.undoButton.setAlpha(1.0f);
                this.redoButton.setEnabled(false);
                this.redoButton.setAlpha(0.5f);
                App.getInstance().saveBitmapPng(previewBitmap, this.dataDir + "/hb3/", "data" + this.historyIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.pickStage == 0) {
            this.currentColor = picked;
            this.pickStage++;
        }
    }

    public void back(View v) {
        exitEditor();
    }

    // Paints matching pixels rightwards from (x, y); returns how many were painted.
    public final int fillRowRight(int[] pixels, int targetColor, int width, int height, int newColor, int x, int y) {
        int count = 0;
        for (; x < width; x++) {
            int index = y * width + x;
            if (!matchesColor(pixels, targetColor, index)) {
                break;
            }
            pixels[index] = newColor;
            count++;
        }
        return count;
    }

    /**
     * Exact int compare, so alpha must match too.
     */
    public boolean sameColor(int expected, int actual) {
        return expected == actual;
    }

    public void showColorLayerDialog(int x, int y) {
        // Leaves color-pick mode and restores its icon before asking which layer to sample.
        this.pickingColor = false;
        this.extractButton.setImageResource(R.drawable.gx_quseqi);
        String[] items = new String[]{"线稿层", "上色层", "原图层"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择取色图层").setIcon(R.drawable.logosmall).setItems(items, new ColorLayerItemListener(this, x, y));
        builder.setPositiveButton("确定", new ColorLayerPositiveListener(this));
        builder.setNegativeButton("取消", new ColorLayerNegativeListener(this));
        builder.show();
    }

    // Pushes one seed point per run of the target color in the given row span, widened by one pixel each side.
    public final void scanRowForSeeds(int[] pixels, int targetColor, int width, int height, int row, int left, int right) {
        int rowStart = row * width;
        int first = (left > 0 ? left - 1 : left) + rowStart;
        boolean inRun = false;
        for (int index = rowStart + (right < width - 1 ? right + 1 : right); index >= first; index--) {
            if (sameColor(targetColor, pixels[index])) {
                if (!inRun) {
                    this.pointStack.push(new Point(index % width, row));
                    inRun = true;
                }
            } else {
                inRun = false;
            }
        }
    }

    public void enableBlurMode() {
        if (!this.isBlurMode) {
            initBlurEngine();
            // The blurfirst directory records that the long explanation was shown, and later
            // entries get only a short toast.
            File blurFirstFile = new File(Index.getFilesRoot() + "/blurfirst");
            if (!blurFirstFile.exists()) {
                App.getInstance().showDialog(this, "开启模糊模式，点击一下模糊一下。粗细对应模糊范围大小，模糊仅对颜色交界处有效。模糊使用过多可能造成撤销卡顿，请谨慎使用哦");
                blurFirstFile.mkdirs();
            } else {
                App.getInstance().showToast(this, "开启模糊模式，点击一下模糊一下");
            }
            this.isBlurMode = true;
        }
    }

    public void disableBlurMode() {
        if (this.isBlurMode) {
            App.getInstance().showToast(this, "退出模糊模式");
            this.isBlurMode = false;
        }
    }

    public void fqt(View v) {
        if (this.adjustMode) {
            this.adjustMode = false;
        }
        // If the latest undo entry has mode 0 or 6, an entry of mode 2 is recorded before the tool
        // switch.
        if (this.allModulesVisible && this.undoList != null && this.undoList.size() > 0) {
            int lastMode = this.undoList.get(this.undoList.size() - 1).mode;
            if (lastMode == 0 || lastMode == 6) {
                recordAction((byte) 2);
            }
        }
        // Only the first entry builds clearBitmap at the original image size and runs clearCanvas.
        // If clearCanvas fails, the method returns before toolMode changes and autoSave stays
        // true, so the next entry retries.
        if (this.autoSave) {
            this.clearBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (!clearCanvas()) {
                return;
            }
            this.autoSave = false;
        } else if (this.blurLevel != 0) {
        }
        toolMode = 3;
        // Undo is enabled only when at least one step is saved. Redo is enabled only while
        // historyIndex is below historyCount.
        if (this.historyIndex < 1) {
            this.undoButton.setAlpha(0.5f);
            this.undoButton.setEnabled(false);
        } else {
            this.undoButton.setAlpha(1.0f);
            this.undoButton.setEnabled(true);
        }
        if (this.historyIndex >= this.historyCount || this.historyCount < 1) {
            this.redoButton.setEnabled(false);
            this.redoButton.setAlpha(0.5f);
        } else {
            this.redoButton.setEnabled(true);
            this.redoButton.setAlpha(1.0f);
        }
        this.overlayVisible = false;
        this.bgView.setImageResource(R.drawable.gx_invisible);
        onRecycle();
        // 4 is View.INVISIBLE and 0 is View.VISIBLE. The layer views are hidden, and the region
        // preview and highlight overlay are shown.
        this.editedView.setVisibility(4);
        this.colorLayerView.setVisibility(4);
        this.compositeView.setVisibility(4);
        updateCountText();
        this.fourthOverlayView.setImageBitmap(clearBitmap);
        this.historyView.setImageBitmap(previewBitmap);
        this.fourthOverlayView.setVisibility(0);
        this.historyView.setVisibility(0);
        showFenquMode();
    }

    public void initBlurEngine() {
        // Initializes only while renderScript is null. Any Throwable, including errors from
        // missing RenderScript support, is caught, and renderScript is reset to null so a later
        // call tries again.
        if (RenderScriptBlur.renderScript == null) {
            try {
                RenderScriptBlur.initRenderScript(this);
            } catch (Throwable th) {
                App.getInstance().showDialog(this, "模糊功能启动失败！");
                RenderScriptBlur.renderScript = null;
            }
        }
    }

    public void loadLayerBitmaps() {
        backupBitmap2 = null;
        tempBitmap = null;
        File var2 = new File(this.workDir + "/data2");
        if (var2.exists()) {
            try {
                // decodeStream returns an immutable bitmap, so a mutable copy is made for the
                // Canvas. Any read or decode failure is swallowed. The fallback below runs only
                // while the static field is still null.
                baseBitmap = BitmapFactory.decodeStream(new FileInputStream(var2)).copy(Bitmap.Config.ARGB_8888, true);
                this.mainCanvas = new Canvas(baseBitmap);
            } catch (Throwable th) {
            }
        }
        if (baseBitmap == null) {
            baseBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.mainCanvas = new Canvas(baseBitmap);
            this.mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        File var3 = new File(this.workDir + "/data6");
        if (var3.exists()) {
            try {
                backupBitmap = BitmapFactory.decodeStream(new FileInputStream(var3)).copy(Bitmap.Config.ARGB_8888, true);
                this.overlayCanvas2 = new Canvas(backupBitmap);
            } catch (Throwable th2) {
            }
        }
        if (backupBitmap == null) {
            backupBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.overlayCanvas2 = new Canvas(backupBitmap);
            this.overlayCanvas2.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        this.resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.overlayCanvas = new Canvas(this.resultBitmap);
        this.overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // maskBitmap and colorLayerCopy are separate copies of the two layers with their own
        // canvases. Drawing on them leaves baseBitmap and backupBitmap unchanged.
        this.maskBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.editCanvas = new Canvas(this.maskBitmap);
        this.colorLayerCopy = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.colorLayerCopyCanvas = new Canvas(this.colorLayerCopy);
        this.editedView.setImageBitmap(baseBitmap);
        this.compositeView.setImageBitmap(this.resultBitmap);
        this.colorLayerView.setImageBitmap(backupBitmap);
        refreshPreviews();
    }

    public final void toggleSplitMode() {
        if (toolMode == 3) {
            // Works only in partition mode. blurLevel 2 marks split mode. Entering split mode
            // clears the highlight overlay, and leaving it sets blurLevel back to 0.
            if (blurLevel != 2) {
                new Canvas(clearBitmap).drawColor(0, PorterDuff.Mode.CLEAR);
                this.fourthOverlayView.setImageBitmap(clearBitmap);
                blurLevel = 2;
                this.gxFqHebing.setImageResource(R.drawable.fq_hebing);
                this.gxFqChaifen.setImageResource(R.drawable.fq_chaifen2);
            } else {
                blurLevel = 0;
                this.gxFqHebing.setImageResource(R.drawable.fq_hebing);
                this.gxFqChaifen.setImageResource(R.drawable.fq_chaifen);
            }
        }
    }

    public final void showRepartitionDialog() {
        if (toolMode == 3) {
            // The confirmation puts 确定 on the negative button and 取消 on the positive one, so the
            // listeners, not the button slots, decide the action. The outer dialog shows this
            // builder only when answered 是.
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this).setTitle("重新分区").setIcon(R.drawable.logosmall)
                    .setMessage("确定重新分区吗？(不可撤销)").setNegativeButton("确定",
                            new RepartitionConfirmListener(this))
                    .setPositiveButton("取消", new RepartitionCancelListener(this));
            new AlertDialog.Builder(this).setTitle("重新分区").setIcon(R.drawable.logosmall)
                    .setMessage("重新按每个封闭小块一个区域进行分区吗？(不可撤销)")
                    .setPositiveButton("是", new ShowBuilderListener(this, confirmBuilder))
                    .setNegativeButton("否", new ValrivelNoopListener(this)).show();
        }
    }

    public void jiaocheng(View v) {
        this.tutorialClicks++;
        // After the second tap the tutorial button is hidden (8 is View.GONE) and the counter
        // restarts.
        if (this.tutorialClicks >= 2) {
            this.tutorialButton.setVisibility(8);
            this.tutorialClicks = 0;
        }
    }

    public void toggleLayerVisibility() {
        // canSaveAll decides whether the bottom icon and color layer are shown, and isLayerVisible
        // mirrors the result.
        if (!canSaveAll) {
            this.bottomIconView.setVisibility(8);
            this.colorLayerView.setVisibility(8);
            this.isLayerVisible = false;
            return;
        }
        this.bottomIconView.setVisibility(0);
        this.colorLayerView.setVisibility(0);
        this.isLayerVisible = true;
    }

    public void exitEditor() {
        // resetEraserMode runs before finish.
        resetEraserMode();
        finish();
    }

    public boolean generateRegionColors() {
        previewBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        int[] pixels = new int[width * height];
        boolean[] filled = new boolean[width * height];
        previewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < previewBitmap.getHeight(); y++) {
            for (int x = 0; x < previewBitmap.getWidth(); x++) {
                // filled marks the pixels that were transparent before any region was colored, and
                // line pixels stay false. The line pass below tests these flags rather than the
                // recolored values.
                if (pixels[(width * y) + x] == 0) {
                    filled[(width * y) + x] = true;
                } else {
                    filled[(width * y) + x] = false;
                }
            }
        }
        this.pixelCount = 46656;
        for (int i = 0; i < this.pixelCount; i++) {
            this.colorUsed[i] = false;
        }
        int regionCount = 0;
        for (int y = 0; y < previewBitmap.getHeight(); y++) {
            for (int x = 0; x < previewBitmap.getWidth(); x++) {
                int px = pixels[(width * y) + x];
                // Only a pixel still 0 here seeds a region. Each seed takes a fresh slot and is
                // counted in regionCount.
                if (px == 0) {
                    // pixelCount reaching 0 means all 46656 slots are taken. The preview is filled
                    // with one color and false is returned, so later regions get no color.
                    if (this.pixelCount == 0) {
                        App.getInstance().showAlertIf(this, canSave, "原始区块数大于上限46656,请减少区块！");
                        new Canvas(previewBitmap).drawColor(-16448251);
                        return false;
                    }
                    // Pick a random unused color slot
                    int rand = (((int) (Math.random() * 100000.0d)) % this.pixelCount) + 1;
                    int colorIndex = -1;
                    int count = 0;
                    for (int i2 = 0; i2 < 46656; i2++) {
                        if (!this.colorUsed[i2] && ++count == rand) {
                            this.colorUsed[i2] = true;
                            this.pixelCount--;
                            colorIndex = i2;
                        }
                    }
                    // Turns a slot into an opaque color: red = (slot % 36) * 7 + 5, green = (slot
                    // / 36 % 36) * 7 + 5, blue = (slot / 1296 % 36) * 7 + 5. Every channel falls
                    // in 5..250, so the 36^3 = 46656 slots give distinct colors. Adding -16777216
                    // sets alpha to 0xFF, so slot 37 becomes 0xFF0C0C05.
                    assignRegionColor(pixels, width, height, px,
                            (((colorIndex % 36) * 7 + 5) << 16) - 16777216 + (((colorIndex / 36 % 36) * 7 + 5) << 8)
                                    + ((colorIndex / 1296 % 36) * 7 + 5),
                            x, y);
                    regionCount++;
                }
            }
        }
        // The static brushSize holds the region count that updateCountText shows, and fillRegion
        // lowers it on each merge.
        brushSize = regionCount;
        // Give each line pixel the color of the nearest region pixel
        for (int y = 0; y < previewBitmap.getHeight(); y++) {
            for (int x = 0; x < previewBitmap.getWidth(); x++) {
                int rowOffset = width * y;
                int currentIndex = rowOffset + x;
                if (!filled[currentIndex]) {
                    boolean found = false;
                    // Searches square rings of radius 1..49 around the line pixel. It checks the
                    // left and right columns first, without corners and top to bottom, then the
                    // top row, then the bottom row with corners. The first pixel flagged in filled
                    // supplies its current color.
                    for (int d = 1; d < 50; d++) {
                        int top = y - d;
                        int bottom = y + d;
                        // left and right sides of the ring, without its corners
                        int row = top + 1;
                        if (row < 0) {
                            row = 0;
                        }
                        while (true) {
                            int lastRow = bottom - 1;
                            if (lastRow >= height) {
                                lastRow = height - 1;
                            }
                            if (row > lastRow) {
                                break;
                            }
                            if (x - d >= 0 && filled[(width * row) + (x - d)]) {
                                pixels[currentIndex] = pixels[(width * row) + (x - d)];
                                found = true;
                                break;
                            }
                            if (x + d < width && filled[(width * row) + (x + d)]) {
                                pixels[currentIndex] = pixels[(width * row) + (x + d)];
                                found = true;
                                break;
                            }
                            row++;
                        }
                        if (found) {
                            break;
                        }
                        if (top >= 0) {
                            int col = x - d;
                            if (col < 0) {
                                col = 0;
                            }
                            int lastCol = x + d;
                            if (lastCol >= width) {
                                lastCol = width - 1;
                            }
                            for (; col <= lastCol; col++) {
                                if (filled[(width * top) + col]) {
                                    pixels[currentIndex] = pixels[(width * top) + col];
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        if (bottom < height) {
                            int col = x - d;
                            if (col < 0) {
                                col = 0;
                            }
                            int lastCol = x + d;
                            if (lastCol >= width) {
                                lastCol = width - 1;
                            }
                            for (; col <= lastCol; col++) {
                                if (filled[(width * bottom) + col]) {
                                    pixels[currentIndex] = pixels[(width * bottom) + col];
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // Look straight up, left, down and right
                        for (int d = 1; d <= 100 && !found; d++) {
                            int above = y - d;
                            int left = x - d;
                            int below = y + d;
                            int right = x + d;
                            if (above >= 0 && filled[(width * above) + x]) {
                                pixels[currentIndex] = pixels[(width * above) + x];
                                found = true;
                            } else if (left >= 0 && filled[rowOffset + left]) {
                                pixels[currentIndex] = pixels[rowOffset + left];
                                found = true;
                            } else if (below < height && filled[(width * below) + x]) {
                                pixels[currentIndex] = pixels[(width * below) + x];
                                found = true;
                            } else if (right < width && filled[rowOffset + right]) {
                                pixels[currentIndex] = pixels[rowOffset + right];
                                found = true;
                            }
                        }
                        if (!found) {
                            // The left neighbour was already handled in this row-major pass, so
                            // copying it gives an assigned color. At x 0 the pixel above is used
                            // instead, and at (0,0) the first flagged pixel in scan order. If no
                            // pixel is flagged at all, the pixel keeps its line color.
                            if (x > 0) {
                                pixels[currentIndex] = pixels[currentIndex - 1];
                            } else if (y > 0) {
                                pixels[currentIndex] = pixels[((y - 1) * width) + x];
                            } else {
                                for (int row = 0; row < previewBitmap.getHeight(); row++) {
                                    for (int col = 0; col < previewBitmap.getWidth(); col++) {
                                        if (filled[(width * row) + col]) {
                                            pixels[currentIndex] = pixels[(width * row) + col];
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        previewBitmap = Bitmap.createBitmap(pixels, previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        return true;
    }

    /**
     * Same steps as fqt, except adjustMode is not cleared.
     */
    public final void resetEditMode() {
        if (this.allModulesVisible && this.undoList != null && this.undoList.size() > 0) {
            int lastMode = this.undoList.get(this.undoList.size() - 1).mode;
            if (lastMode == 0 || lastMode == 6) {
                recordAction((byte) 2);
            }
        }
        if (this.autoSave) {
            this.clearBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (!clearCanvas()) {
                return;
            }
            this.autoSave = false;
        } else if (this.blurLevel != 0) {
        }
        toolMode = 3;
        if (this.historyIndex < 1) {
            this.undoButton.setAlpha(0.5f);
            this.undoButton.setEnabled(false);
        } else {
            this.undoButton.setAlpha(1.0f);
            this.undoButton.setEnabled(true);
        }
        if (this.historyIndex >= this.historyCount || this.historyCount < 1) {
            this.redoButton.setEnabled(false);
            this.redoButton.setAlpha(0.5f);
        } else {
            this.redoButton.setEnabled(true);
            this.redoButton.setAlpha(1.0f);
        }
        this.overlayVisible = false;
        this.bgView.setImageResource(R.drawable.gx_invisible);
        onRecycle();
        this.editedView.setVisibility(4);
        this.colorLayerView.setVisibility(4);
        this.compositeView.setVisibility(4);
        updateCountText();
        this.fourthOverlayView.setImageBitmap(clearBitmap);
        this.historyView.setImageBitmap(previewBitmap);
        this.fourthOverlayView.setVisibility(0);
        this.historyView.setVisibility(0);
        showFenquMode();
    }

    public void updateCountText() {
        this.gxFqNumber.setText("" + brushSize);
    }
}
