package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixsatec.App;
import com.umeng.analytics.MobclickAgent;

import model.BrushSettings;
import app.util.RenderScriptBlur;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Editing screen for a line-art layer, a colour layer and a region map. The bitmaps and the action
 * list are static, so they outlive any one instance and are shared by all of them.
 */
@SuppressLint("ResourceType") public class Valrivel extends BaseActivity {
    public static Bitmap baseBitmap;
    public static Bitmap lineArtBitmap;// 线稿图
    public static Bitmap colorLayerBitmap;// 彩色层
    public static Bitmap regionBitmap;// 分区图
    public static boolean canSave;
    public static int repeatCount = 10;
    public static ArrayList<BrushSettings> actionList = new ArrayList<BrushSettings>();// 操作记录
    public ImageButton undoButton;// 后退
    public ImageButton redoButton;// 复原
    public ImageButton extractButton;
    public ImageButton eraserButton;
    public ImageButton paletteButton;// 调色板
    public SeekBar alphaSeekBar;
    public SeekBar blurSeekBar;
    public ImageView editedView;
    public ImageView compositeView;
    public ImageView historyView;
    public ImageView colorLayerView;// 彩色层
    public int versionCode;
    public Bitmap backupBitmap = null;
    public Bitmap compositeBitmap = null;
    public Bitmap lineArtSource = null;
    public Bitmap colorLayerSource = null;
    //canvas
    public Canvas lineArtCanvas = null;
    public Canvas compositeCanvas = null;
    public Canvas colorLayerCanvas = null;
    public Canvas lineArtBlurCanvas = null;
    public Canvas colorLayerBlurCanvas = null;
    public float maxAlpha = 1;
    public int stepCount = 0, currentStep = 0;
    /**
     * Must always equal the number of false entries in usedColors. repaintRegions draws a random
     * index in 1..pixelCount and walks the unused slots to find it.
     */
    public int pixelCount = 46656;// 未用过的颜色数量
    public boolean[] usedColors = new boolean[46656];// 颜色是否用过,36*36*36=46656
    public String workDir = "";// 工作目录
    public String dataDir = "";// 数据目录
    public ArrayList<BrushSettings> undoList = new ArrayList<BrushSettings>();// 回退操作列表
    public ArrayList<BrushSettings> redoList = new ArrayList<BrushSettings>();// 复位操作列表
    public Stack<Point> pointStack = new Stack<Point>();// 堆栈
    public int brushColor = Color.BLACK;// 画笔颜色

    /**
     * Runs after every edit. It clears the composite overlay and pushes an undo entry. It also
     * empties the redo list, because a new action makes older redo steps unreachable.
     */
    public void recordAction(byte operationType) {
        backupBitmap = null;
        compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        compositeView.setImageBitmap(compositeBitmap);
        resetEditState();

        undoList.add(new BrushSettings(operationType, (short) 0, (short) 0, (byte) 0, 0, 0, (byte) 0, null, null));
        redoList.clear();
        actionList.add(new BrushSettings(operationType, (short) -1, (short) -1, (byte) 100, 10.0F, 0, (byte) 10, null, null));

        // At 70 undo entries, undoBatch runs before the buttons are refreshed, so the buttons
        // reflect the list after it.
        if (undoList.size() >= 70) {
            undoBatch();
        }

        updateUndoRedoButtons();

        // Touches the "change" folder, creating it on first use, so its modification time marks
        // the latest edit.
        File changeDir = new File(workDir + "change");
        if (!changeDir.exists()) {
            changeDir.mkdirs();
        } else {
            changeDir.setLastModified(System.currentTimeMillis());
        }
    }

