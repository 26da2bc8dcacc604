package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.pallette.ColorPickerDialogFragment;
import com.umeng.analytics.MobclickAgent;
import model.BrushSettings;
import app.valrivel.ui.CompressSourceListener;
import app.valrivel.ui.ExpandCanvasListener;
import app.valrivel.ui.ExpandSourceListener;
import app.valrivel.ui.ValrivelCancelListener;
import app.valrivel.ui.ValrivelCancelListener2;
import app.valrivel.ui.ShrinkCanvasListener;
import app.valrivel.ui.SubmitCancelListener;
import app.valrivel.ui.SubmitConfirmListener;
import app.support.helper.core.BrushHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 勾线编辑界面
 */
@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {
    public ImageButton undoButton;
    public ImageButton redoButton;
    public ImageButton finishButton;
    public ImageButton eraserButton;
    public ImageButton brushButton2;
    public ImageButton extractButton;   // 取色器按钮
    public ImageButton penButton;
    public ImageButton paletteButton;

    public TextView counterText;
    public LinearLayout barsLayout;
    public SeekBar sizeSeekBar;
    public SeekBar alphaSeekBar;
    public SeekBar blurSeekBar;

    public ImageView canvasView;
    public ImageView compositeView;
    public ImageView historyView;
    public ImageView fourthOverlayView;

    public static Bitmap originalBitmap;
    public Bitmap backupBitmap2 = null;
    public static Bitmap baseBitmap;
    public Bitmap resultBitmap = null;
    public static Bitmap previewBitmap;
    public Bitmap clearBitmap = null;
    public Bitmap tempBitmap = null;
    public Bitmap maskBitmap = null;
    public static Bitmap backupBitmap;

    public Canvas mainCanvas = null;
    public Canvas overlayCanvas2 = null;

    public int viewWidth;
    public float blurAmount = 0.2f;
    public int toolMode = 1;
    public int brushType = 1;
    public boolean eraserActive = false;
    public int historyIndex = 0;
    public int historyCount = 0;
    public int blurLevel = 0;

    public BrushHelper brushHelper = null;
    public int pickStage = 0;
    public int currentColor = Color.BLACK;
    public boolean colorUsed[] = new boolean[216 * 216];

    public String workDir = "";
    public String dataDir = "";

    public int canvasHeight;
    public boolean blurMode = false;
    public boolean allModulesVisible = true;

    public boolean isSelectMode = false;
    public boolean running = true;
    public int appVersion;

    public ColorPickerDialogFragment colorPickerDialog;
    public int brushColor = Color.BLACK;

    // ===== 撤销/重做操作栈 =====
    public ArrayList<BrushSettings> undoList = new ArrayList<BrushSettings>();
    public ArrayList<BrushSettings> redoList = new ArrayList<BrushSettings>();
    public static ArrayList<BrushSettings> actionList = new ArrayList<BrushSettings>();

    public long lastResumeTime = 0;
    public static int historyIndex2;
    public int pauseSaveState = 0;
    public long lastClickTime = 0;

    public boolean adjustMode = false;
    public static boolean canSave;

    public static int brushSize = 10;
    public static int actionCount2;
    public boolean isLayerVisible = true;
    public boolean canSaveAll = true;
    public ImageView colorView;
    public ImageView bgView;
    public ImageView editedToggleView;
    public TextView editedLabelView;
    public ImageView bottomIconView;
    public ImageView gxFqHebing;
    public ImageView gxFqChaifen;

    /**
     * 后台刷新线程
     * 运行期间：
     * 1. 无操作超过3秒时发送一次 16 消息
     * 2. 每200毫秒发送一次 25 消息
     */
    class RefreshThread extends Thread {
        public RefreshThread() {
        }

        @Override
        public void run() {
            // The loop ends only when running turns false, which onDestroy does.
            while (running) {
                long now = System.currentTimeMillis();
                // idleFlag is cleared after sending, so message 16 goes out once per idle spell of
                // more than 3000 ms until something sets the flag again.
                if (idleFlag && (now - lastActionTime) > 3000) {
                    idleFlag = false;
                    Message msg = new Message();
                    msg.what = 16;
                    messageHandler.sendMessage(msg);
                }
                // Message 25 is sent on every pass whether or not the editor is idle, so the
                // handler gets it about five times a second.
                Message msg25 = new Message();
                msg25.what = 25;
                messageHandler.sendMessage(msg25);
                App.getInstance().sleepMillis(200);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns from ValrivelResult; the editor closes only if that screen asked for it.
        if (requestCode == 0) {
            if (ValrivelResult.closeRequested) {
                exitEditor();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Request 2 returns a picked image; it is handled only on RESULT_OK, so data is
            // expected to be non-null here.
            Uri selectedUri = data.getData();
            Bitmap selectedBitmap = App.getInstance().decodeUri(selectedUri, 3000, 3000);
            // Pictures over 2,000,000 pixels and pictures between 1,100,000 and 2,000,000 pixels
            // are scaled down by different rules before any size check.
            if (selectedBitmap.getHeight() * selectedBitmap.getWidth() > 2000000) {
                selectedBitmap = App.getInstance().scaleToArea(selectedBitmap, 1000, 1400);
            } else if (selectedBitmap.getHeight() * selectedBitmap.getWidth() > 1100000) {
                // The first argument grows with the source area. For example, an area of 1,600,000
                // gives (1,600,000 + 2,200,000) / 3 = 1,266,666, so 1266 is passed along with
                // 1000.
                int targetArea = (selectedBitmap.getHeight() * selectedBitmap.getWidth() + 2200000) / 3;
                selectedBitmap = App.getInstance().scaleToArea(selectedBitmap, targetArea / 1000, 1000);
            }
            // The check runs after scaling, so it applies to the scaled size and not the picked
            // one.
            if (selectedBitmap.getHeight() * selectedBitmap.getWidth() < 40000) {
                App.getInstance().showDialog(this, "所选图片尺寸过低，请选择像素大于4万（200×200）的图片~~");
            } else if (selectedBitmap.getHeight() == originalBitmap.getHeight() && selectedBitmap.getWidth() == originalBitmap.getWidth()) {
                originalBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                canvasView.setImageBitmap(originalBitmap);
                try {
                    App.getInstance().saveBitmapPng(originalBitmap, dataDir, "data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Only the areas are compared. A picture with the same area but a different shape
                // falls into the "smaller" dialog.
                int canvasArea = originalBitmap.getHeight() * originalBitmap.getWidth();
                AlertDialog.Builder resizeDialog = (selectedBitmap.getHeight() * selectedBitmap.getWidth() > canvasArea)
                        ? new AlertDialog.Builder(this).setTitle("尺寸变更").setIcon(R.drawable.logosmall)
                        .setMessage("所选新原图尺寸:" + selectedBitmap.getWidth() + "×" + selectedBitmap.getHeight() + "大于当前画布尺寸，请选择处理方式\r\n1.压缩新原图：将新原图压缩到当前画布尺寸，勾线与分区不变:\r\n2.扩展画布:将画布扩展到新原图尺寸，勾线拉伸放大，分区清零，勾线过程记录清零，操作后不可恢复，请慎用！")
                        .setNegativeButton("压缩新原图", new CompressSourceListener(this, selectedBitmap))
                        .setPositiveButton("取消", new ValrivelCancelListener(this))
                        .setNeutralButton("扩展画布", new ExpandCanvasListener(this, selectedBitmap))
                        : new AlertDialog.Builder(this).setTitle("尺寸变更").setIcon(R.drawable.logosmall)
                        .setMessage("所选新原图尺寸:" + selectedBitmap.getWidth() + "×" + selectedBitmap.getHeight() + "小于当前画布尺寸，请选择处理方式\r\n扩展新原图：将新原图扩展到当前画布尺寸，勾线与分区不变:\r\n收缩画布:将画布收缩到新原图尺寸，勾线尺寸缩小，分区清零，勾线过程记录清零，操作后不可恢复，请慎用！")
                        .setNeutralButton("扩展新原图", new ExpandSourceListener(this, selectedBitmap))
                        .setPositiveButton("取消", new ValrivelCancelListener2(this))
                        .setNegativeButton("收缩画布", new ShrinkCanvasListener(this, selectedBitmap));
                resizeDialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_valrivel);
        ButterKnife.bind(this);

        // A stored height of 1917 makes the screen size be measured again before it is read below.
        if (App.getInstance().screenHeight == 1917) {
            App.getInstance().updateScreenSize(this);
        }
        viewWidth = App.getInstance().screenWidth;
        appVersion = App.getInstance().screenHeight;

        App.restartIfNeeded();
        App.getInstance().addActivity(this);

        // originalBitmap is static and has to be set before this screen opens. onDestroy nulls it,
        // so every launch must set it again.
        if (originalBitmap == null) {
            App.getInstance().showToast(this, "遇到问题，退出勾线");
            exitEditor();
            return;
        }
        // canSave is static and is cleared again in onDestroy.
        canSave = true;

        initViews();
        initEditor();

        if (!new File(workDir + "start").exists()) {
            new File(workDir + "start").mkdirs();
        }
        // Total editing time in milliseconds is kept as the name of the single directory under
        // usetime/. onPause writes it back.
        historyIndex2 = App.getInstance().readFirstNumber(new File(workDir + "usetime/"));
        if (historyIndex2 < 0) {
            historyIndex2 = 0;
        }
        new RefreshThread().start();
        MobclickAgent.a(this, "gouxian");
        canSaveAll = true;
        toggleLayerVisibility();
        try {
            colorPickerDialog = new ColorPickerDialogFragment();
            colorPickerDialog.setListener(color -> {
                brushColor = color;
                ((GradientDrawable) paletteButton.getBackground()).setColor(brushColor);
            });
            // A "change" file whose time is more than 60 s newer than the latest of data2, data4
            // and data6 means the last session ended without a full save.
            File changeFlag = new File(workDir + "change");
            if (changeFlag.exists()) {
                long changeTime = changeFlag.lastModified();
                File data2 = new File(workDir + "/data2");
                File data4 = new File(workDir + "/data4");
                File data6 = new File(workDir + "/data6");
                long latestSaveTime = 0;
                if (data2.exists()) {
                    latestSaveTime = data2.lastModified();
                }
                if (data4.exists() && data4.lastModified() > latestSaveTime) {
                    latestSaveTime = data4.lastModified();
                }
                if (data6.exists() && data6.lastModified() > latestSaveTime) {
                    latestSaveTime = data6.lastModified();
                }
                if (latestSaveTime < changeTime - 60000) {
                    File historyDir = new File(workDir + "history/");
                    if (historyDir.exists()) {
                        // A history entry with no matching name under history6/ is deleted. The
                        // warning appears only if entries are still left after that.
                        for (File historyFile : historyDir.listFiles()) {
                            File correspondingH6 = new File(workDir + "history6/" + historyFile.getName());
                            if (!correspondingH6.exists()) {
                                App.getInstance().deleteRecursive(historyFile);
                            }
                        }
                        if (historyDir.listFiles().length > 0) {
                            App.getInstance().showDialog(this, "您的作品疑似上次退出未完整保存，如有大量丢失可以打开工具箱-替换历史线稿查看是否可以替换自动保存的历史线稿");
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onDestroy() {
        // The static bitmaps are recycled and nulled here, so nothing from this session is shown
        // by the next launch.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (backupBitmap2 != null && !backupBitmap2.isRecycled()) {
            backupBitmap2.recycle();
            backupBitmap2 = null;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (clearBitmap != null && !clearBitmap.isRecycled()) {
            clearBitmap.recycle();
            clearBitmap = null;
        }
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
        App.getInstance().removeActivity(this);
        canSave = false;
        // Stops RefreshThread after its current 200 ms sleep.
        running = false;
        // The hb directories hold per-session work files. For example, hb3 holds the snapshots
        // that redo reads in tool mode 3, so redo history does not survive this screen.
        File h1Dir = new File(workDir + "/hb1/");
        if (h1Dir.exists()) {
            App.getInstance().deleteRecursive(h1Dir);
        }
        File h2Dir = new File(workDir + "/hb2/");
        if (h2Dir.exists()) {
            App.getInstance().deleteRecursive(h2Dir);
        }
        File h3Dir = new File(workDir + "/hb3/");
        if (h3Dir.exists()) {
            App.getInstance().deleteRecursive(h3Dir);
        }
        File h6Dir = new File(workDir + "/hb6/");
        if (h6Dir.exists()) {
            App.getInstance().deleteRecursive(h6Dir);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Adds the time since the last resume. Resetting lastResumeTime means a second pause
        // without a resume counts only the extra time.
        historyIndex2 = (int) (historyIndex2 + (System.currentTimeMillis() - lastResumeTime));
        lastResumeTime = System.currentTimeMillis();
        // The old usetime directory is removed first, so the next read finds only the new number.
        App.getInstance().deleteRecursive(new File(workDir + "usetime"));
        new File(workDir + "usetime/" + historyIndex2).mkdirs();
        try {
            if (previewBitmap != null) {
                App.getInstance().saveBitmapPng(previewBitmap, dataDir, "data4");
            }
            saveBitmaps();
            // pauseSaveState makes the save-and-new-canvas step run once per pause. onResume shows
            // the notice and sets it back to 0.
            if (pauseSaveState == 0) {
                pauseSaveState = 1;
                newCanvas();
            }
        } catch (Throwable ignore) {
        }
        super.onPause();
        MobclickAgent.a(this);
        // pendingCount goes up in onResume and down here, and is kept from going below 0.
        if (App.pendingCount > 0) {
            App.pendingCount--;
        }
    }

    @Override
    public void onResume() {
        App.restartIfNeeded();
        super.onResume();
        App.getInstance().setScreenBrightness(this);
        lastResumeTime = System.currentTimeMillis();
        if (brushHelper != null) {
            brushHelper.refresh();
        }
        MobclickAgent.b(this);
        updateUndoRedoButtons();
        if (toolMode != 3) {
            refreshPreviews();
        }
        App.pendingCount++;

        // The bitmap can be null here if onDestroy ran or onCreate was left early, so the screen
        // closes instead of drawing.
        if (originalBitmap == null) {
            App.getInstance().showToast(this, "遇到问题，退出勾线");
            this.finish();
        }
        if (pauseSaveState == 1) {
            App.getInstance().showToast(this, "离开界面自动保存数据，撤销重置");
        }
        pauseSaveState = 0;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.eyes_fenqu:
                resetEditMode();
                break;
            case R.id.gx_fq_chaifen:
            case R.id.gx_chaifen:
                toggleSplit();
                break;
            case R.id.gx_fq_chongzhi:
            case R.id.gx_chongzhi:
                showRepartitionDialog();
                break;
            case R.id.gx_fq_hebing:
            case R.id.gx_hebing:
                toggleSplitMerge();
                break;
            case R.id.gx_mohu:
                showBlurMode();
                break;
            case R.id.gx_miaodian:
                showPenMode();
                break;
            case R.id.gx_yuantu:
                enterAdjustMode();
                break;
            default:
                break;
        }
    }

    public void qiandao(View view) {
    }

    public void showSubmitDialog() {
        // Taps less than 1000 ms apart are ignored, so only one submit dialog opens.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        AlertDialog.Builder submitDialog = new AlertDialog.Builder(this);
        submitDialog.setTitle("提交").setIcon(R.drawable.logosmall).setMessage("提交后撤销功能将重置，确定提交吗？");
        submitDialog.setPositiveButton("确定", new SubmitConfirmListener(this));
        submitDialog.setNegativeButton("取消", new SubmitCancelListener(this)).show();
    }

    public void palette(View view) {
        // The lock makes calls on this activity run one at a time when showing the picker. Show
        // errors are swallowed.
        synchronized (this) {
            if (colorPickerDialog != null) {
                try {
                    colorPickerDialog.show(getSupportFragmentManager(), "", brushColor);
                } catch (Throwable throwable) {
                }
            }
        }
    }

    public void refreshButtonImages() {
        if (eraserActive) {
            eraserButton.setImageResource(R.drawable.gx_xiangpi2);
        } else {
            eraserButton.setImageResource(R.drawable.gx_xiangpi);
        }
        if (isSelectMode) {
            penButton.setImageResource(R.drawable.gx_pen2);
        } else {
            penButton.setImageResource(R.drawable.gx_pen);
        }
        compositeView.setVisibility(View.INVISIBLE);
        historyView.setVisibility(View.INVISIBLE);
        fourthOverlayView.setVisibility(View.INVISIBLE);
    }

    public void quseguan(View view) {
        if (!blurMode) {
            extractButton.setImageResource(R.drawable.gx_quseqi2);
            blurMode = true;
        } else {
            extractButton.setImageResource(R.drawable.gx_quseqi);
            blurMode = false;
        }
    }

    public void performActionTwo() {
        if (allModulesVisible) {
            setToolState((byte) 2);
        }
    }

    public void redo(View view) {
        if (toolMode == 3) {
            // In tool mode 3, redo steps through saved snapshots hb3/data1..historyCount instead
            // of the stroke lists.
            if (historyIndex < historyCount) {
                historyIndex++;
                try {
                    // If the snapshot file is missing, the index still advances and the current
                    // preview stays.
                    if (new File(workDir + "/hb3/data" + historyIndex).exists()) {
                        previewBitmap = BitmapFactory.decodeStream(new FileInputStream(workDir + "/hb3/data" + historyIndex)).copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Picking state is reset and the overlay is cleared, because the picks were
                    // made against the previous snapshot.
                    blurLevel = 0;
                    pickStage = 0;
                    new Canvas(clearBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    buildColorPalette();
                    updateCountText();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                fourthOverlayView.setImageBitmap(clearBitmap);
                historyView.setImageBitmap(previewBitmap);

                historyView.setVisibility(View.VISIBLE);
                fourthOverlayView.setVisibility(View.VISIBLE);

                undoButton.setAlpha(1.0f);
                undoButton.setEnabled(true);
            }
            if (historyIndex == historyCount) {
                redoButton.setAlpha(0.5f);
                redoButton.setEnabled(false);
            }
        } else {
            // In other modes the newest redo entry moves back to undoList and actionList and is
            // drawn again.
            if (redoList != null && redoList.size() > 0) {
                BrushSettings action = redoList.get(redoList.size() - 1);
                undoList.add(action);
                actionList.add(action);
                redoList.remove(redoList.size() - 1);
                drawStroke(action.mode, action.width, action.height, action.style, action.scale, action.count, action.level, action.points, action.offsets);
                // Modes in the first list select brush type 1 and those in the second select type
                // 6. Any other mode leaves brushType unchanged.
                if (action.mode == 0 || action.mode == 1 || action.mode == 3 || action.mode == 4 || action.mode == 5 || action.mode == 9 || action.mode == 16 || action.mode == 18) {
                    brushType = 1;
                } else if (action.mode == 6 || action.mode == 8 || action.mode == 7 || action.mode == 11 || action.mode == 12 || action.mode == 10 || action.mode == 17 || action.mode == 19) {
                    brushType = 6;
                }
                refreshPreviews();
                updateUndoRedoButtons();
                compositeView.setImageBitmap(resultBitmap);
                compositeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks which colour buckets appear in the preview and stores the number of distinct exact
     * colours in brushSize.
     */
    public void buildColorPalette() {
        for (int i = 0; i < (216 * 216); i++) {
            colorUsed[i] = false;
        }
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        int[] pixels = new int[width * height];
        previewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each new colour is looked up with a linear scan, so the preview is expected to hold at
        // most 216*216 distinct colours, the size of this table.
        int[] colorLookup = new int[216 * 216];
        int colorCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index2 = (y * width) + x;
                int i;
                int pixelColor = pixels[index2];
                boolean foundInLookup = false;
                for (i = 0; i < colorCount; i++) {
                    if (pixelColor == colorLookup[i]) {
                        foundInLookup = true;
                        break;
                    }
                }
                if (!foundInLookup) {
                    colorLookup[colorCount] = pixelColor;
                    colorCount++;
                    int r = Color.red(pixelColor);
                    int g = Color.green(pixelColor);
                    int b = Color.blue(pixelColor);
                    // Each channel maps to (c-5)/7, which truncates toward zero. Values 0..11 give
                    // 0 and 255 gives 35. White therefore lands on 35 + 35*36 + 35*1296 = 46655,
                    // the last slot.
                    int colorIndex = (((r - 5) / 7) + (((g - 5) / 7) * 36) + (((b - 5) / 7) * 1296));
                    if (colorIndex < 216 * 216) {
                        colorUsed[colorIndex] = true;
                    }
                }
            }
        }
        brushSize = colorCount;
    }

    public void ssc(View view) {
        if (adjustMode) {
            adjustMode = false;
        }
        if (toolMode == 3 || toolMode == 2) {
            updateUndoRedoButtons();
            refreshButtonImages();
        } else if (toolMode != 6 && allModulesVisible && undoList != null && undoList.size() > 0 && undoList.get(undoList.size() - 1).mode == 0) {
            wcxt(null);
        }
        if (canSaveAll) {
            compositeView.setVisibility(View.VISIBLE);
        }
        sizeSeekBar.setVisibility(View.VISIBLE);
        alphaSeekBar.setVisibility(View.VISIBLE);
        blurSeekBar.setVisibility(View.VISIBLE);
        penButton.setVisibility(View.VISIBLE);
        if (toolMode != 6) {
            toolMode = 6;
        }
        exitAdjustMode();
    }

    public void sscshow(View view) {
        // Flips the layer visibility and redraws the previews; the seek bars and pen button are
        // shown again.
        isLayerVisible = !isLayerVisible;
        refreshPreviews();
        sizeSeekBar.setVisibility(View.VISIBLE);
        alphaSeekBar.setVisibility(View.VISIBLE);
        blurSeekBar.setVisibility(View.VISIBLE);
        penButton.setVisibility(View.VISIBLE);
    }

    public final void toggleSplitMerge() {
        // Merge picking applies only in tool mode 3. Turning it on restarts the pick with black as
        // the current colour.
        if (toolMode == 3) {
            if (blurLevel != 1) {
                blurLevel = 1;
                pickStage = 0;
                currentColor = Color.BLACK;
                gxFqHebing.setImageResource(R.drawable.fq_hebing2);
                gxFqChaifen.setImageResource(R.drawable.fq_chaifen);
            } else if (blurLevel == 1) {
                // Turning it off clears the pick overlay.
                new Canvas(clearBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                fourthOverlayView.setImageBitmap(clearBitmap);
                gxFqHebing.setImageResource(R.drawable.fq_hebing);
                gxFqChaifen.setImageResource(R.drawable.fq_chaifen);
                blurLevel = 0;
            }
        }
    }
}