    // 重新分区,并给(lastX,lastY)所在区块换一个新颜色
    public void repaintRegions(int lastX, int lastY) {
        // Three passes. First, each transparent area of the line art is flood-filled with its own
        // temporary colour. Next, line pixels take the colour of the nearest filled pixel. Last,
        // the partition under (lastX, lastY) gets a fresh colour in regionBitmap.
        int width = lineArtBitmap.getWidth();
        int height = lineArtBitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        boolean[] flags = new boolean[size];
        lineArtBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // 预先 flags
        for (int yy = 0; yy < height; ++yy) {
            for (int xx = 0; xx < width; ++xx) {
                int idx = yy * width + xx;
                int px_old = pixels[idx];
                if (px_old == Color.TRANSPARENT) {// flags[i] = true;表示空白(i)点
                    flags[idx] = true;
                } else {
                    flags[idx] = false;
                }
            }
        }

        boolean[] char_used_flag_Temp = new boolean[46656];

        // 区域扩散预填充
        for (int i = 0; i < 46656; i++) {
            char_used_flag_Temp[i] = false;
        }
        int preFillCount = 46656;

        // Each fill makes its area opaque, so every connected transparent area uses exactly one
        // temporary colour. With more than 46656 areas the method alerts and returns, and
        // regionBitmap stays unchanged.
        for (int yy = 0; yy < height; ++yy) {
            for (int xx = 0; xx < width; ++xx) {
                int idx = yy * width + xx;
                int px_old = pixels[idx];
                if (px_old == Color.TRANSPARENT) {
                    if (preFillCount > 0) {
                        int c1 = -1;
                        // kk is in 1..preFillCount. The loop below picks the kk-th unused slot, so
                        // no temporary colour is given out twice.
                        int kk = (int) (Math.random() * 100000) % preFillCount + 1;
                        for (int ai = 0, bi = 0; ai < 46656; ai++) {
                            if (!char_used_flag_Temp[ai]) {
                                bi++;
                                if (bi == kk) {
                                    c1 = ai;
                                    char_used_flag_Temp[c1] = true;
                                    preFillCount--;
                                    break;
                                }
                            }
                        }

                        int newpixel_index = c1;
                        // A slot index i maps to three base-36 digits, each turned into a channel
                        // value 7*d+5 in the range 5..250. For example, i=1000 gives digits 28,
                        // 27, 0, which become red 201, green 194, blue 5, i.e. 0xFFC9C205.
                        int a1 = newpixel_index % 36, b1 = newpixel_index / 36;
                        int c12 = b1 % 36;
                        b1 /= 36;
                        // 选定随机色c
                        int c = Color.BLACK
                                + ((a1 * 7 + 5) << 16)
                                + ((c12 * 7 + 5) << 8) + (b1 * 7 + 5);
                        // 重新分区
                        floodFillRegion(pixels, width, height, px_old, c, xx, yy);// 得到分区图
                    } else {
                        App.getInstance().showAlertIf(this, canSave, "原始区块数大于上限46656,请减少区块！");
                        return;
                    }
                }
            }
        }

        // 区块扩散
        for (int yy = 0; yy < height; ++yy) {
            for (int xx = 0; xx < width; ++xx) {
                int idx = yy * width + xx;
                boolean b1 = flags[idx];
                if (!b1) {
                    for (int kk1 = 1; kk1 < 2000; kk1++) {
                        int _l = yy - kk1, _r = yy + kk1, _t = xx
                                + kk1, _b = xx - kk1;
                        int lt = _l + 1, rb = _r - 1;
                        if (lt < 0)
                            lt = 0;
                        if (rb >= height)
                            rb = height - 1;
                        boolean b2 = false;
                        while (lt <= rb) {// 左右两边扩散,实现这个扩散的技巧是引入了扩散半径变量.
                            if (_b >= 0 && flags[lt * width + _b]) {// 判定左边线上的第lt行扩散一个点
                                pixels[idx] = pixels[lt * width + _b];
                                b2 = true;
                            }
                            if (b2) {
                                break;
                            }// 已修复返回
                            if (_t < width && flags[lt * width + _t]) {// 判定右边线上的第lt行扩散一个点
                                pixels[idx] = pixels[lt * width + _t];
                                b2 = true;
                            }
                            if (b2) {
                                break;
                            }// 已修复返回
                            ++lt;
                        }
                        if (b2)
                            break;
                        // 上下扩散
                        if (_l >= 0) {
                            int ll = xx - kk1, rr = xx + kk1;
                            if (ll < 0) {
                                ll = 0;
                            }
                            if (rr >= width) {
                                rr = width - 1;
                            }
                            lt = ll;
                            while (lt <= rr) {// 上边扩散,实现这个扩散的技巧是引入了扩散半径变量.
                                if (flags[_l * width + lt]) {// 判定上边线上的第lt列扩散一个点
                                    pixels[idx] = pixels[_l * width + lt];
                                    b2 = true;
                                }
                                if (b2) {
                                    break;
                                }// 已修复返回
                                ++lt;
                            }
                        }
                        if (b2)
                            break;
                        if (_r < height) {
                            int ll = xx - kk1, rr = xx + kk1;
                            if (ll < 0) {
                                ll = 0;
                            }
                            if (rr >= width) {
                                rr = width - 1;
                            }
                            lt = ll;
                            while (lt <= rr) {// 下边扩散,实现这个扩散的技巧是引入了扩散半径变量.
                                if (flags[_r * width + lt]) {
                                    pixels[idx] = pixels[_r * width + lt];
                                    b2 = true;
                                }
                                if (b2) {
                                    break;
                                }// 已修复返回
                                ++lt;
                            }
                        }
                        if (b2)
                            break;
                    }

                }
            }
        }

        // 为所选区块挑一个未用过的颜色,颜色记录在数组usedColors中
        int new_pixels_index = -1;
        // pixelCount must be above zero here, because the modulo divides by it.
        int kk = (int) (Math.random() * 100000) % pixelCount + 1;
        for (int ai = 0, bi = 0; ai < 46656; ai++) {
            if (!usedColors[ai]) {
                bi++;
                if (bi == kk) {
                    new_pixels_index = ai;
                    usedColors[new_pixels_index] = true;
                    pixelCount--;
                    break;
                }
            }
        }

        int a1 = new_pixels_index % 36, b1 = new_pixels_index / 36;
        int c12 = b1 % 36;
        b1 /= 36;
        // 选定随机色c
        int c = Color.BLACK
                + ((a1 * 7 + 5) << 16)
                + ((c12 * 7 + 5) << 8) + (b1 * 7 + 5);
        int[] cc = new int[size];
        regionBitmap.getPixels(cc, 0, width, 0, 0, width, height);
        int px_old = pixels[lastY * width + lastX];
        int px_cc = cc[lastY * width + lastX];
        boolean b2 = false;
        // Every pixel in the same partition as (lastX, lastY) gets the new colour c. b2 notes
        // whether any pixel outside that partition still carries the old region colour px_cc.
        for (int yy = 0; yy < regionBitmap.getHeight(); ++yy) {
            for (int xx = 0; xx < regionBitmap.getWidth(); ++xx) {
                if (pixels[yy * width + xx] == px_old) {
                    cc[yy * width + xx] = c;
                } else {
                    if (!b2 && cc[yy * width + xx] == px_cc) {// 存在颜色相同区块
                        b2 = true;
                    }
                }
            }
        }
        // 没有其他同色区块时,解除旧颜色的占用
        if (!b2) {
            // This reverses the encoding above. Red gives the low digit, green the middle digit
            // and blue the high digit. For example, 0xFFC9C205 gives 28 + 27*36 + 0*1296 = 1000.
            int a1_ = (px_cc & 0xff0000) >> 16;
            int b1_ = (px_cc & 0xff00) >> 8;
            int c12_ = (px_cc & 0xff);
            int num = (((a1_ - 5) / 7))
                    + ((((b1_ - 5) / 7)) * 36)
                    + (((c12_ - 5) / 7) * 36 * 36);// 解除占用
            if (num < 46656)
                usedColors[num] = false;
        } else {
            // The old colour stays reserved while another area still uses it. repeatCount counts
            // those cases.
            repeatCount++;
            updateCountText();
        }

        // createBitmap from an int array returns an immutable bitmap, so it is copied to get a
        // mutable one.
        regionBitmap = Bitmap.createBitmap(cc, regionBitmap.getWidth(), regionBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);

        try {
            stepCount++;
            currentStep = stepCount;
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.5f);
            // Each step is saved as data<stepCount> under hb3. A failure here is only logged, and
            // the history view below is still updated.
            App.getInstance().saveBitmapPng(regionBitmap, dataDir + "/hb3/", "data" + stepCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        historyView.setImageBitmap(regionBitmap);

    }

    /**
     * mode 1 reads the line art, mode 6 the colour layer and mode 2 the base image. Any other mode
     * alerts and leaves the brush unchanged.
     */
    public void pickColor(int mode, int lastX, int lastY) {
        int r1, g1, b1, a1;
        int alpha;
        float n;
        if (mode == 1 || mode == 6) {
            Bitmap bitmap;
            if (mode == 1) {
                bitmap = lineArtBitmap;
            } else {
                bitmap = colorLayerBitmap;
            }
            int n3 = bitmap.getPixel(lastX, lastY);
            b1 = (n3 & 0xff);
            g1 = (n3 & 0xff00) >> 8;
            r1 = (n3 & 0xff0000) >> 16;
            // Java's >> keeps the sign, so any alpha of 128 or more comes out negative. Adding 256
            // restores it, e.g. 0xC8 gives -56, which becomes 200.
            a1 = (n3 >> 24);
            if (a1 < 0) {
                a1 += 256;
            }
            if (a1 <= 255 && a1 >= 0) {
                alpha = a1;
            } else {
                alpha = 0;
            }
            n = 0;
        } else if (mode == 2) {
            int n3 = baseBitmap.getPixel(lastX, lastY);
            b1 = (n3 & 0xff);
            g1 = (n3 & 0xff00) >> 8;
            r1 = (n3 & 0xff0000) >> 16;
            a1 = (n3 >> 24);
            if (a1 < 0) {
                a1 += 256;
            }
            // An alpha of -1 makes setBrushColor leave the alpha bar as it is, so picking from the
            // base image changes only the hue.
            alpha = -1;
            n = -1;
        } else {
            App.getInstance().showAlertIf(this, canSave, "不能提取分区中的颜色哦");
            return;
        }
        // 设置画笔颜色
        setBrushColor(r1, g1, b1, alpha, n);
        App.getInstance().showTimedToast(this, "取色成功", 800);
    }

    /**
     * The brush is always fully opaque. Channels must be in 0..255, or they carry into the next
     * channel. The bar shows alpha scaled to 0..100, e.g. 200 shows 78. An alpha of 0 or below
     * leaves the bar as it is.
     */
    public void setBrushColor(int r2, int g2, int b2, int a2, float w2) {
        brushColor = (r2 << 16) + Color.BLACK
                + (g2 << 8) + b2;
        ((GradientDrawable) paletteButton.getBackground()).setColor(brushColor);
        if (a2 > 0)
            alphaSeekBar.setProgress((a2 * 100) / 255);
    }

    public void loadHistory(File file) {
        try {
            // decodeStream returns an immutable bitmap, and null if the file cannot be decoded. In
            // that case the copy throws and the error dialog below is shown.
            lineArtBitmap = BitmapFactory.decodeStream(new FileInputStream(file))
                    .copy(Bitmap.Config.ARGB_8888, true);
            // 换了图像后,重新初始化画布
            {
                // The old canvases draw into the replaced bitmaps, so new ones are created for the
                // new bitmaps.
                lineArtCanvas = new Canvas(lineArtBitmap);
            }

            // The colour layer is read from history6 under the same file name as the line art.
            colorLayerBitmap = BitmapFactory.decodeStream(
                    new FileInputStream(new File(workDir + "history6/" + file.getName()))).copy(Bitmap.Config.ARGB_8888, true);
            colorLayerCanvas = new Canvas(colorLayerBitmap);

            App.getInstance().copyFile(workDir + "history/" + file.getName(), workDir
                    + "data2");
            App.getInstance().copyFile(workDir + "history6/" + file.getName(),
                    workDir + "data6");
            // 拷贝记录文件
            if (new File(workDir + "historyrecord/" + file.getName()).exists()) {
                App.getInstance().copyFile(workDir + "historyrecord/" + file.getName(), workDir + "c.txt");
            }

            // 复制操作步骤文件
            if (new File(workDir + "historyaction/" + file.getName() + "/")
                    .exists()) {

                // The action folder is deleted and recreated as a single subfolder named after the
                // first number read from the saved action entry.
                int version = App.getInstance().readFirstNumber(
                        new File(workDir + "historyaction/" + file.getName()
                                + "/"));

                App.getInstance().deleteRecursive(new File(workDir + "action/"));
                new File(workDir + "action/" + version).mkdirs();
            }
            initEditor();
            MobclickAgent.a(this, "tihuanxiangao");
        } catch (Exception e) {
            App.getInstance().showDialog(this, "替换出错!");
        }
    }

    //通过 通道控制,调节一点透明度
    public void adjustAlpha(boolean increase, int mode) {// mode==1线稿图 mode==6彩色层
        // Alpha is scaled per pixel: by 5/4 when increasing (capped at 255) and by 3/4 when
        // decreasing. For example, 200 becomes 250 or 150, and 240 becomes 255 up. A zero alpha
        // stays zero, and 1 becomes 0 down, so fully clear pixels never come back.
        disableBlurMode();
        if (mode == 1) {// 线稿图
            if (increase) {
                int[] pixels2 = new int[lineArtBitmap.getWidth() * lineArtBitmap.getHeight()];
                lineArtBitmap.getPixels(pixels2, 0, lineArtBitmap.getWidth(), 0, 0, lineArtBitmap.getWidth(),
                        lineArtBitmap.getHeight());
                for (int i = 0; i < lineArtBitmap.getHeight(); i++) {
                    for (int j = 0; j < lineArtBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * lineArtBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 5) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * lineArtBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * baseBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                lineArtBitmap = Bitmap.createBitmap(pixels2, lineArtBitmap.getWidth(),
                        lineArtBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                lineArtBitmap = lineArtBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                int[] pixels2 = new int[lineArtBitmap.getWidth() * lineArtBitmap.getHeight()];
                lineArtBitmap.getPixels(pixels2, 0, lineArtBitmap.getWidth(), 0, 0, lineArtBitmap.getWidth(),
                        lineArtBitmap.getHeight());
                for (int i = 0; i < lineArtBitmap.getHeight(); i++) {
                    for (int j = 0; j < lineArtBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * lineArtBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 3) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * lineArtBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * baseBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                lineArtBitmap = Bitmap.createBitmap(pixels2, lineArtBitmap.getWidth(),
                        lineArtBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                lineArtBitmap = lineArtBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // The bitmap was replaced, so the canvas has to be rebuilt to point at the new one.
            lineArtCanvas = new Canvas(lineArtBitmap);
            editedView.setImageBitmap(lineArtBitmap);
        } else if (mode == 6) {// 彩色层
            if (increase) {
                int[] pixels2 = new int[colorLayerBitmap.getWidth() * colorLayerBitmap.getHeight()];
                colorLayerBitmap.getPixels(pixels2, 0, colorLayerBitmap.getWidth(), 0, 0, colorLayerBitmap.getWidth(), colorLayerBitmap.getHeight());
                for (int i = 0; i < colorLayerBitmap.getHeight(); i++) {
                    for (int j = 0; j < colorLayerBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * colorLayerBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 5) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * colorLayerBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * colorLayerBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                colorLayerBitmap = Bitmap.createBitmap(pixels2, colorLayerBitmap.getWidth(), colorLayerBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                colorLayerBitmap = colorLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                int[] pixels2 = new int[colorLayerBitmap.getWidth() * colorLayerBitmap.getHeight()];
                colorLayerBitmap.getPixels(pixels2, 0, colorLayerBitmap.getWidth(), 0, 0, colorLayerBitmap.getWidth(), colorLayerBitmap.getHeight());
                for (int i = 0; i < colorLayerBitmap.getHeight(); i++) {
                    for (int j = 0; j < colorLayerBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * colorLayerBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 3) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * colorLayerBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * baseBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                colorLayerBitmap = Bitmap.createBitmap(pixels2, colorLayerBitmap.getWidth(), colorLayerBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                colorLayerBitmap = colorLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            colorLayerCanvas = new Canvas(colorLayerBitmap);
            colorLayerView.setImageBitmap(colorLayerBitmap);
        }
        refreshLayerViews();
        // The undo codes are 3/4 for the line art and 11/12 for the colour layer
        // (increase/decrease). This runs after the views are refreshed.
        if (mode == 1) {
            if (increase)
                recordAction((byte) 3);
            else
                recordAction((byte) 4);
        } else if (mode == 6) {
            if (increase)
                recordAction((byte) 11);
            else
                recordAction((byte) 12);
        }
    }

    /**
     * Scanline fill with an explicit stack, so depth is limited by the heap and not the call
     * stack. It fills the run on the seed row, then scans the rows above and below that run for
     * new seeds. pointStack is shared, and it is empty when the loop ends.
     */
    public final void floodFillRegion(int[] pixels, int w, int h, int targetColorPixel,
                                      int replaceColorPixel, int xx, int yy) {
        Point node;
        int x1;
        pointStack.push(new Point(xx, yy));
        while (!pointStack.isEmpty()) {
            node = pointStack.pop();
            // 反向探测,向左
            x1 = fillSpanLeft(pixels, targetColorPixel, w, h, replaceColorPixel, node.x, node.y);
            int spanLeft = node.x - x1 + 1;
            // 正向探测,向右
            int spanRight = fillSpanRight(pixels, targetColorPixel, w, h, replaceColorPixel, node.x + 1, node.y);
            spanRight += node.x;
            if (0 <= node.y - 1)
                scanLineSeeds(pixels, targetColorPixel, w, h, node.y - 1, spanLeft, spanRight);
            if (node.y + 1 < h)
                scanLineSeeds(pixels, targetColorPixel, w, h, node.y + 1, spanLeft, spanRight);

        }
    }

    // 在(x,y)处做圆形模糊, mode:1线稿图,6彩色层
    public boolean blurArea(int x, int y, int mode, float size, float blurLevel) {

        // blurLevel is clamped to 2..20. radius is 1.5 times size, at least 1; e.g. size 10 gives
        // 15. The radius then shrinks so the (2r+1)-square stays inside the image.
        if (blurLevel < 2)
            blurLevel = 2;
        else if (blurLevel > 20)
            blurLevel = 20;
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        int radius = (int) Math.max(1, size * (3) / 2);
        // 半径不超出图片边界
        if (x - radius < 0)
            radius = x;
        if (y - radius < 0)
            radius = y;
        if (x + radius >= this.lineArtSource.getWidth()) {
            radius = this.lineArtSource.getWidth() - x - 1;
        }
        if (y + radius >= this.lineArtSource.getHeight()) {
            radius = this.lineArtSource.getHeight() - y - 1;
        }
        // A point on the image edge leaves no room for a square, so nothing is drawn and false is
        // returned.
        if (radius < 1) {
            return false;
        }

        Bitmap bitmap = null;
        Rect rect = null;
        Rect rect1 = null;
        Canvas canvas = null;
        if (mode == 1) {
            bitmap = Bitmap
                    .createBitmap(this.lineArtSource, x - radius, y - radius, radius * 2 + 1,
                            radius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);
            // If RenderScript throws anything, this call uses the software blur, and renderScript
            // is set to null so later calls skip RenderScript.
            if (RenderScriptBlur.renderScript != null) {
                try {
                    bitmap = RenderScriptBlur.blur(bitmap, blurLevel);
                } catch (Throwable e1) {
                    bitmap = App.getInstance().blurBitmap(bitmap, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else
                bitmap = App.getInstance().blurBitmap(bitmap, 3, false);
            // The blurred square is masked to a circle. SRC_ATOP then draws it only where the
            // target layer already has pixels.
            bitmap = App.getInstance().toCircleBitmap(bitmap, radius);
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            rect1 = new Rect(x - radius, y - radius, x + radius, y + radius);
            canvas = this.lineArtBlurCanvas;
        } else if (mode == 6) {
            bitmap = Bitmap
                    .createBitmap(this.colorLayerSource, x - radius, y - radius, radius * 2 + 1,
                            radius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);
            // RenderScript 不可用时改用软件模糊
            if (RenderScriptBlur.renderScript != null) {
                try {
                    bitmap = RenderScriptBlur.blur(bitmap, blurLevel);
                } catch (Throwable e1) {
                    bitmap = App.getInstance().blurBitmap(bitmap, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else
                bitmap = App.getInstance().blurBitmap(bitmap, 3, false);
            bitmap = App.getInstance().toCircleBitmap(bitmap, radius);
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            rect1 = new Rect(x - radius, y - radius, x + radius, y + radius);
            canvas = this.colorLayerBlurCanvas;
        } else {
            // Modes other than 1 and 6 draw nothing but still return true.
            return true;
        }
        canvas.drawBitmap(bitmap, rect, rect1, paint);
        return true;
    }
}
