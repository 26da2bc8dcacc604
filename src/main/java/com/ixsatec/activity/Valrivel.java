/*
 * Runs an editor that draws over a source picture on two layers: a line layer (baseBitmap,
 * toolMode 1) and a colour layer (backupBitmap, toolMode 6). In toolMode 3 it turns the line layer
 * into a map of uniquely coloured regions (previewBitmap), which taps recolour or re-split. The
 * TouchHandler draws and records each gesture as a BrushSettings action in undoList and
 * actionList. Undo copies the checkpoint layers (maskBitmap, colorLayerCopy) back and replays
 * undoList through drawStroke, while undoBatch folds old entries into the checkpoint through
 * applyStoredStroke. Both replayers and the live pen share point-history fields, so actions must
 * be applied in recorded order; layers, maps, counters and records persist under workDir.
 */
package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.ixsatec.App;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.ixsatec.pallette.ColorPickerDialogFragment;
import model.BrushSettings;
import app.valrivel.ui.ValrivelMessageHandler;
import app.valrivel.ui.ValrivelSeekBarListener;
import app.valrivel.ui.RedoButtonTouchListener;
import app.valrivel.ui.SaveAllOutlineListener;
import app.valrivel.ui.SaveOutlineListener;
import app.valrivel.ui.UndoButtonTouchListener;
import app.valrivel.ui.PressBackgroundListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import com.ixsatec.R;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.BitmapFactory;
import com.umeng.analytics.MobclickAgent;
import app.util.RenderScriptBlur;
import java.io.FileInputStream;
import app.valrivel.ui.ValrivelChoiceListener;
import app.valrivel.ui.ColorLayerCancelListener;
import app.valrivel.ui.ColorLayerOkListener;
import app.valrivel.ui.ValrivelNoopListener;
import app.valrivel.ui.RepartitionCancelListener;
import app.valrivel.ui.ValrivelRefreshListener;
import app.valrivel.ui.ShowBuilderListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import butterknife.ButterKnife;
import app.valrivel.ui.CompressSourceListener;
import app.valrivel.ui.ReplaceSourceCopyListener;
import app.valrivel.ui.ReplaceBitmapClickListener;
import app.valrivel.ui.ValrivelCancelListener;
import app.valrivel.ui.ResizeCancelListener;
import app.valrivel.ui.CompressCanvasListener;
import app.valrivel.ui.SubmitCancelListener;
import app.valrivel.ui.OpenResultClickListener;
import java.io.IOException;
import android.graphics.PointF;
import android.view.MotionEvent;
import app.valrivel.ui.DarkenColourLayerListener;
import app.valrivel.ui.DarkenLineLayerListener;
import app.valrivel.ui.ValrivelAlertDisplayListener;
import app.valrivel.ui.ValrivelCloseListener;
import app.valrivel.ui.LightenCancelListener;
import app.valrivel.ui.LightenColourLayerListener;
import app.valrivel.ui.LightenLineLayerListener;
import app.valrivel.ui.ValrivelAlertShowListener;
import app.valrivel.ui.ValrivelDismissListener;
import app.valrivel.ui.WorkMenuListener;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {

	// Posts message 25 every 200 ms, and message 16 once after the idle flag has been set for over 3 s.
	class RefreshThread extends Thread {
		public RefreshThread() {

		}

		@Override
		public void run() {
			// The loop ends only when running is cleared, which onDestroy does. Each pass sleeps
			// 200 ms through App.sleepMillis, so message 25 reaches messageHandler about five
			// times a second for as long as the activity lives.
			while (running) {
				long now = System.currentTimeMillis();
				// In this file only undo sets idleFlag (before its replay) and clears it again
				// afterwards on the UI thread. The check therefore fires only when such a replay
				// has lasted more than 3000 ms, and it clears the flag before posting so message
				// 16 goes out once per replay.
				if (idleFlag && now - lastActionTime > 3000L) {
					idleFlag = false;

					// A fresh Message is built for each send, because a Message must not be reused
					// while the handler still holds it.
					Message msg = new Message();
					msg.what = 16;
					messageHandler.sendMessage(msg);
				}

				Message msg = new Message();
				msg.what = 25;
				messageHandler.sendMessage(msg);

				// The sleep sets the pace of the whole loop: with 200 ms per pass, the 3 s idle
				// check above can be up to one pass late.
				App.getInstance().sleepMillis(200);
			}
		}
	}

	/**
	 * Static, so it is filled outside this instance before the screen opens; onCreate and onResume
	 * leave the editor when it is still null. It sets the size of every layer, region map and
	 * overlay created here, and onDestroy recycles it and sets it back to null.
	 */
	public static Bitmap originalBitmap = null;
	// 线稿层位图
	// 全局位图
	/**
	 * Shared by all instances. mainCanvas is bound to one bitmap, so it must be rebuilt whenever
	 * this reference changes.
	 */
	// ── State & UI fields ──
	public static Bitmap baseBitmap = null;
	// 上色层位图
	public static Bitmap backupBitmap = null;
	// 抬笔时保存的区域，下次抬笔时用于还原
	//末段预画之前的图层局部备份
	public Bitmap backupBitmap2 = null;
	/**
	 * Region map used in toolMode 3. Each closed transparent area of the line layer gets its own
	 * opaque colour, and drawn pixels take the colour of a nearby area. It is saved as data4 on
	 * pause, reloaded by initEditor, and kept as numbered hb3 files for region undo and redo.
	 */
	public static Bitmap previewBitmap = null;
	// 笔迹提示层位图
	public Bitmap resultBitmap = null;
	/**
	 * Highlight layer for the region tool. fillRegion paints each tapped region here in a marker
	 * colour, while clearCanvas, undo, redo and the sub-mode toggles wipe it. It has the size of
	 * originalBitmap and is shown by fourthOverlayView.
	 */
	public Bitmap clearBitmap = null;
	/**
	 * 末段绘制前备份的画板区域，下一笔时用来还原
	 */
	public Bitmap tempBitmap = null;
	/**
	 * Checkpoint copy of the line layer. undo copies it back into baseBitmap and replays undoList
	 * on top of it, so it must always hold the line layer as it was before the oldest entry still
	 * in undoList. newCanvas resets it to the current layer, and undoBatch moves it forward.
	 */
	public Bitmap maskBitmap = null;
	/**
	 * The same checkpoint for the colour layer. saveSnapshot copies it into backupBitmap before a
	 * replay, and undoBatch and applyStoredStroke draw onto it through colorLayerCopyCanvas.
	 */
	public Bitmap colorLayerCopy = null;

	// 线稿层绘图
	// Canvas
	// 绘制用的两块画布
	//canvas
	public Canvas mainCanvas = null;
	// 笔迹提示层绘图
	public Canvas overlayCanvas = null;
	// 上色层绘图
	public Canvas overlayCanvas2 = null;
	/**
	 * maskBitmap 的画板
	 */
	public Canvas editCanvas = null;
	/**
	 * colorLayerCopy 的画板
	 */
	public Canvas colorLayerCopyCanvas = null;
	/**
	 * fitImageToView stores here the scale that fits originalBitmap into the canvas view, whatever
	 * the name says. density is set to the same value, and every screen-to-bitmap conversion
	 * divides by density.
	 */
	public float blurAmount = 0.2f;
	/**
	 * Holds the user's zoom relative to the fitted scale (1 after fitImageToView). Touch code
	 * divides screen offsets by it, and ACTION_UP puts it back to 1 and restores the fitted matrix
	 * when a pinch leaves it below 0.2.
	 */
	public float maxAlpha = 1.0f;
	public float touchX;
	public float touchY;
	public float touchX2;
	public float touchY2;
	public float touchX3;
	public float touchY3;
	public float touchDistance;
	/**
	 * fitImageToView sets this to 1 when the picture is fitted to the view width and to 2 when it
	 * is fitted to the view height.
	 */
	public int fitMode = 1;

	// 基础大小矩阵
	//图片，在控件里居中显示的矩阵
	public Matrix baseMatrix = new Matrix();

	public Paint maskPaint = null;
	public Paint maskPaint2 = null;
	public Paint eraserPaint = null;
	public int brushLevel = 9;
	/**
	 * Reassigned before most draws. initEditor hands the SRC mode stored here at that moment to
	 * dotPaint, so the marker circles replace overlay pixels instead of blending with them.
	 */
	public PorterDuffXfermode eraseXfermode;
	// form widget
	public ImageView colorView = null;
	public TextView counterText = null;
	public ImageView bottomIconView = null;
	/**
	 * The six views canvasView, editedView, compositeView, historyView, fourthOverlayView and
	 * colorLayerView are stacked at one size. They show originalBitmap, baseBitmap, resultBitmap,
	 * previewBitmap, clearBitmap and backupBitmap. Every setImageMatrix call here sets all six
	 * together, which keeps the layers aligned while panning and zooming.
	 */
	public ImageView compositeView = null;
	public ImageView canvasView = null;
	public ImageButton undoButton = null;
	public ImageButton redoButton = null;
	public ImageButton finishButton = null;
	public ImageButton paletteButton = null;
	public ImageButton eraserButton = null;
	public ImageButton extraToolButton = null;
	public ImageButton moreToolButton = null;
	public ImageButton penButton = null;
	public ImageButton extractButton = null;
	public LinearLayout layerToggleLayout = null;
	public TextView editedLabelView = null;
	public TextView infoText = null;
	public ImageView bgView = null;
	public ImageView editedToggleView = null;
	public ImageView historyView = null;
	public ImageView fourthOverlayView = null;
	public ImageView editedView = null;
	public ImageView colorLayerView = null;
	/**
	 * 笔画中倒数第三个点
	 */
	public int pointX0;

	public LinearLayout gxCanvasPart = null;
	public TextView gxYuantu = null;
	public TextView gxAddSum = null;
	public TextView gxToumingzhi = null;
	public TextView gxNongduzhi = null;
	public TextView gxCuxizhi = null;
	public TextView gxWanquzhi = null;
	public TextView gxFqNumber = null;
	public ImageView gxFqChongzhi = null;
	public ImageView gxFqHebing = null;
	public ImageView gxFqChaifen = null;
	public LinearLayout gxChaifen = null;
	public LinearLayout gxHebing = null;
	public LinearLayout gxChongzhi = null;
	public TextView gougaoye = null;
	/**
	 * A value of -1 in any of the three saved points means there is no stroke history.
	 * resetEditState restores that state, and the next pen point then seeds all three points from
	 * itself instead of curving away from old points.
	 */
	public int savedPrevPrevX;
	public int savedPrevPrevY;
	public LinearLayout gxTucengPart = null;
	public LinearLayout gxYuantuModule = null;
	public LinearLayout gxXiangaoModule = null;
	public LinearLayout gxShangseModule = null;
	public LinearLayout gxFenquModule = null;
	public LinearLayout gxFqModuleVisible = null;
	public LinearLayout gxSeekbarModule = null;
	public LinearLayout gxWhiteModule = null;
	public ImageButton gxMiaodian = null;
	public ImageButton gxMohu = null;
	public ImageView eyesFenqu = null;
	public int pointY0;
	/**
	 * 笔画中倒数第二个点
	 */
	public int pointX1;
	public int pointY1;
	/**
	 * The saved* fields hold the TouchHandler's point, width, alpha and colour history between
	 * touches.
	 */
	//最近三个触点：startX2/startY2 -> prevEndX/prevEndY -> lastEndX/lastEndY
	public int savedPrevX;
	public int savedPrevY;
	/**
	 * cropLeft and cropTop give the top-left pixel where backupBitmap2 is drawn back.
	 */
	//backupBitmap2 在图层上的左上角坐标
	public int cropLeft;
	public int cropTop;
	/**
	 * 笔画中最后一个点
	 */
	public int pointX2;
	public int pointY2;
	public int savedLastX;
	public int savedLastY;
	/**
	 * 上次备份区域在画板上的左上角
	 */
	public int cropLeft2;
	/**
	 * cropLeft2/cropTop2 and tempBitmap are applyStoredStroke's own copy of cropLeft/cropTop and
	 * backupBitmap2. Replay into the checkpoint layers therefore keeps its own provisional patch,
	 * which saveSnapshot hands over to the live fields.
	 */
	public int cropTop2;
	//最近两次的笔宽
	public float savedLastWidth = 0.0f;
	/**
	 * 最后一个点与前一个点的笔触大小
	 */
	public float lastWidth = 0.0f;
	public float savedPrevWidth = 0.0f;

	public float prevWidth = 0.0f;
	//最近两次的透明度
	public int savedLastAlpha = 0;
	/**
	 * 最后一个点与前一个点的透明度（0-100）
	 */
	public int lastAlpha = 0;

	public int savedPrevAlpha = 0;

	public int prevAlpha = 0;
	//最近两次的红色分量
	public int savedLastRed = 0;

	/**
	 * 最后一个点与前一个点的颜色分量
	 */
	public int lastRed = 0;
	public int savedPrevRed = 0;

	public int prevRed = 0;

	//最近两次的蓝色分量
	public int savedLastBlue = 0;

	public int savedPrevBlue = 0;

	public int prevBlue = 0;

	//最近两次的绿色分量
	public int savedLastGreen = 0;

	public int prevGreen = 0;
	public int savedPrevGreen = 0;
	public LinearLayout seekbarToumingModule = null;
	public LinearLayout seekbarNongduModule = null;
	public LinearLayout seekbarCuxiModule = null;
	public LinearLayout seekbarWanquModule = null;

	public SeekBar toumingbar = null;
	public SeekBar alphaSeekBar = null;
	public SeekBar blurSeekBar = null;
	public SeekBar sizeSeekBar = null;
	/**
	 * In the shown code this holds the number of regions on the map, not a stroke size.
	 * generateRegionColors and buildColorPalette set it, a split adds one, a merge removes one,
	 * and updateCountText shows it. initEditor starts it at 10.
	 */
	public static int brushSize = 10;
	/**
	 * Brush opacity as a percentage from 0 to 100. Draws turn it into a Paint alpha with *255/100,
	 * so 50 gives 127 and 100 gives 255.
	 */
	public int alphaPercent = 100;
	public int lastBlue = 0;
	public int lastGreen = 0;
	// 1：线稿层，6：上色层
	public int toolMode = 1;
	/**
	 * The layer (1 or 6) that undo gives brushType before replaying undoList. undoBatch sets it to
	 * the layer of the last entry it folds into the checkpoint, so the replay starts on the
	 * checkpoint's layer.
	 */
	public int defaultToolMode = 1;
	/**
	 * Layer of the most recent stroke. On a pen ACTION_DOWN it is compared with toolMode, and an
	 * open stroke on the other layer is closed before drawing continues on the new one.
	 */
	public int brushType = 1;
	public boolean eraserActive = false;

	/**
	 * Counts recorded touch actions; every 200th one makes ACTION_UP call saveHistory.
	 */
	public int actionCount = 0;

	// 动作列表
	public static ArrayList<BrushSettings> actionList = new ArrayList<BrushSettings>();

	// 历史步骤
	// ===== 撤销/重做操作栈 =====
	public ArrayList<BrushSettings> undoList = new ArrayList<BrushSettings>();

	/**
	 * Emptied by every new action. redo takes entries from its end, and undo appends the entry it
	 * removes.
	 */
	public ArrayList<BrushSettings> redoList = new ArrayList<BrushSettings>();
	public boolean isLayerVisible = true;
	public boolean canSaveAll = true;
	/**
	 * True while undoBatch replays. The TouchHandler drops every event during that time, so
	 * nothing draws on layers that are halfway rebuilt.
	 */
	public boolean inUndo = false;
	/**
	 * True while the blur tool is active (enableBlurMode). It is separate from blurMode below,
	 * which is the colour-pick toggle.
	 */
	public boolean isBlurMode = false;
	public int zeroFlag = 0;
	/**
	 * When true, initEditor writes originalBitmap to the draft's data file.
	 */
	public static boolean hasPendingWork = false;
	/**
	 * Set in onCreate and cleared in onDestroy. The save dialog, the toolbox and several alerts
	 * act only while it is true.
	 */
	public static boolean canSave = false;

	/**
	 * Receives messages 16 and 25 from RefreshThread. It is built with this activity during field
	 * initialisation, before onCreate runs.
	 */
	public Handler messageHandler = new ValrivelMessageHandler(this);
	/**
	 * The four seek bars share one listener. initViews also calls it once by hand with a null bar.
	 */
	public SeekBar.OnSeekBarChangeListener seekBarListener = new ValrivelSeekBarListener(this);

	/**
	 * The two image ids reach PressBackgroundListener in the reverse order of this method's parameters.
	 */
	public static final void bindTouchListener(View view, int downImage, int defaultImage) {
		PressBackgroundListener listener = new PressBackgroundListener(defaultImage, downImage);
		view.setOnTouchListener(listener);
	}

	/**
	 * Turns off the colour-pick toggle that quseguan sets and restores its icon. Every tool switch
	 * calls it, so a tap after choosing another tool draws instead of sampling.
	 */
	public void restoreQuse() {
		if (blurMode) {

			extractButton.setImageResource(com.ixsatec.R.drawable.gx_quseqi);
			blurMode = false;
		}
	}

	/**
	 * Editing time in milliseconds across sessions. onPause adds the time since lastResumeTime and
	 * stores the total as the name of the only subdirectory under usetime.
	 */
	public static int useTime = 0;
	/**
	 * Running stroke count. saveActions and saveHistory read the stored count, add the size of
	 * actionList, and write the sum back as a directory name.
	 */
	public static int totalStrokes = 0;
	/**
	 * Screen width copied from App in onCreate; initViews and fitImageToView size the canvas from
	 * it.
	 */
	public int viewWidth;
	/**
	 * Height of the drawing area: the screen height minus 40 dp and 125 dp of bars, computed in
	 * initViews.
	 */
	public int canvasHeight;
	public int canvasWidth;
	/**
	 * Position in the region history files hb3/data0 to dataN, with historyCount as the highest
	 * step written. Undo moves the index back and redo moves it forward. A new region edit sets
	 * historyCount to the new index, so redo can no longer reach later files.
	 */
	public int historyIndex = 0;
	public int historyCount = 0;
	/**
	 * Caps the radius of the marker circles and is the unit for brush radius. initEditor sets it
	 * to one hundredth of the larger image side, with a minimum of 1.
	 */
	public float maxRadius = 10.0f;
	/**
	 * Hardness stored with each pen stroke. Divided by 50 it becomes the Bézier handle factor, so
	 * the default 10 gives handles at 0.2 of each neighbouring chord.
	 */
	public int brushHardness = 10;
	public float brushRadius2 = 1.0f;
	/**
	 * Sub-mode of the region tool in toolMode 3. 0 means taps do nothing, 1 means taps recolour
	 * regions through fillRegion, and 2 means taps re-split through repaintRegions.
	 */
	public int blurLevel = 0;
	/**
	 * True until a region map exists. fqt and resetEditMode build one through clearCanvas only
	 * while it is true, and initEditor clears it when data4 supplies a saved map.
	 */
	public boolean autoSave = true;
	public ZLoadingDialog loadingDialog = null;
	public ColorPickerDialogFragment colorPickerDialog = null;
	/**
	 * 0 until fillRegion has taken the first tapped region's colour; then 1, and each further tap
	 * recolours a region into currentColor.
	 */
	public int pickStage = 0;
	public int currentColor = -16777216;

	/**
	 * Number of region colour slots still free out of 6^6 = 46656, which is 36 levels for each of
	 * three channels. colorUsed marks which slots are taken.
	 */
	public int pixelCount = 6 * 6 * 6 * 6 * 6 * 6;
	/**
	 * Indexed by redSlot + 36·greenSlot + 1296·blueSlot, where a channel value v belongs to slot
	 * (v − 5) / 7. The colour (12, 12, 5) is therefore slot 1 + 36 + 0 = 37.
	 */
	public boolean[] colorUsed = new boolean[pixelCount];
	/**
	 * Absolute path of the draft, ending in a slash; every File built here starts from it.
	 */
	public String workDir = "";
	/**
	 * The same draft path without the files root. Only saveBitmapPng receives it, while reads go
	 * through workDir.
	 */
	public String dataDir = "";
	public int pendingX = 0;
	public int pendingY = 0;
	/**
	 * Colour-pick toggle switched by quseguan. While it is set, a tap opens showColorLayerDialog
	 * instead of drawing.
	 */
	public boolean blurMode = false;
	/**
	 * True while the point-by-point pen is active: showPenMode sets it and tumomode clears it.
	 * Most paths record a closing mode-2 action only while it is true, and ACTION_UP records pen
	 * taps as mode 0 or 6 only then.
	 */
	public boolean allModulesVisible = true;
	/**
	 * Freehand curve mode, set by tumomode. Its strokes are recorded as mode 5 or 7 together with
	 * their point lists.
	 */
	public boolean isSelectMode = false;

	/**
	 * Loop flag of RefreshThread; onDestroy clears it.
	 */
	public boolean running = true;
	/**
	 * Decides whether canvasView shows originalBitmap (true) or a white sheet of the same size
	 * (false). Region mode turns it off.
	 */
	public boolean flagZ = true;
	public boolean editedVisible = true;
	/**
	 * showSubmitDialog ignores calls that come within 1000 ms of the previous one.
	 */
	public long lastClickTime = 0;
	public long lastTouchTime = 0;
	public int touchCount = 0;
	public long lastMoveTime = 0;
	public int moveCount = 0;
	public int stepCount = 0;
	public long lastStepTime = 0;

	/**
	 * Set by enterAdjustMode. While it is true, gestures only pan or zoom, because every drawing
	 * branch of the TouchHandler checks it. fqt, ssc and xgc clear it.
	 */
	public boolean adjustMode = false;

	/**
	 * Read and cleared by RefreshThread together with lastActionTime; see its run loop.
	 */
	public boolean idleFlag = false;
	public long lastActionTime = 0;
	/**
	 * Work stack of seed points for the scanline fill. scanRowForSeeds pushes and floodFillRegion
	 * pops until it is empty, so it is empty between fills.
	 */
	public Stack<Point> pointStack = new Stack<Point>();
	/**
	 * Opaque brush colour; the palette button's GradientDrawable mirrors it.
	 */
	public int brushColor = Color.BLACK;
	public int fillCount = 0;

	/**
	 * guideHelper must already be set by buildGuide. After resetLabel() is called on it, a new guide is
	 * built and replaces it.
	 */
	public void stopGuide() {
		guideHelper.resetLabel();
		buildGuide().show();
	}

	/**
	 * Builds a new region map and resets the region history. It returns false when
	 * generateRegionColors runs out of colour slots, and the caller then stays out of region mode.
	 * clearBitmap must exist first, as fqt and resetEditMode make sure.
	 */
	public boolean clearCanvas() {
		// Undo and redo start disabled because the history starts over at data0.
		undoButton.setAlpha(0.5f);
		undoButton.setEnabled(false);
		redoButton.setAlpha(0.5f);
		redoButton.setEnabled(false);

		// generateRegionColors replaces previewBitmap, and historyView is bound to the new object
		// afterwards.
		if (generateRegionColors()) {
			Canvas canvas = new Canvas(clearBitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			historyView.setImageBitmap(previewBitmap);
			fourthOverlayView.setImageBitmap(clearBitmap);

			historyView.setVisibility(View.VISIBLE);
			fourthOverlayView.setVisibility(View.VISIBLE);
			updateCountText();

			// A new map starts with no sub-mode, index 0 and nothing to redo.
			blurLevel = 0;
			historyIndex = 0;
			historyCount = 0;
			try {
				// data0 is the baseline that region undo returns to when historyIndex reaches 0.
				App.getInstance().saveBitmapPng(previewBitmap, dataDir + "/hb3/", "data0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			pickStage = 0;
			currentColor = Color.BLACK;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Makes the current layers the new checkpoint. It writes actionList to disk, copies baseBitmap
	 * and backupBitmap into maskBitmap and colorLayerCopy, and empties both undo lists, so nothing
	 * before this point can be undone. onPause calls it once per pause.
	 */
	public void newCanvas() {
		// A final action of mode 0 or 6 is closed with recordAction(2) before saveActions runs, since
		// saveActions also empties actionList.
		if (actionList != null) {
			if (actionList.size() > 0) {
				if (actionList.get(actionList.size() - 1).mode == 0) {
					recordAction((byte) 2);
				} else {
					if (actionList.get(actionList.size() - 1).mode == 6) {
						recordAction((byte) 2);
					}
				}
			}
		}
		saveActions();

		// Copies, not shared references, so later strokes on the live layers leave the checkpoint
		// untouched.
		maskBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		editCanvas = new Canvas(maskBitmap);

		colorLayerCopy = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		colorLayerCopyCanvas = new Canvas(colorLayerCopy);

		// Both lists are replaced with new objects, which leaves undo and redo empty;
		// updateUndoRedoButtons below disables the buttons.
		undoList = new ArrayList<BrushSettings>();
		redoList = new ArrayList<BrushSettings>();

		// The patch and point history kept by applyStoredStroke describe the old checkpoint, so
		// both are dropped.
		tempBitmap = null;

		resetViewState();
		updateUndoRedoButtons();
	}

	/**
	 * Clears the live stroke history used by drawStroke and the pen. With coordinates at -1, the
	 * next pen point starts a new stroke instead of curving from earlier points.
	 */
	public void resetEditState() {
		savedPrevPrevX = -1;
		savedPrevPrevY = -1;
		savedPrevX = -1;
		savedPrevY = -1;
		savedLastX = -1;
		savedLastY = -1;
		cropLeft = -1;
		cropTop = -1;
		savedLastWidth = 0.0f;
		savedPrevWidth = 0.0f;
		savedLastAlpha = 0;
		savedPrevAlpha = 0;
		savedLastRed = 0;
		savedPrevRed = 0;
		savedLastBlue = 0;
		savedPrevBlue = 0;
		savedLastGreen = 0;
		savedPrevGreen = 0;
	}

	/**
	 * Same reset for the checkpoint-replay history used by applyStoredStroke. saveSnapshot later
	 * copies these fields into the live ones.
	 */
	public void resetViewState() {
		pointX0 = -1;
		pointY0 = -1;
		pointX1 = -1;
		pointY1 = -1;
		pointX2 = -1;
		pointY2 = -1;
		cropLeft2 = -1;
		cropTop2 = -1;
		lastWidth = 0.0f;
		prevWidth = 0.0f;
		lastAlpha = 0;
		prevAlpha = 0;
		lastRed = 0;
		prevRed = 0;
		lastBlue = 0;
		prevBlue = 0;
		lastGreen = 0;
		prevGreen = 0;
	}

	/**
	 * Writes the line and colour layers as data2 and data6. Errors are swallowed so onPause keeps
	 * going.
	 */
	public void saveBitmaps() {
		try {
			App.getInstance().saveBitmapPng(baseBitmap, dataDir, "data2");
			App.getInstance().saveBitmapPng(backupBitmap, dataDir, "data6");
		} catch (Throwable e) {
		}
	}

	// Replays the older half of the undo list onto the canvas and drops those entries.
	public void undoBatch() {
		// inUndo makes the TouchHandler drop events, and every control is made unclickable until
		// the end of the method, so no second action can start during the replay.
		inUndo = true;
		layerToggleLayout.setClickable(false);
		undoButton.setClickable(false);
		redoButton.setClickable(false);
		editedLabelView.setClickable(false);
		bgView.setClickable(false);
		bottomIconView.setClickable(false);
		editedToggleView.setClickable(false);
		counterText.setClickable(false);
		infoText.setClickable(false);
		extractButton.setClickable(false);
		finishButton.setClickable(false);
		eraserButton.setClickable(false);
		colorView.setClickable(false);
		penButton.setClickable(false);

		// canvasView stays hidden while the checkpoint is rebuilt and comes back once the fold is
		// done.
		canvasView.setVisibility(View.INVISIBLE);

		// Entries are applied to maskBitmap and colorLayerCopy in recorded order and the loop
		// stops once count reaches size/2. With 70 entries, 35 are folded and 35 stay; with a
		// single entry, that entry is folded, because 1/2 is 0.
		Iterator<BrushSettings> iterator = undoList.iterator();
		int size = undoList.size();
		int tool = defaultToolMode;
		int count = 0;
		while (iterator.hasNext()) {
			BrushSettings s = iterator.next();
			applyStoredStroke(s.mode, s.width, s.height, s.style, s.scale, s.count, s.level, s.points, s.offsets);
			count++;
			// Layer-1 modes are 0, 1, 3, 4, 5, 9, 16 and 18; layer-6 modes are 6, 7, 8, 10, 11,
			// 12, 17 and 19. tool ends up as the layer of the last folded stroke, and other modes
			// such as 2 leave it unchanged.
			if (s.mode != 0 && s.mode != 1 && s.mode != 3 && s.mode != 4 && s.mode != 5 && s.mode != 9 && s.mode != 16 && s.mode != 18) {
				if (s.mode == 6 || s.mode == 8 || s.mode == 7 || s.mode == 11 || s.mode == 12 || s.mode == 10 || s.mode == 17 || s.mode == 19) {
					tool = 6;
				}
			} else {
				tool = 1;
			}
			if (count >= size / 2) {
				break;
			}
		}
		// Removal waits until the iteration is over, so the list does not change under a live
		// iterator. Index 0 is removed count times, dropping exactly the folded entries.
		for (int i = 0; i < count; ++i) {
			undoList.remove(0);
		}
		// Later undos start their replay with brushType set to this value, which matches the layer
		// of the checkpoint's last stroke.
		defaultToolMode = tool;
		// Only views are re-bound; the live layers are not touched, because the remaining undoList
		// replays on top of the new checkpoint.
		refreshPreviews();
		updateUndoRedoButtons();

		canvasView.setVisibility(View.VISIBLE);

		layerToggleLayout.setClickable(true);
		undoButton.setClickable(true);
		redoButton.setClickable(true);
		editedLabelView.setClickable(true);
		bgView.setClickable(true);
		bottomIconView.setClickable(true);
		editedToggleView.setClickable(true);
		counterText.setClickable(true);
		infoText.setClickable(true);
		extractButton.setClickable(true);
		finishButton.setClickable(true);
		eraserButton.setClickable(true);
		colorView.setClickable(true);
		penButton.setClickable(true);

		inUndo = false;
	}

	/**
	 * Makes a numbered restore point n, one more than the largest numeric name under history, so
	 * the first one is 1. Both layers go to history/n and history6/n, the stroke count to the
	 * directory historyaction/n/<total>, and the action record to historyrecord/n. ACTION_UP calls
	 * it every 200 actions, and loadHistory reads it back.
	 */
	public void saveHistory() {
		try {
			int historyCount = 0;
			// The folder is listed under workDir, while the bitmaps below are written through
			// dataDir, the same draft path without the files root.
			File historyDir = new File(workDir + "/history/");
			if (historyDir.exists()) {
				String[] historyDirs = historyDir.list();
				// Each entry name must be a number. A name that is not makes parseInt throw, and
				// the outer catch then drops the whole save point.
				for (int di = 0; di < historyDirs.length; di++) {
					int hnum = Integer.parseInt(historyDirs[di]);
					if (historyCount < hnum) {
						historyCount = hnum;
					}
				}
			}
			// Stored names are the old maxima plus one: with existing 1, 2 and 5 the new point is
			// 6.
			historyCount++;

			// Both layers use the same number, and onCreate deletes history entries that have no
			// matching history6 file.
			App.getInstance().saveBitmapPng(baseBitmap, dataDir + "history/", historyCount + "");
			App.getInstance().saveBitmapPng(backupBitmap, dataDir + "history6/", historyCount + "");

			new File(workDir + "historyrecord/").mkdirs();
			// The running stroke count exists only as a directory name under action/.
			// readFirstNumber reads it, and a negative result counts as 0.
			totalStrokes = App.getInstance().readFirstNumber(new File(workDir + "action/"));
			if (totalStrokes < 0) {
				totalStrokes = 0;
			}
			if (actionList != null) {
				totalStrokes += actionList.size();
			}
			// The directory name carries the total, with one level per restore point, so
			// loadHistory can put the counter back.
			new File(workDir + "historyaction/" + historyCount + "/" + totalStrokes).mkdirs();

			// c.txt is copied first, and saveRecords then writes actionList to the same path with
			// the same true flag that saveActions uses for c.txt.
			if (new File(workDir + "c.txt").exists()) {
				App.getInstance().copyFile(workDir + "c.txt", workDir + "historyrecord/" + historyCount);
			}

			App.getInstance().saveRecords(this, workDir + "historyrecord/" + historyCount, true, actionList);
		} catch (Throwable e) {
		}
	}

	/**
	 * Writes actionList to c.txt and starts a new list, advancing the stroke counter under action/
	 * by the number of entries written. A stored count of 120 and 15 pending actions leave
	 * action/135.
	 */
	public void saveActions() {
		try {
			if (actionList != null) {
				if (actionList.size() > 0) {
					// A trailing pen point (mode 0 or 6) gets a closing mode-2 entry with -1
					// coordinates, so the record never ends inside an open stroke.
					if (actionList.get(actionList.size() - 1).mode == 0 || actionList.get(actionList.size() - 1).mode == 6) {
						actionList.add(new BrushSettings((byte) 2, (short) -1, (short) -1, (byte) 100, 10.0f, 0, (byte) 10, null, null));
					}
					// Nothing is written when the list is empty, but the counter is still
					// rewritten below.
					App.getInstance().saveRecords(this, workDir + "/c.txt", true, actionList);
				}
			}

			// The same read-add-rewrite of the counter as in saveHistory; totalStrokes is used
			// again in saveHistory.
			totalStrokes = App.getInstance().readFirstNumber(new File(workDir + "action/"));
			if (totalStrokes < 0) {
				totalStrokes = 0;
			}
			if (actionList != null) {
				totalStrokes += actionList.size();
			}
			// Deleting action/ and then creating action/<total> leaves exactly one numeric entry
			// there for readFirstNumber.
			App.getInstance().deleteRecursive(new File(workDir + "action"));
			new File(workDir + "action/" + totalStrokes).mkdirs();

			// A new list is assigned, so entries already written are not written again.
			actionList = new ArrayList<BrushSettings>();
		} catch (Throwable e) {
		}
	}

	/**
	 * Shown only while canSave. The second button exists only while canSaveAll, which also decides
	 * whether the colour layer is shown at all.
	 */
	public void showSaveDialog() {
		if (canSave) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Valrivel.this)
			.setTitle("\u4fdd\u5b58")
			.setIcon(com.ixsatec.R.drawable.logosmall)
			.setMessage("\u4fdd\u5b58\u5f53\u524d\u4f5c\u54c1\u5230\u624b\u673a\u5417\uff1f")
			.setPositiveButton("\u4fdd\u5b58\u7ebf\u7a3f", new SaveOutlineListener(this));
			// The listeners get this activity and do the saving themselves.
			if (canSaveAll) {
				builder.setNegativeButton("\u4fdd\u5b58\u5168\u90e8(\u7ebf\u7a3f+\u4e0a\u8272)", new SaveAllOutlineListener(this));
			}
			builder.show();
		}
	}

	/**
	 * Three views swap their pressed and normal images on touch. Undo and redo get their own touch
	 * listeners instead.
	 */
	public final void bindButtons() {
		bindTouchListener(gxFqChongzhi, com.ixsatec.R.drawable.fq_chongzhi, com.ixsatec.R.drawable.fq_chongzhi2);
		bindTouchListener(colorView, com.ixsatec.R.drawable.gx_menu, com.ixsatec.R.drawable.gx_menu2);
		bindTouchListener(finishButton, com.ixsatec.R.drawable.gx_jiandao, com.ixsatec.R.drawable.gx_jiandao2);

		// These listeners are attached in addition to the undo and redo methods, which are reached
		// by view clicks.
		undoButton.setOnTouchListener(new UndoButtonTouchListener(this));
		redoButton.setOnTouchListener(new RedoButtonTouchListener(this));
	}

	/**
	 * Toolbar for region mode. It highlights the region tab, hides the finish button and the seek
	 * bar rows, shows the region controls, and disables every drawing tool together with undo and
	 * redo, shown at 50% alpha.
	 */
	public final void showFenquMode() {

		eyesFenqu.setImageResource(com.ixsatec.R.drawable.gx_visible);

		gxFenquModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.pink));
		gxShangseModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));
		gxXiangaoModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));
		gxYuantuModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));

		finishButton.setVisibility(View.GONE);

		gxFqModuleVisible.setVisibility(View.VISIBLE);
		gxSeekbarModule.setVisibility(View.GONE);
		gxWhiteModule.setVisibility(View.GONE);

		gxMiaodian.setAlpha(0.5f);
		gxMiaodian.setEnabled(false);
		penButton.setAlpha(0.5f);
		penButton.setEnabled(false);
		gxMohu.setAlpha(0.5f);
		gxMohu.setEnabled(false);
		undoButton.setAlpha(0.5f);
		undoButton.setEnabled(false);
		redoButton.setAlpha(0.5f);
		redoButton.setEnabled(false);
		eraserButton.setAlpha(0.5f);
		eraserButton.setEnabled(false);
		extractButton.setAlpha(0.5f);
		extractButton.setEnabled(false);
		paletteButton.setAlpha(0.5f);
		paletteButton.setEnabled(false);
	}

	/**
	 * Builds a ten-step introduction with one page per highlighted control, all sharing one 500 ms
	 * fade-in and fade-out pair. The label and a show count of 1 go to the guide library. The
	 * controller is kept in guideHelper so stopGuide can reset it.
	 */
	public final Controller buildGuide() {
		Animation enterAnimation = new AlphaAnimation(0.0F, 1.0F);
		enterAnimation.setDuration(500);
		enterAnimation.setFillAfter(true);

		Animation exitAnimation = new AlphaAnimation(1.0F, 0.0F);
		exitAnimation.setDuration(500);
		exitAnimation.setFillAfter(true);

		// One pair of animation objects is shared by every page, so changing them changes all ten
		// steps.
		Builder guideBuilder = NewbieGuide.with(this);
		guideBuilder.setLabel("valrivel");
		// The show count is passed to the library together with the label set above; stopGuide
		// resets that label before building again.
		guideBuilder.setShowCounts(1);

		// Step 1
		GuidePage step1 = GuidePage.newInstance();
		step1.addHighLight(gxMiaodian);
		step1.setLayoutRes(com.ixsatec.R.layout.view_guide_miaodian);
		step1.setEnterAnimation(enterAnimation);
		step1.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step1);

		// Step 2
		GuidePage step2 = GuidePage.newInstance();
		step2.addHighLight(penButton);
		step2.setLayoutRes(com.ixsatec.R.layout.view_guide_tumo);
		step2.setEnterAnimation(enterAnimation);
		step2.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step2);

		// Step 3
		GuidePage step3 = GuidePage.newInstance();
		step3.addHighLight(eraserButton);
		step3.setLayoutRes(com.ixsatec.R.layout.view_guide_xiangpi);
		step3.setEnterAnimation(enterAnimation);
		step3.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step3);

		// Step 4
		GuidePage step4 = GuidePage.newInstance();
		step4.addHighLight(undoButton);
		step4.setLayoutRes(com.ixsatec.R.layout.view_guide_chehui);
		step4.setEnterAnimation(enterAnimation);
		step4.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step4);

		// Step 5
		GuidePage step5 = GuidePage.newInstance();
		step5.addHighLight(redoButton);
		step5.setLayoutRes(com.ixsatec.R.layout.view_guide_huifu);
		step5.setEnterAnimation(enterAnimation);
		step5.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step5);

		// Step 6
		GuidePage step6 = GuidePage.newInstance();
		step6.addHighLight(gxMohu);
		step6.setLayoutRes(com.ixsatec.R.layout.view_guide_mohu);
		step6.setEnterAnimation(enterAnimation);
		step6.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step6);

		// Step 7
		GuidePage step7 = GuidePage.newInstance();
		step7.addHighLight(extractButton);
		step7.setLayoutRes(com.ixsatec.R.layout.view_guide_quse);
		step7.setEnterAnimation(enterAnimation);
		step7.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step7);

		// Step 8
		GuidePage step8 = GuidePage.newInstance();
		// Only the palette page gives a rectangle shape and the value 12; the other pages use the
		// library's default highlight.
		step8.addHighLight(paletteButton, HighLight.Shape.RECTANGLE, 12);
		step8.setLayoutRes(com.ixsatec.R.layout.view_guide_palette);
		step8.setEnterAnimation(enterAnimation);
		step8.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step8);

		// Step 9
		GuidePage step9 = GuidePage.newInstance();
		step9.addHighLight(gxTucengPart);
		step9.setLayoutRes(com.ixsatec.R.layout.view_guide_tuceng);
		step9.setEnterAnimation(enterAnimation);
		step9.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step9);

		// Step 10
		GuidePage step10 = GuidePage.newInstance();
		step10.addHighLight(gougaoye);
		// The last page also passes R.id.all along with its layout.
		step10.setLayoutRes(com.ixsatec.R.layout.view_guide_canvas, com.ixsatec.R.id.all);
		step10.setEnterAnimation(enterAnimation);
		step10.setExitAnimation(exitAnimation);
		guideBuilder.addGuidePage(step10);

		// Kept in a field because stopGuide calls resetLabel on it, so stopGuide fails if
		// buildGuide has not run yet.
		guideHelper = guideBuilder.build();
		return guideHelper;
	}

	/**
	 * Set by buildGuide; initViews builds and shows the first guide.
	 */
	public Controller guideHelper;

	/**
	 * Toolbar for the line layer. It highlights the line tab, shows the finish button only while
	 * the pen is active, and sets the seek bar rows by tool, then re-enables every tool and
	 * undo/redo.
	 */
	public final void showSeekbarMode() {
		eyesFenqu.setImageResource(com.ixsatec.R.drawable.gx_invisible);

		gxXiangaoModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.pink));
		gxFenquModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));
		gxShangseModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));
		gxYuantuModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));

		seekbarToumingModule.setVisibility(View.GONE);
		// Row priority: the pen shows all three rows; select or blur hide seekbarWanquModule; the
		// eraser keeps only seekbarCuxiModule; colour pick hides all three.
		if (allModulesVisible) {
			finishButton.setVisibility(View.VISIBLE);
		}
		if (allModulesVisible) {
			seekbarCuxiModule.setVisibility(View.VISIBLE);
			seekbarNongduModule.setVisibility(View.VISIBLE);
			seekbarWanquModule.setVisibility(View.VISIBLE);
		} else if (isSelectMode || isBlurMode) {
			seekbarCuxiModule.setVisibility(View.VISIBLE);
			seekbarNongduModule.setVisibility(View.VISIBLE);
			seekbarWanquModule.setVisibility(View.GONE);
		} else if (eraserActive) {
			seekbarCuxiModule.setVisibility(View.VISIBLE);
			seekbarNongduModule.setVisibility(View.GONE);
			seekbarWanquModule.setVisibility(View.GONE);
		} else {
			if (blurMode) {
				seekbarCuxiModule.setVisibility(View.GONE);
				seekbarNongduModule.setVisibility(View.GONE);
				seekbarWanquModule.setVisibility(View.GONE);
			}
		}

		gxFqModuleVisible.setVisibility(View.GONE);
		gxSeekbarModule.setVisibility(View.VISIBLE);
		gxWhiteModule.setVisibility(View.GONE);
		gxSeekbarModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));

		gxMiaodian.setAlpha(1.0f);
		gxMiaodian.setEnabled(true);
		penButton.setAlpha(1.0f);
		penButton.setEnabled(true);
		gxMohu.setAlpha(1.0f);
		gxMohu.setEnabled(true);
		undoButton.setAlpha(1.0f);
		undoButton.setEnabled(true);
		redoButton.setAlpha(1.0f);
		redoButton.setEnabled(true);
		eraserButton.setAlpha(1.0f);
		eraserButton.setEnabled(true);
		extractButton.setAlpha(1.0f);
		extractButton.setEnabled(true);
		paletteButton.setAlpha(1.0f);
		paletteButton.setEnabled(true);
	}
	public static int sharedState;

	/**
	 * Position of the size seek bar, from 0 to 24. initEditor maps it to brushRadius.
	 */
	public int brushSize2 = 9;

	/**
	 * Holds the screen height, whatever the name says: onCreate copies App.screenHeight into it.
	 * initViews sizes the canvas and brushButton2 from it.
	 */
	public int appVersion;

	public LinearLayout backLayout;

	public int prevSnapshotState;

	public int snapshotState;

	public ImageButton brushButton;

	public ImageButton brushButton2;


	/**
	 * Opens the tab that shows only the seekbarToumingModule row and the source picture.
	 * adjustMode makes touches pan or zoom without drawing. Only colour pick and the palette stay
	 * enabled.
	 */
	public final void enterAdjustMode(){
		// ssc, xgc and fqt clear this flag; this method is the only one that sets it.
		adjustMode = true;
		eyesFenqu.setImageResource(R.drawable.gx_invisible);

		gxYuantuModule.setBackgroundColor(getResources().getColor(R.color.pink));
		gxFenquModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		gxShangseModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		gxXiangaoModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));

		// 把wcxt和图标module隐藏掉，显示seekbar
		finishButton.setVisibility(View.GONE);
		gxFqModuleVisible.setVisibility(View.GONE);
		gxSeekbarModule.setVisibility(View.VISIBLE);
		gxWhiteModule.setVisibility(View.GONE);

		historyView.setVisibility(View.GONE);

		seekbarCuxiModule.setVisibility(View.GONE);
		seekbarNongduModule.setVisibility(View.GONE);
		seekbarWanquModule.setVisibility(View.GONE);
		seekbarToumingModule.setVisibility(View.VISIBLE);

		gxSeekbarModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		// 变更 gx_miaodian 透明度50%
		gxMiaodian.setAlpha(0.5f);
		gxMiaodian.setEnabled(false);

		// 变更 gx_pen 透明度50%
		penButton.setAlpha(0.5f);
		penButton.setEnabled(false);

		// 变更 gx_mohu 透明度50%
		gxMohu.setAlpha(0.5f);
		gxMohu.setEnabled(false);

		// 变更 gx_undo 透明度50%
		undoButton.setAlpha(0.5f);
		undoButton.setEnabled(false);

		// 变更 gx_redo 透明度50%
		redoButton.setAlpha(0.5f);
		redoButton.setEnabled(false);

		// 变更 gx_xiangpi 透明度50%
		eraserButton.setAlpha(0.5f);
		eraserButton.setEnabled(false);

		// 变更 gx_quseguan 透明度100%
		extractButton.setAlpha(1.0f);
		extractButton.setEnabled(true);

		// 变更 palette 透明度100%
		paletteButton.setAlpha(1.0f);
		paletteButton.setEnabled(true);

	}

	/**
	 * Toolbar for the colour layer. It uses the same row priority as showSeekbarMode but
	 * highlights the colour tab. It leaves adjustMode alone, because ssc clears the flag before
	 * calling it.
	 */
	public final void exitAdjustMode(){

		eyesFenqu.setImageResource(R.drawable.gx_invisible);

		// 改变一下当前按钮的颜色。其他都为白色
		gxShangseModule.setBackgroundColor(getResources().getColor(R.color.pink));
		gxFenquModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		gxXiangaoModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		gxYuantuModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));

		seekbarToumingModule.setVisibility(View.GONE);

		// finishButton is shown only while the pen is active, because only pen strokes need to be
		// closed by hand.
		if(allModulesVisible){
			finishButton.setVisibility(View.VISIBLE);
		}
		if(allModulesVisible){
			seekbarCuxiModule.setVisibility(View.VISIBLE);
			seekbarNongduModule.setVisibility(View.VISIBLE);
			seekbarWanquModule.setVisibility(View.VISIBLE);
		}else if((isSelectMode||isBlurMode)){
			seekbarCuxiModule.setVisibility(View.VISIBLE);
			seekbarNongduModule.setVisibility(View.VISIBLE);
			seekbarWanquModule.setVisibility(View.GONE);
		}else if(eraserActive){

			seekbarCuxiModule.setVisibility(View.VISIBLE);

			seekbarNongduModule.setVisibility(View.GONE);
			seekbarWanquModule.setVisibility(View.GONE);
		}else if(blurMode){
			seekbarCuxiModule.setVisibility(View.GONE);
			seekbarNongduModule.setVisibility(View.GONE);
			seekbarWanquModule.setVisibility(View.GONE);
		}

		gxFqModuleVisible.setVisibility(View.GONE);
		gxSeekbarModule.setVisibility(View.VISIBLE);
		gxWhiteModule.setVisibility(View.GONE);

		gxSeekbarModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		// 变更 gx_miaodian 透明度100%
		gxMiaodian.setAlpha(1.0f);
		gxMiaodian.setEnabled(true);

		// 变更 gx_pen 透明度100%
		penButton.setAlpha(1.0f);
		penButton.setEnabled(true);

		// 变更 gx_mohu 透明度100%
		gxMohu.setAlpha(1.0f);
		gxMohu.setEnabled(true);

		// 变更 gx_undo 透明度100%
		undoButton.setAlpha(1.0f);
		undoButton.setEnabled(true);

		// 变更 gx_redo 透明度100%
		redoButton.setAlpha(1.0f);
		redoButton.setEnabled(true);

		// 变更 gx_xiangpi 透明度100%
		eraserButton.setAlpha(1.0f);
		eraserButton.setEnabled(true);

		// 变更 gx_quseguan 透明度100%
		extractButton.setAlpha(1.0f);
		extractButton.setEnabled(true);

		// 变更 palette 透明度100%
		paletteButton.setAlpha(1.0f);
		paletteButton.setEnabled(true);

	}

	/**
	 * Leaves freehand select mode and restores the pen icon; it does nothing when select mode is
	 * already off.
	 */
	public void resetSelectMode(){
		if (isSelectMode) {
			isSelectMode = false;
			penButton.setImageResource(R.drawable.gx_pen);
		}
	}

	/**
	 * Binds and sizes the views, and must run before initEditor, which uses the seek bars and
	 * image views. toumingbar and the gx* views are not looked up here, so they must already be
	 * set when it runs; onCreate calls ButterKnife.bind first.
	 */
	public void initViews() {
		gxFenquModule.setVisibility(View.GONE);

		// brushButton2 is sized here and then hidden with no image; no other code in this class
		// shows it again.
		brushButton2 = findViewById(R.id.qiandao);
		ViewGroup.LayoutParams paramsx = brushButton2.getLayoutParams();

		// Starts at 7/8 of the screen width and 80% of the screen height, then shrinks one side to
		// the fixed width/height ratio. On 1080×2340 this gives 945×1872 with ratio 0.505, which
		// is below the target, so the height becomes 945 / 0.5568815 = 1696.
		paramsx.width = (viewWidth*7/8);
		paramsx.height = (appVersion*80/100);

		int actualWidth = paramsx.width;
		int actualHeight = paramsx.height;

		// Both values are ints, so the cast to float is needed; without it the division would
		// truncate to 0.
		float actualRatio = (float) actualWidth / actualHeight;

		float targetRatio = 0.5568815f;

		// A ratio at or above the target is too wide, so the width shrinks to the height times the
		// target; otherwise the height shrinks.
		if (actualRatio >= targetRatio) {
			// 以高度为基准，调整宽度
			paramsx.width = (int) (actualHeight * targetRatio);
		} else {
			// 以宽度为基准，调整高度
			paramsx.height = (int) (actualWidth / targetRatio);
		}

		brushButton2.setLayoutParams(paramsx);

		brushButton2.setMaxWidth(paramsx.width);

		brushButton2.setMaxHeight(paramsx.height);

		// The layout box keeps its size while the view shows nothing.
		brushButton2.setImageBitmap(null);

		brushButton2.setVisibility(View.INVISIBLE);

		backLayout = findViewById(R.id.back1);

		undoButton = findViewById(R.id.undo);
		redoButton = findViewById(R.id.redo);

		// Undo and redo start disabled until updateUndoRedoButtons sees entries.
		undoButton.setEnabled(false);

		undoButton.setAlpha(0.5f);

		redoButton.setEnabled(false);

		redoButton.setAlpha(0.5f);

		editedLabelView = findViewById(R.id.xgc);
		counterText = findViewById(R.id.fqt);
		infoText = findViewById(R.id.ssc);

		bgView = findViewById(R.id.ytcshow);
		editedToggleView = findViewById(R.id.xgcshow);
		bottomIconView = findViewById(R.id.sscshow);

		extractButton = findViewById(R.id.quseguan);
		brushButton = findViewById(R.id.jiaocheng);
		eraserButton = findViewById(R.id.xiangpica);
		penButton = findViewById(R.id.tumomode);
		finishButton = findViewById(R.id.wcxt);

		colorView = findViewById(R.id.toolbox);

		sizeSeekBar = findViewById(R.id.sizebar);
		alphaSeekBar = findViewById(R.id.nongdubar);
		blurSeekBar = findViewById(R.id.pinghuabar);

		// Size has 25 steps (0–24) and starts at 9, the same default that brushSize2 and
		// initEditor use.
		sizeSeekBar.setMax(24);
		sizeSeekBar.setProgress(9);
		brushSize2 = 9;

		// Opacity is a percentage, so its maximum of 100 matches alphaPercent.
		alphaSeekBar.setMax(100);
		alphaSeekBar.setProgress(100);

		// toumingbar is not looked up in this method; it must already be set, or this line throws.
		toumingbar.setMax(100);
		toumingbar.setProgress(100);

		alphaPercent = 100;

		// Range 0–20, starting at 10, matching the brushHardness default below and the 2–20 blur
		// clamp.
		blurSeekBar.setMax(20);
		blurSeekBar.setProgress(10);

		brushHardness = 10;

		// The same listener is registered on all four bars, so it has to tell them apart itself.
		sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
		blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

		toumingbar.setOnSeekBarChangeListener(seekBarListener);

		// Calls the shared listener once with a null SeekBar and progress 0 before any user input.
		seekBarListener.onProgressChanged(null, 0, false);

		paletteButton = findViewById(R.id.palette);
		// The palette background must be a GradientDrawable, or the cast throws; its fill shows
		// brushColor.
		GradientDrawable drawable = (GradientDrawable) paletteButton.getBackground();
		drawable.setColor(brushColor);

		// The 3f folder under the files root is created if it is missing.
		File sketchFolder = new File(Index.getFilesRoot() + "//3f");


		if (!sketchFolder.exists()) {
			sketchFolder.mkdirs();
		}
		brushButton.setVisibility(View.INVISIBLE);

		// Drawing area: the screen height minus 40 dp and 125 dp of bars.
		canvasHeight = appVersion - App.getInstance().dpToPx(this,40.0F) - App.getInstance().dpToPx(this,125.0F);
		canvasView = findViewById(R.id.imageview);
		editedView = findViewById(R.id.imageview2);
		compositeView = findViewById(R.id.imageview3);
		historyView = findViewById(R.id.imageview4);
		fourthOverlayView = findViewById(R.id.imageview5);
		colorLayerView = findViewById(R.id.imageview6);

		// One LayoutParams object is set on all six stacked views, so they share the same size and
		// position.
		ViewGroup.LayoutParams params = canvasView.getLayoutParams();
		params.width = viewWidth;
		params.height = canvasHeight;
		canvasView.setLayoutParams(params);

		canvasView.setMaxWidth(params.width);
		canvasView.setMaxHeight(params.height);

		editedView.setLayoutParams(params);
		editedView.setMaxWidth(params.width);
		editedView.setMaxHeight(params.height);

		compositeView.setLayoutParams(params);
		compositeView.setMaxWidth(params.width);
		compositeView.setMaxHeight(params.height);

		historyView.setLayoutParams(params);
		historyView.setMaxWidth(params.width);
		historyView.setMaxHeight(params.height);

		fourthOverlayView.setLayoutParams(params);
		fourthOverlayView.setMaxWidth(params.width);
		fourthOverlayView.setMaxHeight(params.height);

		colorLayerView.setLayoutParams(params);
		colorLayerView.setMaxWidth(params.width);
		colorLayerView.setMaxHeight(params.height);

		// toggleLayerVisibility reads canSaveAll, and bindButtons needs finishButton, colorView
		// and undo/redo, which are all bound above.
		toggleLayerVisibility();
		bindButtons();

		// Building the guide stores guideHelper, which stopGuide needs.
		buildGuide().show();
	}

	/**
	 * Puts the live state back to the checkpoint before undo replays. The checkpoint-replay
	 * history becomes the live history, tempBitmap becomes backupBitmap2, and the checkpoint
	 * layers are copied into fresh baseBitmap and backupBitmap with new canvases. Because copies
	 * are taken, maskBitmap and colorLayerCopy stay intact for the next undo.
	 */
	public void saveSnapshot() {
		// Handing over the point, width, alpha and colour history lets the replay continue a
		// stroke that was still open when the checkpoint was last advanced.
		savedPrevPrevX = pointX0;
		savedPrevPrevY = pointY0;

		savedPrevX = pointX1;
		savedPrevY = pointY1;

		savedLastX = pointX2;
		savedLastY = pointY2;

		cropLeft = cropLeft2;
		cropTop = cropTop2;

		savedLastWidth = lastWidth;
		savedPrevWidth = prevWidth;
		savedLastAlpha = lastAlpha;

		savedPrevAlpha = prevAlpha;

		savedLastRed = lastRed;
		savedPrevRed = prevRed;

		savedPrevBlue = prevBlue;
		savedLastGreen = lastGreen;

		savedPrevGreen = prevGreen;
		savedLastBlue = lastBlue;
		// mainCanvas must be rebuilt because a Canvas stays bound to the bitmap it was made with.
		baseBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);

		mainCanvas = new Canvas(baseBitmap);

		// Same for the colour layer and overlayCanvas2.
		backupBitmap = colorLayerCopy.copy(Bitmap.Config.ARGB_8888, true);

		overlayCanvas2 = new Canvas(backupBitmap);

		// tempBitmap is null when the checkpoint's last pen point left no provisional segment, for
		// example when it landed on the previous point.
		if (tempBitmap == null) {
			backupBitmap2 = null;
		} else {
			backupBitmap2 = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		// The marker circles on resultBitmap are cleared; the replay draws new ones for the last
		// pen point.
		overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	public void updateUndoRedoButtons() {
		if (undoList.size() > 0) {
			undoButton.setEnabled(true);
			undoButton.setAlpha(1.0f);
		} else {
			undoButton.setEnabled(false);
			undoButton.setAlpha(0.5f);
		}

		if (redoList.size() > 0) {
			redoButton.setEnabled(true);
			redoButton.setAlpha(1.0f);
		} else {
			redoButton.setEnabled(false);
			redoButton.setAlpha(0.5f);
		}
	}

	/**
	 * Binds each layer view to the current bitmap objects and updates the eye icons. It must run
	 * after any method that replaces baseBitmap or backupBitmap, because a view keeps showing the
	 * object it was given.
	 */
	public void refreshPreviews() {
		if (flagZ) {
			canvasView.setImageBitmap(originalBitmap);
			bgView.setImageResource(R.drawable.gx_visible);
		} else {
			// While flagZ is false, every call creates a new white bitmap of the source size.
			Bitmap whiteBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas whiteCanvas = new Canvas(whiteBitmap);
			whiteCanvas.drawColor(Color.WHITE);
			canvasView.setImageBitmap(whiteBitmap);
			bgView.setImageResource(R.drawable.gx_invisible);
		}

		// Hiding a layer only hides its view; the bitmap is kept.
		if (editedVisible) {
			editedView.setImageBitmap(baseBitmap);
			editedView.setVisibility(View.VISIBLE);
			editedToggleView.setImageResource(R.drawable.gx_visible);
		} else {
			editedView.setVisibility(View.INVISIBLE);
			editedToggleView.setImageResource(R.drawable.gx_invisible);
		}

		if (isLayerVisible) {
			colorLayerView.setImageBitmap(backupBitmap);
			colorLayerView.setVisibility(View.VISIBLE);
			bottomIconView.setImageResource(R.drawable.gx_visible);
		} else {
			colorLayerView.setVisibility(View.INVISIBLE);
			bottomIconView.setImageResource(R.drawable.gx_invisible);
		}
	}

	/**
	 * Leaves eraser mode and restores its icon; it does nothing when the eraser is already off.
	 */
	public void resetEraserMode() {
		if (eraserActive) {
			eraserActive = false;
			eraserButton.setImageResource(R.drawable.gx_xiangpi);
		}
	}
    public ImageButton imageButton;
    /**
     * Paint for live-layer drawing in drawStroke and the TouchHandler. Its xfermode switches
     * between SRC and CLEAR depending on the action, so each path sets the mode it needs before
     * drawing.
     */
    public Paint brushPaint = null;
    /**
     * Paint for the red point markers on resultBitmap. While dragging, the eraser restyles it as a
     * pale stroke and resets it afterwards.
     */
    public Paint dotPaint = null;

    //取值范围 byte:（-128～127）short:(-32768～32767)

    public int drawStroke(byte mode, short touchX, short touchY, byte alphaPercent, float width, int color, byte curve, short[] xs, short[] ys) {
        /*
         * 0:图层一 平滑笔画
         * 1:图层一 橡皮擦
         * 2:清空临时图层
         * 3:图层一 透明度 x5/4
         * 4:图层一 透明度 x3/4
         * 5:图层一 曲线
         * 6:图层二 平滑笔画
         * 7:图层二 曲线
         * 8:图层二 橡皮擦
         *11:图层二 透明度 x5/4
         *12:图层二 透明度 x3/4
         *13:交换图层
         *14:图层一复制到图层二
         *15:图层二复制到图层一
         *16:逐点 blurAt，类型 1
         *17:逐点 blurAt，类型 6
         * 返回 mode；坐标数组为空时返回 1；出错返回 -1
         */
        try {
            // Set for every mode. The branches that change the colour set alpha again afterwards,
            // because Paint.setColor also replaces the alpha.
            brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
            Path path = new Path();
            // Ends a pen stroke. The provisional patch is dropped, the markers are cleared and the
            // three-point history is forgotten, so the next mode-0 or mode-6 point starts fresh.
            if (mode == 2) {
                //清空临时bitmap
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 16) {
                // Blur replay. The stored alpha byte is the level recorded at touch time
                // (alphaPercent/10) and goes to blurAt as its factor, which clamps it to 2–20.
                // doRefresh is false, so the caller must re-bind the views.
                if (xs != null && ys != null && xs.length != 0 && ys.length != 0) {
                    backupBitmap2 = null;
                    //清空临时bitmap
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    //清除历史坐标
                    resetEditState();
                    for (int i = 0; i < xs.length; i++) {
                        // Points are blurred in recorded order, and each circle reads pixels
                        // already changed by the circles before it.
                        blurAt(xs[i], ys[i], 1, width, alphaPercent, false);
                    }
                } else {
                    return 1;
                }
            } else if (mode == 17) {
                if (xs != null && ys != null && xs.length != 0 && ys.length != 0) {
                    backupBitmap2 = null;
                    //清空临时bitmap
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    //清除历史坐标
                    resetEditState();
                    for (int i = 0; i < xs.length; i++) {
                        blurAt(xs[i], ys[i], 6, width, alphaPercent, false);
                    }
                } else {
                    return 1;
                }
            } else if (mode == 3) {
                //图层一 透明度 x5/4
                int[] pixels = new int[baseBitmap.getWidth() * baseBitmap.getHeight()];
                // Reads the whole layer as unpremultiplied ARGB ints, one per pixel in row order.
                baseBitmap.getPixels(pixels, 0, baseBitmap.getWidth(), 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                // 处理整个图像
                for (int m = 0; m < baseBitmap.getHeight(); m++) {
                    for (int n = 0; n < baseBitmap.getWidth(); n++) {
                        // 取出每一个像素的透明度
                        int savedLastAlpha = (pixels[baseBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        // Alpha is scaled and clamped while the RGB bits are kept: 100 becomes
                        // 125, and 220 becomes 275, clamped to 255.
                        double c2 = 1.25;
                        double ab = ((double) savedLastAlpha * c2);
                        // The local name shadows the field savedLastAlpha; the stroke history is
                        // not affected.
                        savedLastAlpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[baseBitmap.getWidth() * m + n] = (pixels[baseBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((savedLastAlpha) << 24);

                    }
                }
                // A bitmap made from an int array cannot be changed, so a mutable copy is taken
                // before a canvas is bound to it.
                Bitmap bitmap2 = Bitmap.createBitmap(pixels, baseBitmap.getWidth(), baseBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // The layer becomes a new object, so mainCanvas is rebuilt here, and views stay on
                // the old bitmap until refreshPreviews runs.
                baseBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);

                // A Canvas stays bound to the bitmap it was made with, so the old canvas would
                // keep drawing into the discarded bitmap.
                mainCanvas = new Canvas(baseBitmap);
                //清空临时bitmap
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 4) {
                //图层一 透明度 x3/4
                int[] pixels = new int[baseBitmap.getWidth() * baseBitmap.getHeight()];
                baseBitmap.getPixels(pixels, 0, baseBitmap.getWidth(), 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                // 处理整个图像
                for (int m = 0; m < baseBitmap.getHeight(); m++) {
                    for (int n = 0; n < baseBitmap.getWidth(); n++) {
                        // 取出每一个像素的透明度
                        int savedLastAlpha = (pixels[baseBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        // Scaling by 0.75 and truncating turns 3 into 2 and 1 into 0, so repeated
                        // lightening can remove faint pixels completely.
                        double c2 = 0.75;
                        double ab = ((double) savedLastAlpha * c2);
                        savedLastAlpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[baseBitmap.getWidth() * m + n] = (pixels[baseBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((savedLastAlpha) << 24);

                    }
                }
                Bitmap bitmap2 = Bitmap.createBitmap(pixels, baseBitmap.getWidth(), baseBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                baseBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);

                mainCanvas = new Canvas(baseBitmap);
                //清空临时bitmap
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 11) {
                //图层二 透明度 x5/4
                int[] pixels = new int[backupBitmap.getWidth() * backupBitmap.getHeight()];
                // Same scaling on the colour layer, and overlayCanvas2 is rebuilt afterwards.
                backupBitmap.getPixels(pixels, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                for (int m = 0; m < backupBitmap.getHeight(); m++) {
                    for (int n = 0; n < backupBitmap.getWidth(); n++) {
                        // 取出每一个像素的透明度
                        int savedLastAlpha = (pixels[backupBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        double c2 = 1.25;
                        double ab = ((double) savedLastAlpha * c2);
                        savedLastAlpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[backupBitmap.getWidth() * m + n] = (pixels[backupBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((savedLastAlpha) << 24);
                    }
                }
                Bitmap bitmap2 = Bitmap.createBitmap(pixels, backupBitmap.getWidth(), backupBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                backupBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
                // Replacing backupBitmap makes the old overlayCanvas2 stale, so a new one is
                // bound.
                overlayCanvas2 = new Canvas(backupBitmap);
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 12) {
                //图层二 透明度 x3/4
                int[] pixels = new int[backupBitmap.getWidth() * backupBitmap.getHeight()];
                backupBitmap.getPixels(pixels, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                for (int m = 0; m < backupBitmap.getHeight(); m++) {
                    for (int n = 0; n < backupBitmap.getWidth(); n++) {
                        // 取出每一个像素的透明度
                        int savedLastAlpha = (pixels[backupBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        double c2 = 0.75;
                        double ab = ((double) savedLastAlpha * c2);
                        savedLastAlpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[backupBitmap.getWidth() * m + n] = (pixels[backupBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((savedLastAlpha) << 24);
                    }
                }
                Bitmap bitmap2 = Bitmap.createBitmap(pixels, backupBitmap.getWidth(), backupBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                backupBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
                overlayCanvas2 = new Canvas(backupBitmap);
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 13) {
                //交换图层
                Bitmap temp = baseBitmap;
                // Swapping the references swaps which bitmap the line and colour views show once
                // they are re-bound. Both canvases are rebuilt to follow the swap.
                baseBitmap = backupBitmap;
                backupBitmap = temp;
                // After the swap each canvas must point at the object now held in its field.
                mainCanvas = new Canvas(baseBitmap);
                overlayCanvas2 = new Canvas(backupBitmap);
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 14) {
                //图层一复制到图层二
                Paint paint = new Paint();
                paint.setAlpha(0xff);
                Rect src = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                Rect dst = new Rect(0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                // An opaque Paint with the default mode draws layer 1 over layer 2 instead of
                // replacing it. The two rects scale the picture if the sizes differ.
                overlayCanvas2.drawBitmap(baseBitmap, src, dst, paint);
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 15) {
                //图层二复制到图层一
                Paint paint = new Paint();
                paint.setAlpha(0xff);
                Rect src = new Rect(0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                Rect dst = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                // Copies layer 2 onto layer 1 in the same way.
                mainCanvas.drawBitmap(backupBitmap, src, dst, paint);
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 1 || mode == 8) {
                // Eraser replay. An empty point list returns 1 without drawing and without
                // touching the history.
                if (xs != null && ys != null && xs.length != 0 && ys.length != 0) {
                    //清空临时bitmap
                    backupBitmap2 = null;
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    //清除历史坐标
                    resetEditState();
                    // The eraser width is four times the stored radius, the same as the touch
                    // eraser's brushRadius * 4.
                    brushPaint.setStrokeWidth(width * 4);//笔宽
                    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    brushPaint.setXfermode(xfermode);
                    // The polyline starts at the first point, and each pass draws from the
                    // previous point to the current one.
                    short tx = xs[0], ty = ys[0];
                    for (int i = 0; i < xs.length; i++) {
                        short x1 = xs[i];
                        short y1 = ys[i];
                        Canvas canvas;
                        // Mode 1 erases the line layer and mode 8 the colour layer.
                        if (mode == 1) {
                            canvas = mainCanvas;
                        } else {
                            canvas = overlayCanvas2;
                        }
                        canvas.drawLine(tx, ty, x1, y1, brushPaint);
                        tx = x1;
                        ty = y1;
                    }
                } else {
                    return 1;
                }
            } else if (mode == 5 || mode == 7) {
                if (xs != null && ys != null && xs.length != 0 && ys.length != 0) {
                    //清空临时bitmap
                    backupBitmap2 = null;
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    //清除历史坐标
                    resetEditState();
                    // Curve replay for select strokes. Width, colour and alpha are constant along
                    // the whole curve, and SRC replaces pixels instead of blending.
                    brushPaint.setStrokeWidth(width);//笔宽
                    brushPaint.setColor(color);//颜色
                    brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
                    eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                    brushPaint.setXfermode(eraseXfermode);

                    // before, from and to hold three consecutive points, all seeded with the first
                    // point. With points A, B and C, the first pass draws a zero-length A→A, the
                    // second builds A→B but defers it, and after the loop a straight line to C is
                    // added to that path.
                    short beforeX = xs[0];
                    short beforeY = ys[0];
                    short fromX = xs[0];
                    short fromY = ys[0];
                    short toX = xs[0];
                    short toY = ys[0];

                    path.reset();
                    path.moveTo(fromX, fromY);
                    //用前后相邻点确定控制点，逐段画三次贝塞尔曲线，最后一段留到循环之后画
                    for (int i = 1; i < xs.length; i++) {
                        short nextX = xs[i];
                        short nextY = ys[i];
                        path.reset();
                        path.moveTo(fromX, fromY);
                        // The first handle leaves 'from' along before→to and the second comes back
                        // to 'to' along from→next, each at 1/8 of that chord.
                        path.cubicTo(fromX + (toX - beforeX) / 8.0F, (toY - beforeY) / 8.0F + fromY,
                                toX - (nextX - fromX) / 8.0F, toY - (nextY - fromY) / 8.0F, toX, toY);
                        // Every segment except the last is drawn inside the loop. The last is kept
                        // so the line to the final point can be appended.
                        if (i != xs.length - 1) {
                            (mode == 5 ? mainCanvas : overlayCanvas2).drawPath(path, brushPaint);
                        }
                        beforeX = fromX;
                        beforeY = fromY;
                        fromX = toX;
                        toX = nextX;
                        fromY = toY;
                        toY = nextY;
                    }
                    // Matches the touch code, which on lift adds a straight line from the last
                    // curve point to the lift position.
                    path.lineTo(toX, toY);
                    Canvas canvas;
                    if (mode == 5) {
                        canvas = mainCanvas;
                    } else {
                        canvas = overlayCanvas2;
                    }
                    //最后三个点重合时只画一个点
                    if (toX == fromX && toX == beforeX && toY == fromY && toY == beforeY) {
                        canvas.drawPoint(toX, toY, brushPaint);
                    } else {
                        canvas.drawPath(path, brushPaint);
                    }
                } else {
                    return 1;
                }
            } else if (mode == 0 || mode == 6) {
                // Pen point replay. Together with the saved history, each call finishes the
                // previous segment, draws a provisional segment to this point, and shifts the
                // history by one.
                brushPaint.setStrokeWidth(width);//笔宽
                brushPaint.setColor(color);//颜色
                brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
                eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                brushPaint.setXfermode(eraseXfermode);

                // 触点标记
                dotPaint.setStyle(Paint.Style.FILL);
                // The red marker circles use a filled, opaque dot style; the eraser may have left
                // dotPaint as a pale stroke.
                dotPaint.setStrokeWidth(0);
                dotPaint.setAlpha(0xff);
                dotPaint.setColor(Color.RED);
                // startX21/lastEndX1/endX2 are the last three points, oldest first. scale1,
                // alpha1, countE1, countQ1 and countM1 are the last point's width, alpha and red,
                // green, blue; scale2, alpha2, countG1, blue1 and countO1 are the same values for
                // the point before it.
                int startX21 = savedPrevPrevX;
                int startY21 = savedPrevPrevY;
                int lastEndX1 = savedPrevX;
                int lastEndY1 = savedPrevY;
                int endX2 = savedLastX;
                int endY2 = savedLastY;
                float scale1 = savedLastWidth;
                float scale2 = savedPrevWidth;
                int alpha1 = savedLastAlpha;
                int alpha2 = savedPrevAlpha;
                int countE1 = savedLastRed;
                int countG1 = savedPrevRed;
                int countM1 = savedLastBlue;
                int countO1 = savedPrevBlue;
                int countQ1 = savedLastGreen;
                int blue1 = savedPrevGreen;
                // Despite the prevColor names, these are the red, green and blue channels of this
                // action's colour.
                int prevColorGreen = (color & 0x00ff00) >> 8;
                int prevColorBlue = color & 0x0000ff;
                int prevColorRed = (color & 0xff0000) >> 16;

                // A point outside the line layer draws nothing and leaves the history unchanged,
                // so the next valid point still curves from the last one.
                if (touchX >= 0 && touchX < baseBitmap.getWidth() && touchY >= 0 && touchY < baseBitmap.getHeight()) {

                    //没有历史触点时，全部用当前值
                    if (endX2 < 0 || endY2 < 0 || lastEndX1 < 0 || lastEndY1 < 0 || startX21 < 0 || startY21 < 0) {
                        alpha1 = alphaPercent;
                        alpha2 = alpha1;
                        lastEndX1 = touchX;
                        startX21 = lastEndX1;
                        endX2 = startX21;
                        lastEndY1 = touchY;
                        startY21 = lastEndY1;
                        endY2 = startY21;
                        countG1 = prevColorRed;
                        countE1 = countG1;
                        scale1 = width;
                        scale2 = scale1;
                        countO1 = prevColorBlue;
                        countM1 = countO1;
                        blue1 = prevColorGreen;
                        countQ1 = blue1;
                    }
                    // curve is the stored hardness; dividing by 50 gives the handle factor, so 10
                    // becomes 0.2 of each neighbouring chord.
                    float offset = curve / 50f;
                    //把上一次预画末段之前备份的局部图还原回图层
                    if (backupBitmap2 != null && cropLeft >= 0 && cropTop >= 0) {
                        // Drawing the patch back with SRC replaces pixels exactly. This removes
                        // the provisional segment drawn for the previous point before that segment
                        // is drawn properly.
                        Rect src = new Rect(0, 0, backupBitmap2.getWidth(), backupBitmap2.getHeight());
                        int left = cropLeft, top = cropTop;//上一次备份在图层上的左上角坐标
                        if (left >= 0 && top >= 0) {
                            Rect dst = new Rect(left, top, backupBitmap2.getWidth() + left, backupBitmap2.getHeight() + top);
                            Paint paint = new Paint();
                            paint.setAlpha(0xff);
                            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                            paint.setXfermode(eraseXfermode);
                            Canvas canvas;
                            Bitmap bitmap;
                            // The patch was cut from the layer this mode draws on, so it goes back
                            // to the same layer.
                            if (mode == 0) {
                                canvas = mainCanvas;
                                bitmap = backupBitmap2;
                            } else {
                                canvas = overlayCanvas2;
                                bitmap = backupBitmap2;
                            }
                            canvas.drawBitmap(bitmap, src, dst, paint);
                        }
                    }
                    //正式画上一段：从 prevEnd 到 lastEnd
                    if (lastEndX1 == endX2 && lastEndY1 == endY2) {
                        // When the two newest points coincide, a zero-length line is drawn with
                        // the last point's width and alpha and the earlier point's colour.
                        brushPaint.setStrokeWidth(scale1);//笔宽
                        brushPaint.setColor(Color.argb(255, countG1, blue1, countO1));//颜色
                        brushPaint.setAlpha(255 * alpha1 / 100);//透明度
                        Canvas canvas;
                        Paint paint;
                        if (mode == 0) {
                            canvas = mainCanvas;
                            paint = brushPaint;
                        } else {
                            canvas = overlayCanvas2;
                            paint = brushPaint;
                        }
                        canvas.drawLine(lastEndX1, lastEndY1, endX2, endY2, paint);
                    } else {
                        //清空原来的路径
                        path.reset();
                        // Finishes the segment into the last point now that the next point is
                        // known.
                        path.moveTo(lastEndX1, lastEndY1);
                        // The first handle leaves lastEnd along start→end, and the second comes
                        // back to end along lastEnd→current touch, so the new touch shapes how
                        // this segment reaches end.
                        path.cubicTo((endX2 - startX21) * offset + lastEndX1, (endY2 - startY21) * offset + lastEndY1,
                                endX2 - (touchX - lastEndX1) * offset, endY2 - (touchY - lastEndY1) * offset, endX2, endY2);
                        // widthDelta runs from the earlier point's width (scale2) to the last
                        // point's (scale1).
                        float widthDelta = scale1 - scale2;
                        //笔宽、颜色、透明度都没变，则直接画该线，无需采样
                        if (Math.abs(widthDelta) < 0.02f && alpha1 == alpha2
                                && countE1 == countG1 && countQ1 == blue1
                                && countM1 == countO1) {
                            brushPaint.setStrokeWidth(scale1);//笔宽
                            brushPaint.setColor(Color.argb(255, countG1, blue1, countO1));//颜色
                            brushPaint.setAlpha(255 * alpha1 / 100);//透明度
                            Canvas canvas;
                            Paint paint;
                            if (mode == 0) {
                                canvas = mainCanvas;
                                paint = brushPaint;
                            } else {
                                canvas = overlayCanvas2;
                                paint = brushPaint;
                            }
                            canvas.drawPath(path, paint);
                        } else {
                            // Sampling uses about one sample per 5 px, clamped to 5–25, or one per
                            // 2 px, clamped to 10–100, when the colour changes; a 60 px segment
                            // gets 12 or 30 samples. Each sample draws a short line whose width,
                            // colour and alpha are interpolated between the two points.
                            PathMeasure mPathMeasure = new PathMeasure(path, false);
                            float mPathLen = mPathMeasure.getLength();
                            //贝塞尔曲线计算，点阵越多，精度越高
                            int steps = (int) mPathLen / 5;
                            if (steps < 5) {
                                steps = 5;
                            } else if (steps > 25) {
                                steps = 25;
                            }
                            // A colour change needs denser samples than a width or alpha change,
                            // so the count is recomputed instead of raised.
                            if (countE1 != countG1 || countQ1 != blue1 || countM1 != countO1) {
                                steps = (int) mPathLen / 2;
                                if (steps < 10) {
                                    steps = 10;
                                } else if (steps > 100) {
                                    steps = 100;
                                }
                            }
                            // mapPoint only receives the tangents, which are not used afterwards.
                            float[] mapPoint = new float[2];
                            float[] mForward = new float[2];
                            float[] mForwardNext = new float[2];
                            //采样法画线，笔宽、颜色、透明度逐段渐变
                            for (int j = 0; j <= steps; j++) {
                                // j runs up to steps inclusive, so the last sample asks for a
                                // distance past the end of the path; PathMeasure clamps such
                                // distances to the path's length.
                                mPathMeasure.getPosTan(mPathLen * (float) j / steps, mForward, mapPoint);
                                mPathMeasure.getPosTan((float) (j + 1) * mPathLen / steps, mForwardNext, mapPoint);
                                // Interpolation is integer for colour and alpha, so each step
                                // truncates: red going from 0 to 255 over 12 steps gives 21 at
                                // step 1.
                                brushPaint.setStrokeWidth((float) j * widthDelta / steps + scale2);//笔宽
                                int redI = (countE1 - countG1) * j / steps + countG1;
                                int greenI = blue1 + (countQ1 - blue1) * j / steps;
                                int blueI = countO1 + (countM1 - countO1) * j / steps;
                                brushPaint.setColor(Color.argb(255, redI, greenI, blueI));//颜色
                                brushPaint.setAlpha((alpha2 + (alpha1 - alpha2) * j / steps) * 255 / 100);//透明度
                                if (mode == 0) {
                                    mainCanvas.drawLine(mForward[0], mForward[1], mForwardNext[0], mForwardNext[1], brushPaint);
                                } else {
                                    overlayCanvas2.drawLine(mForward[0], mForward[1], mForwardNext[0], mForwardNext[1], brushPaint);
                                }
                            }
                        }
                    }
                    //预画末段：从 lastEnd 到当前触点
                    if (endX2 == touchX && endY2 == touchY) {
                        // When the touch lands on the last point, a zero-length line is drawn at
                        // the current settings and no patch is kept, so nothing is restored next
                        // time.
                        backupBitmap2 = null;
                        brushPaint.setStrokeWidth(width);//笔宽
                        brushPaint.setColor(color);//颜色
                        brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
                        Canvas canvas;
                        Paint paint;
                        if (mode == 0) {
                            canvas = mainCanvas;
                            paint = brushPaint;
                        } else {
                            canvas = overlayCanvas2;
                            paint = brushPaint;
                        }
                        canvas.drawLine(endX2, endY2, touchX, touchY, paint);
                    } else {
                        // The provisional segment ends exactly at the touch.
                        float endX = touchX;
                        float endY = touchY;
                        // The second handle uses only end→touch, because the point after the touch
                        // is not known yet; the next point redraws this segment with a proper
                        // handle.
                        float control2X = endX - (touchX - endX2) * offset;
                        float control2Y = endY - (touchY - endY2) * offset;
                        //清空原来的路径
                        path.reset();
                        path.moveTo(endX2, endY2);
                        path.cubicTo(endX2 + (touchX - lastEndX1) * offset, endY2 + (touchY - lastEndY1) * offset,
                                control2X, control2Y, endX, endY);

                        // The path is measured once and used both for the bounding box and, if
                        // needed, for sampled drawing.
                        PathMeasure mPathMeasure = new PathMeasure(path, false);
                        float mPathLen = mPathMeasure.getLength();
                        //贝塞尔曲线计算，点阵越多，精度越高
                        int steps = (int) mPathLen / 5;
                        if (steps < 5) {
                            steps = 5;
                        } else if (steps > 25) {
                            steps = 25;
                        }
                        // The colour test here compares the last point's colour with this action's
                        // colour, not two history points.
                        if (countE1 != prevColorRed || countQ1 != prevColorGreen || countM1 != prevColorBlue) {
                            steps = (int) mPathLen / 2;
                            if (steps < 10) {
                                steps = 10;
                            } else if (steps > 100) {
                                steps = 100;
                            }
                        }
                        float[] mForward = new float[2];
                        float[] mapPoint = new float[2];
                        // The box starts from 10000 and 0, so every sampled point updates it.
                        float minY = 10000, maxX = 0, maxY = 0, minX = 10000;
                        //采样求末段的包围框
                        for (int j = 0; j <= steps; j++) {
                            mPathMeasure.getPosTan((float) j * mPathLen / steps, mForward, mapPoint);
                            if (minX > mForward[0]) {
                                minX = mForward[0];
                            }
                            if (maxX < mForward[0]) {
                                maxX = mForward[0];
                            }
                            if (minY > mForward[1]) {
                                minY = mForward[1];
                            }
                            if (maxY < mForward[1]) {
                                maxY = mForward[1];
                            }
                        }
                        //包围框加上边距后备份，下次先还原再正式画
                        double wPadding = Math.max(Math.ceil(width), Math.abs(maxX - minX) / 3.0F);
                        double hPadding = Math.max(Math.ceil(width), Math.abs(maxY - minY) / 3.0F);
                        // Padding is the larger of the rounded-up width and a third of the span. A
                        // box from 100 to 160 with width 4 pads by 20 and becomes 80 to 180,
                        // before clamping to the bitmap.
                        int left = (int) (minX - wPadding);
                        int top = (int) (minY - hPadding);
                        int right = (int) (maxX + wPadding);
                        int bottom = (int) (maxY + hPadding);
                        // Clamping keeps the rectangle inside the layer; createBitmap throws for
                        // rectangles that reach outside the source bitmap.
                        if (left < 0) {
                            left = 0;
                        }
                        if (top < 0) {
                            top = 0;
                        }
                        if (right >= baseBitmap.getWidth()) {
                            right = baseBitmap.getWidth() - 1;
                        }
                        if (bottom >= baseBitmap.getHeight()) {
                            bottom = baseBitmap.getHeight() - 1;
                        }
                        int cropWidth = right - left;
                        int cropHeight = bottom - top;
                        // The crop is kept at least 1×1, because createBitmap rejects a width or
                        // height of 0.
                        if (cropWidth < 1) {
                            cropWidth = 1;
                        }
                        if (cropHeight < 1) {
                            cropHeight = 1;
                        }
                        // The corner where this patch will be drawn back when the next point
                        // arrives.
                        cropLeft = left;
                        cropTop = top;
                        // The patch is copied from the target layer before the provisional segment
                        // is drawn, so it holds exactly the pixels to restore.
                        backupBitmap2 = mode == 0 ? Bitmap.createBitmap(baseBitmap, left, top, cropWidth, cropHeight).copy(Bitmap.Config.ARGB_8888, true) : Bitmap.createBitmap(backupBitmap, left, top, cropWidth, cropHeight).copy(Bitmap.Config.ARGB_8888, true);
                        // Width, alpha and colour go from the last point's values to this action's
                        // values along the provisional segment.
                        float widthDelta = width - scale1;
                        //笔宽、颜色、透明度都没变，则直接画该线，无需采样
                        if (Math.abs(widthDelta) < 0.02f && alphaPercent == alpha1
                                && prevColorRed == countE1 && prevColorGreen == countQ1
                                && prevColorBlue == countM1) {
                            brushPaint.setStrokeWidth(width);//笔宽
                            brushPaint.setColor(color);//颜色
                            brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
                            Canvas canvas;
                            Paint paint;
                            if (mode == 0) {
                                canvas = mainCanvas;
                                paint = brushPaint;
                            } else {
                                canvas = overlayCanvas2;
                                paint = brushPaint;
                            }
                            canvas.drawPath(path, paint);
                        } else {
                            // This loop stops before steps, unlike the loop for the finished
                            // segment, so the final sample stays at the end of the path.
                            for (int j = 0; j < steps; j++) {
                                float[] mForward1 = new float[2];
                                float[] mForwardNext = new float[2];
                                mPathMeasure.getPosTan(mPathLen * (float) j / steps, mForward1, mapPoint);
                                mPathMeasure.getPosTan((float) (j + 1) * mPathLen / steps, mForwardNext, mapPoint);
                                brushPaint.setStrokeWidth(scale1 + (float) j * widthDelta / steps);//笔宽
                                int redI = countE1 + (prevColorRed - countE1) * j / steps;
                                int greenI = (prevColorGreen - countQ1) * j / steps + countQ1;
                                int blueI = countM1 + (prevColorBlue - countM1) * j / steps;
                                brushPaint.setColor(Color.argb(255, redI, greenI, blueI));//颜色
                                brushPaint.setAlpha((alpha1 + (alphaPercent - alpha1) * j / steps) * 255 / 100);//透明度
                                if (mode == 0) {
                                    mainCanvas.drawLine(mForward1[0], mForward1[1], mForwardNext[0], mForwardNext[1], brushPaint);
                                } else {
                                    overlayCanvas2.drawLine(mForward1[0], mForward1[1], mForwardNext[0], mForwardNext[1], brushPaint);
                                }
                            }
                        }
                    }

                    //临时图层上标出最近三个触点
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Markers go at the earlier point, the last point and the touch, each with a
                    // radius capped at maxRadius.
                    overlayCanvas.drawCircle(lastEndX1, lastEndY1, Math.min(scale2, maxRadius), dotPaint);
                    overlayCanvas.drawCircle(endX2, endY2, Math.min(scale1, maxRadius), dotPaint);
                    overlayCanvas.drawCircle(touchX, touchY, Math.min(width, maxRadius), dotPaint);

                    //历史值依次后移
                    this.savedPrevPrevX = lastEndX1;
                    this.savedPrevPrevY = lastEndY1;
                    this.savedPrevX = endX2;
                    this.savedPrevY = endY2;
                    this.savedLastX = touchX;
                    this.savedLastY = touchY;

                    // After the shift the current touch is always the newest point, which is why
                    // replays must apply pen points in the order they were recorded.
                    this.savedLastWidth = width;
                    this.savedPrevWidth = scale1;

                    this.savedLastAlpha = alphaPercent;
                    this.savedPrevAlpha = alpha1;

                    // Only the colour channels are kept in the history; the colour passed in is
                    // not stored as a whole.
                    this.savedLastRed = prevColorRed;
                    this.savedPrevRed = countE1;
                    this.savedLastGreen = prevColorGreen;
                    this.savedPrevGreen = countQ1;
                    this.savedLastBlue = prevColorBlue;
                    this.savedPrevBlue = countM1;
                }
            }
            // Modes with no branch here, such as 9, 10, 18 and 19, return their own number without
            // drawing.
            return mode;
        } catch (Throwable e) {
            // Any exception, for example a null layer or canvas, becomes -1 instead of reaching
            // the caller.
            return -1;
        }
    }// 画笔颜色

    /**
     * Records an action that is not a touch: 2 to close a stroke, 3/4/11/12 after alpha changes,
     * or any mode a listener passes in. It clears the provisional patch and markers, pushes the
     * mode onto undoList and actionList, empties redo and touches the change marker.
     */
    public void recordAction(byte operationType) {
        // Dropping the patch commits the provisional segment as drawn, and the history reset below
        // ends the stroke.
        backupBitmap2 = null;
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        compositeView.setImageBitmap(resultBitmap);
        resetEditState();

        // The undoList entry carries only the mode; drawStroke and applyStoredStroke read no
        // coordinates for modes 2, 3, 4 or 11 to 15.
        undoList.add(new BrushSettings(operationType, (short) 0, (short) 0, (byte) 0, 0, 0, (byte) 0, null, null));
        // A new action makes redo impossible, as in ACTION_UP.
        redoList.clear();
        // The actionList copy uses the same neutral values as saveActions' closing entry.
        actionList.add(new BrushSettings(operationType, (short) -1, (short) -1, (byte) 100, 10.0F, 0, (byte) 10, null, null));

        // A long list is folded into the checkpoint before undo replay grows further; see
        // undoBatch.
        if (undoList.size() >= 70) {
            undoBatch();
        }

        updateUndoRedoButtons();

        // The modification time of the change directory marks the latest edit, and onCreate
        // compares it with the save files to spot an incomplete save.
        File changeDir = new File(workDir + "change");
        if (!changeDir.exists()) {
            changeDir.mkdirs();
        } else {
            changeDir.setLastModified(System.currentTimeMillis());
        }
    }

    // 重新分区,并给(lastX,lastY)所在区块换一个新颜色
    public void repaintRegions(int lastX, int lastY) {
        // Builds a fresh partition of the line layer into pixels, finds the fresh region under
        // (lastX, lastY) and gives exactly those pixels a new colour in previewBitmap; the rest of
        // the map keeps its colours. If the tapped old region still appears elsewhere, the split
        // added one region and the count goes up; otherwise its slot is freed.
        int width = baseBitmap.getWidth();
        int height = baseBitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        // flags remembers which pixels were empty before any filling, because the fill below
        // overwrites pixels.
        boolean[] flags = new boolean[size];
        baseBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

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

        // This temporary slot table belongs to the fresh partition only, so its throwaway colours
        // do not take global colorUsed slots.
        boolean[] char_used_flag_Temp = new boolean[46656];

        // 区域扩散预填充
        for (int i = 0; i < 46656; i++) {
            char_used_flag_Temp[i] = false;
        }
        // Counts free temporary slots, the same way pixelCount counts free global ones.
        int preFillCount = 46656;

        for (int yy = 0; yy < height; ++yy) {
            for (int xx = 0; xx < width; ++xx) {
                int idx = yy * width + xx;
                int px_old = pixels[idx];
                if (px_old == Color.TRANSPARENT) {
                    if (preFillCount > 0) {
                        int c1 = -1;
                        // Random choice among the free slots. kk is between 1 and preFillCount,
                        // and the loop takes the kk-th free index: with 3 free slots and kk = 2,
                        // the second free index.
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

                        // Slot index to colour: the red slot is i%36, green (i/36)%36 and blue
                        // i/1296, each mapped to 7·slot + 5, so index 37 gives (12, 12, 5). The
                        // fill then recolours the whole region, so later pixels of it are no
                        // longer transparent and no region is seeded twice.
                        int newpixel_index = c1;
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
                        // Running out of slots ends the split before previewBitmap or the history
                        // is touched.
                        App.getInstance().showAlertIf(this, canSave, "原始区块数大于上限46656,请减少区块！");
                        return;
                    }
                }
            }
        }

        // 区块扩散
        for (int yy = 0; yy < height; ++yy) {
            // Gives drawn pixels the colour of nearby empty pixels. For each drawn pixel it
            // searches square rings of growing radius (up to 1999) and copies the first empty
            // pixel found: left column, then right column, then the top row, then the bottom row.
            for (int xx = 0; xx < width; ++xx) {
                int idx = yy * width + xx;
                // Only pixels that were not empty in the original layer need a colour; empty ones
                // got theirs from the fill.
                boolean b1 = flags[idx];
                if (!b1) {
                    // Rings grow outward, so the first match is one of the nearest empty pixels at
                    // that ring's distance.
                    for (int kk1 = 1; kk1 < 2000; kk1++) {
                        int _l = yy - kk1, _r = yy + kk1, _t = xx
                                + kk1, _b = xx - kk1;
                        // The side columns skip the ring's corner rows, which the top and bottom
                        // scans below cover.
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
                            // The top row of the ring is scanned across its full width, clamped to
                            // the image.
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
        // The tapped block gets a new colour from the global colorUsed table, chosen the same way
        // as the k-th free slot above.
        int kk = (int) (Math.random() * 100000) % pixelCount + 1;
        // When pixelCount is 0, kk is taken modulo 0 and throws, so this path needs at least one
        // free global slot.
        for (int ai = 0, bi = 0; ai < 46656; ai++) {
            if (!colorUsed[ai]) {
                bi++;
                if (bi == kk) {
                    new_pixels_index = ai;
                    colorUsed[new_pixels_index] = true;
                    pixelCount--;
                    break;
                }
            }
        }

        // Same slot-to-colour mapping as above.
        int a1 = new_pixels_index % 36, b1 = new_pixels_index / 36;
        int c12 = b1 % 36;
        b1 /= 36;
        // 选定随机色c
        int c = Color.BLACK
                + ((a1 * 7 + 5) << 16)
                + ((c12 * 7 + 5) << 8) + (b1 * 7 + 5);
        int[] cc = new int[size];
        previewBitmap.getPixels(cc, 0, width, 0, 0, width, height);
        // px_old is the tapped block's colour in the fresh partition and px_cc its current colour
        // on the map. Every pixel of the fresh block is repainted with c, and b2 records whether
        // px_cc still appears anywhere else.
        int px_old = pixels[lastY * width + lastX];
        int px_cc = cc[lastY * width + lastX];
        boolean b2 = false;
        // Matching is by colour over the whole image, so every fresh-partition pixel with px_old's
        // colour is repainted, connected or not.
        for (int yy = 0; yy < previewBitmap.getHeight(); ++yy) {
            for (int xx = 0; xx < previewBitmap.getWidth(); ++xx) {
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
            // Decoding reverses the slot mapping: the colour (12, 12, 5) gives 1 + 36 + 0 = 37.
            int a1_ = (px_cc & 0xff0000) >> 16;
            int b1_ = (px_cc & 0xff00) >> 8;
            int c12_ = (px_cc & 0xff);
            int num = (((a1_ - 5) / 7))
                    + ((((b1_ - 5) / 7)) * 36)
                    + (((c12_ - 5) / 7) * 36 * 36);// 解除占用
            // Colours that decode to 46656 or above are skipped by the bounds check, and a slot is
            // freed only if it was marked.
            if (num < 46656 && colorUsed[num]) {
                colorUsed[num] = false;
                pixelCount++;
            }
        } else {
            // brushSize holds the region count here, and updateCountText shows the new value.
            brushSize++;
            updateCountText();
        }

        // The map becomes a new object; historyView is re-bound at the end of the method.
        previewBitmap = Bitmap.createBitmap(cc, previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);

        try {
            // Each edit is saved as hb3/data{historyIndex} and becomes the newest step, so redo is
            // disabled and later files can no longer be reached.
            historyIndex++;
            historyCount = historyIndex;
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.5f);
            App.getInstance().saveBitmapPng(previewBitmap, dataDir + "/hb3/", "data" + historyIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The re-bind is needed because previewBitmap was replaced above.
        historyView.setImageBitmap(previewBitmap);

    }

    /**
     * Copies a pixel's colour into the brush. Modes 1 and 6 read the line or colour layer and also
     * move the opacity bar to that pixel's alpha. Mode 2 reads originalBitmap and leaves opacity
     * alone. Any other mode only shows an alert.
     */
    public void pickColor(int mode, int lastX, int lastY) {
        int r1, g1, b1, a1;
        int alpha;
        float n;
        // (lastX, lastY) must lie inside the bitmap, or getPixel throws.
        if (mode == 1 || mode == 6) {
            Bitmap bitmap;
            if (mode == 1) {
                bitmap = baseBitmap;
            } else {
                bitmap = backupBitmap;
            }
            // The pixel comes back as an unpremultiplied ARGB int.
            int n3 = bitmap.getPixel(lastX, lastY);
            b1 = (n3 & 0xff);
            g1 = (n3 & 0xff00) >> 8;
            r1 = (n3 & 0xff0000) >> 16;
            // The shift keeps the sign, so alpha 0x80 comes out as -128, and adding 256 restores
            // 128.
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
            // The source picture is sampled for colour only.
            int n3 = originalBitmap.getPixel(lastX, lastY);
            b1 = (n3 & 0xff);
            g1 = (n3 & 0xff00) >> 8;
            r1 = (n3 & 0xff0000) >> 16;
            a1 = (n3 >> 24);
            if (a1 < 0) {
                a1 += 256;
            }
            // An alpha of -1 tells setBrushColor to leave the opacity bar alone; n is passed on
            // but not read there.
            alpha = -1;
            n = -1;
        } else {
            // No colour is picked for other modes, and the success toast below is skipped.
            App.getInstance().showAlertIf(this, canSave, "不能提取分区中的颜色哦");
            return;
        }
        // 设置画笔颜色
        setBrushColor(r1, g1, b1, alpha, n);
        App.getInstance().showTimedToast(this, "取色成功", 800);
    }

    /**
     * Forces full opacity on the brush colour. Only a positive alpha moves alphaSeekBar, as a
     * percentage: 128 gives 50 and 255 gives 100.
     */
    public void setBrushColor(int r2, int g2, int b2, int a2, float w2) {
        brushColor = (r2 << 16) + Color.BLACK
                + (g2 << 8) + b2;
        ((GradientDrawable) paletteButton.getBackground()).setColor(brushColor);
        // An alpha of 0 counts as "keep the current opacity", just like -1.
        if (a2 > 0)
            alphaSeekBar.setProgress((a2 * 100) / 255);
    }

    /**
     * Restores a restore point made by saveHistory. It copies history/n and history6/n over data2
     * and data6, historyrecord/n over c.txt, and the stroke-count directory back under action/,
     * then reruns initEditor, which reloads the layers from those files. Any exception shows an
     * error dialog, and copies made before the failure stay in place.
     */
    public void loadHistory(File file) {
        try {
            // decodeStream gives an immutable bitmap, or null; null throws on copy and lands in
            // the catch.
            try (FileInputStream in = new FileInputStream(file)) {
                baseBitmap = BitmapFactory.decodeStream(in)
                        .copy(Bitmap.Config.ARGB_8888, true);
            }
            // 换了图像后,重新初始化画布
            {
                mainCanvas = new Canvas(baseBitmap);
            }

            // The colour-layer file shares the line file's name under history6.
            try (FileInputStream in = new FileInputStream(new File(workDir + "history6/" + file.getName()))) {
                backupBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
            }
            overlayCanvas2 = new Canvas(backupBitmap);

            // The decoded bitmaps are replaced when initEditor reloads data2 and data6, so these
            // file copies decide the final state.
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

                // The number stored under historyaction/n becomes the only entry of action/.
                int version = App.getInstance().readFirstNumber(
                        new File(workDir + "historyaction/" + file.getName()
                                + "/"));

                App.getInstance().deleteRecursive(new File(workDir + "action/"));
                new File(workDir + "action/" + version).mkdirs();
            }
            // initEditor also empties undo and redo, so a restore cannot be undone.
            initEditor();
            MobclickAgent.onEvent(this, "tihuanxiangao");
        } catch (Exception e) {
            // Shown for any failure, including a missing history6 twin.
            App.getInstance().showDialog(this, "替换出错!");
        }
    }

    //通过 通道控制,调节一点透明度
    public void adjustAlpha(boolean increase, int mode) {// mode==1线稿图 mode==6彩色层
        // Leaves the blur tool first. Every pixel's alpha on the live layer is scaled by 5/4 or
        // 3/4 in integer arithmetic, so 200 becomes 250 or 150. The matching action (3/4 for the
        // line layer, 11/12 for the colour layer) is then recorded, so undo and redo repeat the
        // same scaling.
        disableBlurMode();
        if (mode == 1) {// 线稿图
            if (increase) {
                int[] pixels2 = new int[baseBitmap.getWidth() * baseBitmap.getHeight()];
                baseBitmap.getPixels(pixels2, 0, baseBitmap.getWidth(), 0, 0, baseBitmap.getWidth(),
                        baseBitmap.getHeight());
                for (int i = 0; i < baseBitmap.getHeight(); i++) {
                    for (int j = 0; j < baseBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * baseBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        // (alpha * 5) / 4 truncates: 3 becomes 3, 4 becomes 5, and anything above
                        // 204 is clamped to 255.
                        alphaValue = (alphaValue * 5) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * baseBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * baseBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                // The layer becomes a new immutable bitmap, and the next line makes the mutable
                // copy that a canvas needs.
                baseBitmap = Bitmap.createBitmap(pixels2, baseBitmap.getWidth(),
                        baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                int[] pixels2 = new int[baseBitmap.getWidth() * baseBitmap.getHeight()];
                baseBitmap.getPixels(pixels2, 0, baseBitmap.getWidth(), 0, 0, baseBitmap.getWidth(),
                        baseBitmap.getHeight());
                for (int i = 0; i < baseBitmap.getHeight(); i++) {
                    for (int j = 0; j < baseBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * baseBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 3) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * baseBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * baseBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                baseBitmap = Bitmap.createBitmap(pixels2, baseBitmap.getWidth(),
                        baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // mainCanvas must follow the new object, or later strokes would land in the discarded
            // bitmap.
            mainCanvas = new Canvas(baseBitmap);
            editedView.setImageBitmap(baseBitmap);
        } else if (mode == 6) {// 彩色层
            if (increase) {
                int[] pixels2 = new int[backupBitmap.getWidth() * backupBitmap.getHeight()];
                backupBitmap.getPixels(pixels2, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                for (int i = 0; i < backupBitmap.getHeight(); i++) {
                    for (int j = 0; j < backupBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * backupBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 5) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * backupBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * backupBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                backupBitmap = Bitmap.createBitmap(pixels2, backupBitmap.getWidth(), backupBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                int[] pixels2 = new int[backupBitmap.getWidth() * backupBitmap.getHeight()];
                backupBitmap.getPixels(pixels2, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                for (int i = 0; i < backupBitmap.getHeight(); i++) {
                    for (int j = 0; j < backupBitmap.getWidth(); j++) {
                        int alpha = pixels2[i * backupBitmap.getWidth() + j];
                        int alphaValue = (alpha >> 24) & 0xff;
                        alphaValue = (alphaValue * 3) / 4;
                        if (alphaValue > 255)
                            alphaValue = 255;
                        else if (alphaValue < 0)
                            alphaValue = 0;
                        pixels2[i * backupBitmap.getWidth() + j] = (alphaValue << 24)
                                | (pixels2[i * backupBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }
                backupBitmap = Bitmap.createBitmap(pixels2, backupBitmap.getWidth(), backupBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // Same for overlayCanvas2 on the colour layer.
            overlayCanvas2 = new Canvas(backupBitmap);
            colorLayerView.setImageBitmap(backupBitmap);
        }
        // Runs before recordAction so every view shows the new layer objects.
        refreshPreviews();
        // Recording happens after the change, so this action is both applied live and listed for
        // replay.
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
     * Scanline flood fill. Each seed taken from pointStack is extended left and right along its
     * row, then the rows above and below are scanned across that span for new seeds. Pixels must
     * equal targetColorPixel exactly, and replaceColorPixel must differ from it; otherwise painted
     * pixels would match again and seeds would never run out.
     */
    public final void floodFillRegion(int[] pixels, int w, int h, int targetColorPixel,
                                      int replaceColorPixel, int xx, int yy) {
        Point node;
        int x1;
        // The stack is shared with scanRowForSeeds and ends empty.
        pointStack.push(new Point(xx, yy));
        while (!pointStack.isEmpty()) {
            node = pointStack.pop();
            // 反向探测,向左
            x1 = fillRowLeft(pixels, targetColorPixel, w, h, replaceColorPixel, node.x, node.y);
            // The left fill includes node.x, so spanLeft is the leftmost painted column: 4 pixels
            // painted from x = 10 give 7.
            int spanLeft = node.x - x1 + 1;
            // 正向探测,向右
            int spanRight = fillRowRight(pixels, targetColorPixel, w, h, replaceColorPixel, node.x + 1, node.y);
            // The right fill starts at node.x + 1, so adding node.x gives the rightmost painted
            // column: 3 more pixels from x = 10 give 13.
            spanRight += node.x;
            // Rows outside the image are skipped.
            if (0 <= node.y - 1)
                scanRowForSeeds(pixels, targetColorPixel, w, h, node.y - 1, spanLeft, spanRight);
            if (node.y + 1 < h)
                scanRowForSeeds(pixels, targetColorPixel, w, h, node.y + 1, spanLeft, spanRight);

        }
    }

    // 在(x,y)处做圆形模糊, mode:1线稿图,6彩色层
    public boolean blurArea(int x, int y, int mode, float size, float blurLevel) {

        // Checkpoint twin of blurAt, with the same clamping and circle, but it reads and writes
        // maskBitmap or colorLayerCopy so undoBatch can fold blur actions. blurLevel is the
        // recorded level, clamped to 2–20.
        if (blurLevel < 2)
            blurLevel = 2;
        else if (blurLevel > 20)
            blurLevel = 20;
        Paint paint = new Paint();
        // SRC_ATOP keeps the layer's own alpha, so blurred colour lands only where the layer
        // already has paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The radius is 1.5 times the brush size, then shrunk until the (2r+1)² square fits inside
        // the bitmap: size 4 gives 6, but at x = 3 it becomes 3.
        int radius = (int) Math.max(1, size * (3) / 2);
        // 半径不超出图片边界
        if (x - radius < 0)
            radius = x;
        if (y - radius < 0)
            radius = y;
        if (x + radius >= this.maskBitmap.getWidth()) {
            radius = this.maskBitmap.getWidth() - x - 1;
        }
        if (y + radius >= this.maskBitmap.getHeight()) {
            radius = this.maskBitmap.getHeight() - y - 1;
        }
        // A point on the very edge leaves no radius, and nothing is drawn.
        if (radius < 1) {
            return false;
        }

        Bitmap bitmap = null;
        Rect rect = null;
        Rect rect1 = null;
        Canvas canvas = null;
        if (mode == 1) {
            // The square is cut out and copied, so blurring it does not change the layer yet.
            bitmap = Bitmap
                    .createBitmap(this.maskBitmap, x - radius, y - radius, radius * 2 + 1,
                            radius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);
            // If RenderScript throws, this blur falls back to App.blurBitmap, and clearing the
            // shared renderScript sends every later blur to the fallback as well.
            if (RenderScriptBlur.renderScript != null) {
                try {
                    bitmap = RenderScriptBlur.blur(bitmap, blurLevel);
                } catch (Throwable e1) {
                    bitmap = App.getInstance().blurBitmap(bitmap, 3, false);
                    // initBlurEngine can create a new engine the next time blur mode is switched
                    // on.
                    RenderScriptBlur.renderScript = null;
                }
            } else
                bitmap = App.getInstance().blurBitmap(bitmap, 3, false);
            // The square is trimmed to a circle of the radius, so the blur does not show a square
            // edge.
            bitmap = App.getInstance().toCircleBitmap(bitmap, radius);
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The target rect is 2r wide while the patch is 2r+1, so drawBitmap scales it very
            // slightly.
            rect1 = new Rect(x - radius, y - radius, x + radius, y + radius);
            canvas = this.editCanvas;
        } else if (mode == 6) {
            bitmap = Bitmap
                    .createBitmap(this.colorLayerCopy, x - radius, y - radius, radius * 2 + 1,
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
            canvas = this.colorLayerCopyCanvas;
        } else {
            // Other modes change nothing but still report success.
            return true;
        }
        // Draws through the checkpoint canvas that matches the mode.
        canvas.drawBitmap(bitmap, rect, rect1, paint);
        return true;
    }

    /**
     * Blurs a circular patch of a live layer (type 1 is the line layer, 6 the colour layer) around
     * (x, y). It returns false without drawing when the point is too close to an edge for a radius
     * of at least 1. factor is the blur level, clamped to 2–20.
     */
    public boolean blurAt(int x, int y, int type, float radius, float factor, boolean doRefresh) {
        // The touch code passes alphaPercent/10, which is 0 to 10, so the lower clamp applies
        // there: 100% gives 10, and 10% gives 1, raised to 2.
        if (factor < 2) {
            factor = 2;
        } else if (factor > 20) {
            factor = 20;
        }
        Paint paint = new Paint();
        // SRC_ATOP leaves transparent pixels transparent, so blurring never spreads paint into
        // empty areas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Radius example: a brush radius of 4 gives 6 px, clipped at the edges like blurArea.
        int rDrawRadius = (int) Math.max(1f, radius * 3 / 2);

        if ((x - rDrawRadius) < 0) {
            rDrawRadius = x;
        }

        if ((y - rDrawRadius) < 0) {
            rDrawRadius = y;
        }

        if ((x + rDrawRadius) >= baseBitmap.getWidth()) {
            rDrawRadius = baseBitmap.getWidth() - x - 1;
        }

        if ((y + rDrawRadius) >= baseBitmap.getHeight()) {
            rDrawRadius = baseBitmap.getHeight() - y - 1;
        }

        // The false result makes the tap handler return early without recording a point.
        if (rDrawRadius < 1) {
            return false;
        }

        // Blur
        if (type == 1) {
            // Cuts and copies the (2r+1)² square around the point from the line layer.
            Bitmap blurArea = Bitmap
                    .createBitmap(baseBitmap, x - rDrawRadius, y - rDrawRadius,
                            rDrawRadius * 2 + 1, rDrawRadius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);

            if (RenderScriptBlur.renderScript != null) {
                try {
                    blurArea = RenderScriptBlur.blur(blurArea, factor);
                } catch (Throwable e) {
                    blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else {
                blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
            }

            // The circle trim keeps the patch's corners from being drawn.
            Bitmap drawBlur = App.getInstance().toCircleBitmap(blurArea, rDrawRadius);
            Rect blurRect = new Rect(0, 0, drawBlur.getWidth(), drawBlur.getHeight());
            // The target square is centred on the point.
            Rect positionRect = new Rect(x - rDrawRadius, y - rDrawRadius, x + rDrawRadius, y + rDrawRadius);
            mainCanvas.drawBitmap(drawBlur, blurRect, positionRect, paint);
            // Replays pass false and refresh once afterwards instead of after every point.
            if (doRefresh) {
                editedView.setImageBitmap(baseBitmap);
                editedView.setVisibility(View.VISIBLE);
            }
        }

        // Blur on the second layer
        else if (type == 6) {
            Bitmap blurArea = Bitmap
                    .createBitmap(backupBitmap, x - rDrawRadius, y - rDrawRadius,
                            rDrawRadius * 2 + 1, rDrawRadius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);

            if (RenderScriptBlur.renderScript != null) {
                try {
                    blurArea = RenderScriptBlur.blur(blurArea, factor);
                } catch (Throwable e) {
                    blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else {
                blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
            }

            Bitmap drawBlur = App.getInstance().toCircleBitmap(blurArea, rDrawRadius);
            Rect blurRect = new Rect(0, 0, drawBlur.getWidth(), drawBlur.getHeight());
            Rect positionRect = new Rect(x - rDrawRadius, y - rDrawRadius, x + rDrawRadius, y + rDrawRadius);
            overlayCanvas2.drawBitmap(drawBlur, blurRect, positionRect, paint);
            if (doRefresh) {
                colorLayerView.setImageBitmap(backupBitmap);
                colorLayerView.setVisibility(View.VISIBLE);
            }

        }
        // Types other than 1 and 6 change nothing but still report success.
        return true;
    }

    /**
     * Compares pixels by exact equality, through sameColor.
     */
    public final boolean testPoint(int[] grayPix, int gray, int index) {
        return sameColor(gray, grayPix[index]);
    }
    /**
     * 画笔
     */
    public Paint fillPaint = null;

    public int applyStoredStroke(final byte lastPenEvent, final short x, final short y,
                            final byte alpha, final float width, int colorrgb, final byte softness,
                            final short[] points_x, final short[] points_y) {
        try {
            // As in drawStroke, branches that change the colour set alpha again.
            fillPaint.setAlpha(alpha * 255 / 100);

            Path path = new Path();
            // Mode 2 and the whole-layer modes fall through to resetViewState at the end, which
            // ends any open stroke.
            if (lastPenEvent == 2) {
                tempBitmap = null;
            } else if (lastPenEvent == 16) {
                // Blur replay needs its point lists; without them nothing changes and 1 is
                // returned.
                if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                    return 1;
                tempBitmap = null;
                resetViewState();
                for (int i = 0; i < points_x.length; i++) {
                    // The recorded level goes straight to blurArea as its factor.
                    blurArea(points_x[i], points_y[i], 1, width, alpha);
                }
                return lastPenEvent;
            } else if (lastPenEvent == 17) {
                if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                    return 1;
                tempBitmap = null;
                resetViewState();
                for (int i = 0; i < points_x.length; i++) {
                    blurArea(points_x[i], points_y[i], 6, width, alpha);
                }
                return lastPenEvent;
            } else if (lastPenEvent == 3) {
                // 加深 maskBitmap 的透明度
                int[] mapInt = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
                // Same 5/4 alpha scaling as adjustAlpha, applied to the checkpoint layer.
                maskBitmap.getPixels(mapInt, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                int value;
                for (int i = 0; i < maskBitmap.getHeight(); i++) {
                    for (int j = 0; j < maskBitmap.getWidth(); j++) {
                        value = (mapInt[i * maskBitmap.getWidth() + j] >> 24 & 0xFF) * 5 / 4;
                        if (value > 255) {
                            value = 255;
                        } else if (value < 0) {
                            value = 0;
                        }

                        mapInt[i * maskBitmap.getWidth() + j] = (value << 24) | (mapInt[i * maskBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }

                // The mask is replaced and editCanvas rebuilt, because the old canvas is bound to
                // the previous object.
                maskBitmap = Bitmap.createBitmap(mapInt, maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                editCanvas = new Canvas(maskBitmap);
                tempBitmap = null;
            } else if (lastPenEvent == 4) {
                // 减淡 maskBitmap 的透明度
                int[] mapInt = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
                maskBitmap.getPixels(mapInt, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                int value;
                for (int i = 0; i < maskBitmap.getHeight(); i++) {
                    for (int j = 0; j < maskBitmap.getWidth(); j++) {
                        value = (mapInt[i * maskBitmap.getWidth() + j] >> 24 & 0xFF) * 3 / 4;
                        if (value > 255) {
                            value = 255;
                        } else if (value < 0) {
                            value = 0;
                        }

                        mapInt[i * maskBitmap.getWidth() + j] = (value << 24) | (mapInt[i * maskBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }

                maskBitmap = Bitmap.createBitmap(mapInt, maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                editCanvas = new Canvas(maskBitmap);
                tempBitmap = null;
            } else if (lastPenEvent == 11) {
                // 加深 colorLayerCopy 的透明度
                int[] mapInt = new int[colorLayerCopy.getWidth() * colorLayerCopy.getHeight()];
                colorLayerCopy.getPixels(mapInt, 0, colorLayerCopy.getWidth(), 0, 0, colorLayerCopy.getWidth(), colorLayerCopy.getHeight());
                int value;
                for (int i = 0; i < colorLayerCopy.getHeight(); i++) {
                    for (int j = 0; j < colorLayerCopy.getWidth(); j++) {
                        value = (mapInt[i * colorLayerCopy.getWidth() + j] >> 24 & 0xFF) * 5 / 4;
                        if (value > 255) {
                            value = 255;
                        } else if (value < 0) {
                            value = 0;
                        }

                        mapInt[i * colorLayerCopy.getWidth() + j] = (value << 24) | (mapInt[i * colorLayerCopy.getWidth() + j] & 0x00FFFFFF);
                    }
                }

                colorLayerCopy = Bitmap.createBitmap(mapInt, colorLayerCopy.getWidth(), colorLayerCopy.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                colorLayerCopyCanvas = new Canvas(colorLayerCopy);
                tempBitmap = null;
            } else if (lastPenEvent == 12) {
                // 减淡 colorLayerCopy 的透明度
                int[] mapInt = new int[colorLayerCopy.getWidth() * colorLayerCopy.getHeight()];
                colorLayerCopy.getPixels(mapInt, 0, colorLayerCopy.getWidth(), 0, 0, colorLayerCopy.getWidth(), colorLayerCopy.getHeight());
                int value;
                for (int i = 0; i < colorLayerCopy.getHeight(); i++) {
                    for (int j = 0; j < colorLayerCopy.getWidth(); j++) {
                        value = (mapInt[i * colorLayerCopy.getWidth() + j] >> 24 & 0xFF) * 3 / 4;
                        if (value > 255) {
                            value = 255;
                        } else if (value < 0) {
                            value = 0;
                        }

                        mapInt[i * colorLayerCopy.getWidth() + j] = (value << 24) | (mapInt[i * colorLayerCopy.getWidth() + j] & 0x00FFFFFF);
                    }
                }

                colorLayerCopy = Bitmap.createBitmap(mapInt, colorLayerCopy.getWidth(), colorLayerCopy.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                colorLayerCopyCanvas = new Canvas(colorLayerCopy);
                tempBitmap = null;
            } else if (lastPenEvent == 13) {
                // 交换两个图层
                Bitmap tempBitmap1 = maskBitmap;
                // Swaps the checkpoint layers, the same way drawStroke's mode 13 swaps the live
                // ones, so the checkpoint and the replayed live layers stay in step.
                maskBitmap = colorLayerCopy;
                colorLayerCopy = tempBitmap1;

                editCanvas = new Canvas(maskBitmap);
                colorLayerCopyCanvas = new Canvas(colorLayerCopy);
                tempBitmap = null;
            } else if (lastPenEvent == 14) {
                Paint paint = new Paint();
                paint.setAlpha(255);
                Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                Rect dst = new Rect(0, 0, colorLayerCopy.getWidth(), colorLayerCopy.getHeight());
                // Draws layer 1 over layer 2 in the checkpoint, as drawStroke does live.
                colorLayerCopyCanvas.drawBitmap(maskBitmap, src, dst, paint);
                tempBitmap = null;
            } else if (lastPenEvent == 15) {
                Paint paint = new Paint();
                paint.setAlpha(255);
                Rect src = new Rect(0, 0, colorLayerCopy.getWidth(), colorLayerCopy.getHeight());
                Rect dst = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                editCanvas.drawBitmap(colorLayerCopy, src, dst, paint);
                tempBitmap = null;
            } else {
                if (lastPenEvent == 1 || lastPenEvent == 8) {
                    // 橡皮擦：沿各点连线清除
                    if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                        return 1;
                    tempBitmap = null;
                    resetViewState();
                    // Four times the stored radius, as for the live eraser.
                    fillPaint.setStrokeWidth(width * 4.0f);
                    PorterDuffXfermode m = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    fillPaint.setXfermode(m);
                    short prevX = points_x[0];
                    short prevY = points_y[0];
                    for (int i = 0; i < points_x.length; i++) {
                        short curX = points_x[i];
                        short curY = points_y[i];
                        // Mode 1 erases the checkpoint line layer and mode 8 the checkpoint colour
                        // layer.
                        Canvas canvas = lastPenEvent == 1 ? editCanvas : colorLayerCopyCanvas;
                        canvas.drawLine(prevX, prevY, curX, curY, fillPaint);
                        prevX = curX;
                        prevY = curY;
                    }
                } else if (lastPenEvent == 5 || lastPenEvent == 7) {
                    // 一次性画出整条平滑曲线
                    if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                        return 1;
                    // Same curve construction as drawStroke's modes 5 and 7; see the A, B, C
                    // example there.
                    tempBitmap = null;
                    resetViewState();
                    fillPaint.setStrokeWidth(width);
                    fillPaint.setColor(colorrgb);
                    fillPaint.setAlpha(alpha * 255 / 100);
                    PorterDuffXfermode m = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                    fillPaint.setXfermode(m);
                    short x0 = points_x[0];
                    short y0 = points_y[0];
                    short x1 = points_x[0];
                    short y1 = points_y[0];
                    short x2 = points_x[0];
                    short y2 = points_y[0];
                    path.reset();
                    path.moveTo(x1, y1);
                    // Each pass builds the cubic between the two middle points of a sliding
                    // four-point window, with handles at 1/8 of the neighbouring chords.
                    for (int i = 1; i < points_x.length; i++) {
                        short x3 = points_x[i];
                        short y3 = points_y[i];
                        path.reset();
                        path.moveTo(x1, y1);
                        path.cubicTo((x2 - x0) / 8.0f + x1, (y2 - y0) / 8.0f + y1,
                                x2 - (x3 - x1) / 8.0f, y2 - (y3 - y1) / 8.0f, x2, y2);
                        // 最后一段留到循环结束后与终点一起画
                        if (i != points_x.length - 1) {
                            if (lastPenEvent == 5) {
                                editCanvas.drawPath(path, fillPaint);
                            } else {
                                colorLayerCopyCanvas.drawPath(path, fillPaint);
                            }
                        }
                        x0 = x1;
                        y0 = y1;
                        x1 = x2;
                        x2 = x3;
                        y1 = y2;
                        y2 = y3;
                    }
                    // The straight tail to the final point matches the live select stroke's lift
                    // behaviour.
                    path.lineTo(x2, y2);
                    if (x2 == x1 && x2 == x0 && y2 == y1 && y2 == y0) {
                        // 所有点重合时只画一个点
                        if (lastPenEvent == 5) {
                            editCanvas.drawPoint(x2, y2, fillPaint);
                        } else {
                            colorLayerCopyCanvas.drawPoint(x2, y2, fillPaint);
                        }
                    } else {
                        if (lastPenEvent == 5) {
                            editCanvas.drawPath(path, fillPaint);
                        } else {
                            colorLayerCopyCanvas.drawPath(path, fillPaint);
                        }
                    }
                } else if (lastPenEvent == 0 || lastPenEvent == 6) {
                    // 逐点绘制笔画
                    fillPaint.setStrokeWidth(width);
                    fillPaint.setColor(colorrgb);
                    fillPaint.setAlpha(alpha * 255 / 100);
                    PorterDuffXfermode m = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                    fillPaint.setXfermode(m);

                    // Loads the checkpoint history. Names follow the order oldest (0) to newest
                    // (2), and the '2' values belong to the newest point.
                    int x0 = pointX0;
                    int y0 = pointY0;
                    int x1 = pointX1;
                    int y1 = pointY1;
                    int x2 = pointX2;
                    int y2 = pointY2;
                    float width2 = lastWidth;
                    float width1 = prevWidth;
                    int alpha2 = lastAlpha;
                    int alpha1 = prevAlpha;
                    int red2 = lastRed;
                    int red1 = prevRed;
                    int blue2 = lastBlue;
                    int blue1 = prevBlue;
                    int green2 = lastGreen;
                    int green1 = prevGreen;
                    int blue = colorrgb & 0xFF;
                    int green = (colorrgb & 0xFF00) >> 8;
                    int red = (colorrgb & 0xFF0000) >> 16;
                    // A point outside the checkpoint mask draws nothing and leaves the history
                    // unchanged.
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight()) {
                        return lastPenEvent;
                    }

                    // 没有历史点时，全部以当前点初始化
                    if (x2 < 0 || y2 < 0 || x1 < 0 || y1 < 0 || x0 < 0 || y0 < 0) {
                        // With no history, all three points and their values are seeded from this
                        // point, so the first segment has zero length.
                        alpha2 = alpha;
                        alpha1 = alpha;
                        x1 = x;
                        x0 = x;
                        x2 = x;
                        y0 = y;
                        y2 = y;
                        y1 = y;
                        red1 = red;
                        red2 = red;
                        width2 = width;
                        width1 = width;
                        blue1 = blue;
                        blue2 = blue;
                        green1 = green;
                        green2 = green;
                    }

                    // 笔刷硬度换算为贝塞尔控制点的系数
                    float curvature = softness / 50.0f;

                    // 还原上一次末段绘制前备份的区域
                    if (tempBitmap != null && cropLeft2 >= 0 && cropTop2 >= 0) {
                        // Restores the patch that the previous point's provisional segment
                        // covered.
                        Rect src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
                        int left = cropLeft2;
                        int top = cropTop2;

                        if (left >= 0 && top >= 0) {
                            Rect dst = new Rect(left, top, tempBitmap.getWidth() + left, tempBitmap.getHeight() + top);
                            Paint paint = new Paint();
                            paint.setAlpha(255);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                            if (lastPenEvent == 0) {
                                editCanvas.drawBitmap(tempBitmap, src, dst, paint);
                            } else {
                                colorLayerCopyCanvas.drawBitmap(tempBitmap, src, dst, paint);
                            }
                        }
                    }

                    // 倒数第二个点到最后一个点之间的一段，已知前后两点后重新画平滑
                    if (x1 == x2 && y1 == y2) {
                        // When the two newest points coincide, a zero-length line is drawn with
                        // the newest width and alpha and the older colour.
                        fillPaint.setStrokeWidth(width2);
                        fillPaint.setColor((0xFF << 24) + (red1 << 16) + (green1 << 8) + blue1);
                        fillPaint.setAlpha(alpha2 * 255 / 100);
                        if (lastPenEvent == 0) {
                            editCanvas.drawLine(x1, y1, x2, y2, fillPaint);
                        } else {
                            colorLayerCopyCanvas.drawLine(x1, y1, x2, y2, fillPaint);
                        }
                    } else {
                        // Same handle construction as drawStroke: the first handle follows x0→x2,
                        // the second follows x1→current.
                        path.reset();
                        path.moveTo(x1, y1);
                        path.cubicTo((x2 - x0) * curvature + x1,
                                y1 + (y2 - y0) * curvature,
                                x2 - (x - x1) * curvature,
                                y2 - (y - y1) * curvature,
                                x2, y2);

                        // stepWidth runs from the older point's width (width1) to the newest
                        // point's (width2).
                        float stepWidth = width2 - width1;
                        if (Math.abs(stepWidth) < 0.02f && alpha2 == alpha1 && red2 == red1
                                && green2 == green1 && blue2 == blue1) {
                            // 笔刷大小与颜色未变化，直接画贝塞尔曲线
                            fillPaint.setStrokeWidth(width2);
                            fillPaint.setColor((0xFF << 24) + (red1 << 16) + (green1 << 8) + blue1);
                            fillPaint.setAlpha(alpha2 * 255 / 100);
                            if (lastPenEvent == 0) {
                                editCanvas.drawPath(path, fillPaint);
                            } else {
                                colorLayerCopyCanvas.drawPath(path, fillPaint);
                            }
                        } else {
                            // Same sampling density rules as drawStroke: 5–25 samples, or 10–100
                            // when the colour changes.
                            PathMeasure pm = new PathMeasure(path, false);
                            float length = pm.getLength();
                            int quality = (int) length / 5;
                            if (quality < 5) {
                                quality = 5;
                            } else if (quality > 25) {
                                quality = 25;
                            }

                            if (red2 != red1 || green2 != green1 || blue2 != blue1) {
                                // 颜色渐变时多分几段，确保平滑
                                quality = (int) length / 2;
                                if (quality < 10) {
                                    quality = 10;
                                } else if (quality > 100) {
                                    quality = 100;
                                }
                            }

                            float[] tan = new float[2];
                            float[] start = new float[2];
                            float[] end = new float[2];

                            // 用小段直线画出大小、颜色、透明度渐变的线
                            for (int i = 0; i <= quality; i++) {
                                // Distances past the end of the path are clamped by PathMeasure,
                                // so the last sample stays at the end point.
                                pm.getPosTan(length * i / quality, start, tan);
                                pm.getPosTan((i + 1) * length / quality, end, tan);
                                fillPaint.setStrokeWidth(width1 + i * stepWidth / quality);
                                int dstR = ((red2 - red1) * i / quality + red1) << 16;
                                int dstG = ((green2 - green1) * i / quality + green1) << 8;
                                int dstB = blue1 + (blue2 - blue1) * i / quality;
                                int dstColor = dstR + dstG + dstB;
                                int dstColor2 = (0xFF << 24) + dstColor;
                                fillPaint.setColor(dstColor2);
                                int stepAlpha = alpha1 + (alpha2 - alpha1) * i / quality;
                                fillPaint.setAlpha(stepAlpha * 255 / 100);
                                if (lastPenEvent == 0) {
                                    editCanvas.drawLine(start[0], start[1], end[0], end[1], fillPaint);
                                } else {
                                    colorLayerCopyCanvas.drawLine(start[0], start[1], end[0], end[1], fillPaint);
                                }
                            }
                        }
                    }

                    // 最后一个点到当前点的末段
                    if (x2 == x && y2 == y) {
                        // A repeated point keeps no patch, so the next point restores nothing.
                        tempBitmap = null;

                        fillPaint.setStrokeWidth(width);
                        fillPaint.setColor(colorrgb);
                        fillPaint.setAlpha(alpha * 255 / 100);
                        if (lastPenEvent == 0) {
                            editCanvas.drawLine(x2, y2, x, y, fillPaint);
                        } else {
                            colorLayerCopyCanvas.drawLine(x2, y2, x, y, fillPaint);
                        }
                    } else {
                        // The provisional segment's second handle uses only the last point→current
                        // direction.
                        float p1y = y2 + (y - y1) * curvature;
                        float p2x = x - (x - x2) * curvature;
                        float p2y = y - (y - y2) * curvature;
                        path.reset();
                        path.moveTo(x2, y2);
                        path.cubicTo(x2 + (x - x1) * curvature, p1y, p2x, p2y, x, y);

                        // The sampled bounding box sets the patch area, padded as in drawStroke.
                        PathMeasure pm = new PathMeasure(path, false);
                        float length = pm.getLength();
                        int sum = (int) length / 5;
                        if (sum < 5) {
                            sum = 5;
                        } else if (sum > 25) {
                            sum = 25;
                        }

                        if (red2 != red || green2 != green || blue2 != blue) {
                            sum = (int) length / 2;
                            if (sum < 10) {
                                sum = 10;
                            } else if (sum > 100) {
                                sum = 100;
                            }
                        }

                        // 备份末段将要覆盖的区域，下一笔时还原后重画
                        float[] v = new float[2];
                        float[] tan = new float[2];
                        float minX = 10000;
                        float minY = 10000;
                        float maxY = 0;
                        float maxX = 0;
                        for (int i = 0; i <= sum; i++) {
                            pm.getPosTan(i * length / sum, v, tan);
                            if (minX > v[0]) {
                                minX = v[0];
                            }
                            if (maxX < v[0]) {
                                maxX = v[0];
                            }

                            if (minY > v[1]) {
                                minY = v[1];
                            }
                            if (maxY < v[1]) {
                                maxY = v[1];
                            }
                        }

                        // Padding is the larger of the rounded-up width and a third of the span,
                        // clamped to the mask.
                        int left = (int) (minX - Math.max(Math.ceil(width), Math.abs(maxX - minX) / 3));
                        int top = (int) (minY - Math.max(Math.ceil(width), Math.abs(maxY - minY) / 3));
                        int right = (int) (maxX + Math.max(Math.ceil(width), Math.abs(maxX - minX) / 3));
                        int bottom = (int) (maxY + Math.max(Math.ceil(width), Math.abs(maxY - minY) / 3));
                        if (left < 0) {
                            left = 0;
                        }
                        if (top < 0) {
                            top = 0;
                        }
                        if (right >= maskBitmap.getWidth()) {
                            right = maskBitmap.getWidth() - 1;
                        }
                        if (bottom >= maskBitmap.getHeight()) {
                            bottom = maskBitmap.getHeight() - 1;
                        }
                        int w = right - left;
                        int h = bottom - top;
                        if (w < 1) {
                            w = 1;
                        }
                        if (h < 1) {
                            h = 1;
                        }
                        // The corner where tempBitmap is drawn back when the next point arrives.
                        cropLeft2 = left;
                        cropTop2 = top;
                        // The patch is taken from the checkpoint layer the segment draws on,
                        // before drawing.
                        if (lastPenEvent == 0) {
                            tempBitmap = Bitmap.createBitmap(maskBitmap, left, top, w, h).copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            tempBitmap = Bitmap.createBitmap(colorLayerCopy, left, top, w, h).copy(Bitmap.Config.ARGB_8888, true);
                        }

                        // Interpolates from the newest history point's values to this point's
                        // values.
                        float stepWidth = width - width2;
                        if (Math.abs(stepWidth) < 0.02f && alpha == alpha2 && red == red2
                                && green == green2 && blue == blue2) {
                            fillPaint.setStrokeWidth(width);
                            fillPaint.setColor(colorrgb);
                            fillPaint.setAlpha(alpha * 255 / 100);
                            if (lastPenEvent == 0) {
                                editCanvas.drawPath(path, fillPaint);
                            } else {
                                colorLayerCopyCanvas.drawPath(path, fillPaint);
                            }
                        } else {
                            // As in drawStroke's provisional loop, the last sample stops at the
                            // end of the path.
                            for (int i = 0; i < sum; i++) {
                                float[] start = new float[2];
                                float[] end = new float[2];
                                pm.getPosTan(length * i / sum, start, tan);
                                pm.getPosTan((i + 1) * length / sum, end, tan);
                                fillPaint.setStrokeWidth(width2 + i * stepWidth / sum);
                                int dstR = ((red - red2) * i / sum + red2) << 16;
                                int dstG = ((green - green2) * i / sum + green2) << 8;
                                int dstB = blue2 + (blue - blue2) * i / sum;
                                int dstColor = dstR + dstG + dstB;
                                int dstColor2 = (0xFF << 24) + dstColor;
                                fillPaint.setColor(dstColor2);
                                int stepAlpha = alpha2 + (alpha - alpha2) * i / sum;
                                fillPaint.setAlpha(stepAlpha * 255 / 100);
                                if (lastPenEvent == 0) {
                                    editCanvas.drawLine(start[0], start[1], end[0], end[1], fillPaint);
                                } else {
                                    colorLayerCopyCanvas.drawLine(start[0], start[1], end[0], end[1], fillPaint);
                                }
                            }
                        }
                    }

                    // 历史点与笔刷状态后移一位
                    pointX0 = x1;
                    // Shifts the history by one, keeping this point as the newest, which
                    // saveSnapshot later hands to the live fields.
                    pointY0 = y1;
                    pointX1 = x2;
                    pointY1 = y2;
                    pointX2 = x;
                    pointY2 = y;
                    lastWidth = width;
                    prevWidth = width2;
                    lastAlpha = alpha;
                    prevAlpha = alpha2;
                    lastRed = red;
                    prevRed = red2;
                    lastGreen = green;
                    prevGreen = green2;
                    lastBlue = blue;
                    prevBlue = blue2;
                }
                // Every mode in this else branch returns here, so resetViewState below is skipped
                // and an open stroke stays open.
                return lastPenEvent;
            }

            // Reached by mode 2 and the whole-layer modes 3, 4 and 11 to 15.
            resetViewState();
            return lastPenEvent;
        } catch (Throwable e) {
            // Any exception becomes -1; undoBatch ignores the return value.
            return -1;
        }
    }
    public static int savedX;
    public static int savedY;
    public int viewHeight;
    /**
     * jiaocheng hides brushButton on every second call and then starts counting again.
     */
    public int tutorialClicks = 0;

    // Paints matching pixels leftwards from (x, y); returns how many were painted.
    public final int fillRowLeft(int[] pixels, int targetColor, int width, int height, int newColor, int x, int y) {
        int count = 0;
        // Stops at column 0 or at the first pixel that does not match, so a starting pixel that
        // does not match gives 0.
        for (; x >= 0; x--) {
            int index = y * width + x;
            if (!testPoint(pixels, targetColor, index)) {
                break;
            }
            pixels[index] = newColor;
            count++;
        }
        // The count includes the starting pixel, which floodFillRegion uses to find the span's
        // left end.
        return count;
    }

    /**
     * Handles taps for blurLevel 1. The first tap (pickStage 0) only highlights the tapped region
     * and keeps its colour in currentColor. Each later tap on another colour recolours that region
     * to currentColor, highlights it, frees its slot, lowers the count and saves a history step.
     * Tapping a region already in currentColor changes nothing.
     */
    public void fillRegion(int x, int y) {
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        int[] markPixels = new int[size];
        previewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        clearBitmap.getPixels(markPixels, 0, width, 0, 0, width, height);
        // (x, y) must be inside the map, which the TouchHandler checks before calling.
        int picked = pixels[y * width + x];
        // At stage 1, a tap on the current colour skips all changes below.
        if (this.pickStage != 1 || picked != this.currentColor) {
            // Regions are matched by colour over the whole map, not by connectivity, so every area
            // sharing that colour changes together.
            for (int row = 0; row < previewBitmap.getHeight(); row++) {
                for (int col = 0; col < previewBitmap.getWidth(); col++) {
                    int index = row * width + col;
                    if (pixels[index] == picked) {
                        if (this.pickStage == 1) {
                            pixels[index] = this.currentColor;
                        }
                        // markPixels marks each matched pixel in clearBitmap with the value -256.
                        markPixels[index] = -256;
                    }
                }
            }
            // Only stage 1 recolours; at stage 0 the region is just highlighted.
            if (this.pickStage == 1) {
                // Region colors encode their slot as 36 levels per channel (step 7, offset 5)
                int colorIndex = (((picked & 0xff0000) >> 16) - 5) / 7 + (((picked & 0xff00) >> 8) - 5) / 7 * 36
                        + ((picked & 0xff) - 5) / 7 * 1296;
                // Example decoding: colour (19, 5, 12) gives 2 + 0·36 + 1·1296 = 1298, and that
                // slot becomes free again.
                if (colorIndex < 46656 && this.colorUsed[colorIndex]) {
                    this.colorUsed[colorIndex] = false;
                    this.pixelCount++;
                }
                // Merging two regions removes one from the count shown by updateCountText.
                brushSize--;
                updateCountText();
            }
        }
        // Both maps become new objects and are re-bound to their views right below.
        previewBitmap = Bitmap.createBitmap(pixels, previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        clearBitmap = Bitmap.createBitmap(markPixels, clearBitmap.getWidth(), clearBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        this.historyView.setImageBitmap(previewBitmap);
        this.fourthOverlayView.setImageBitmap(clearBitmap);
        // Only a real recolour creates a history step; highlight-only taps do not.
        if (this.pickStage == 1 && picked != this.currentColor) {
            try {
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
        // currentColor is taken only on the first tap; toggleSplitMerge, undo and redo set
        // pickStage back to 0.
        if (this.pickStage == 0) {
            this.currentColor = picked;
            this.pickStage++;
        }
    }

    /**
     * Back-button handler; it leaves the eraser and closes the screen.
     */
    public void back(View v) {
        exitEditor();
    }

    // Paints matching pixels rightwards from (x, y); returns how many were painted.
    public final int fillRowRight(int[] pixels, int targetColor, int width, int height, int newColor, int x, int y) {
        int count = 0;
        // Stops at the last column or at the first pixel that does not match; the count excludes
        // the start column itself, because the caller passes node.x + 1.
        for (; x < width; x++) {
            int index = y * width + x;
            if (!testPoint(pixels, targetColor, index)) {
                break;
            }
            pixels[index] = newColor;
            count++;
        }
        return count;
    }

    /**
     * Only an identical ARGB value counts as the same colour; there is no tolerance.
     */
    public boolean sameColor(int expected, int actual) {
        return expected == actual;
    }

    /**
     * Clears the colour-pick toggle and then asks which layer to sample. ValrivelChoiceListener
     * receives the bitmap point (x, y).
     */
    public void showColorLayerDialog(int x, int y) {
        this.blurMode = false;
        this.extractButton.setImageResource(R.drawable.gx_quseqi);
        String[] items = new String[]{"线稿层", "上色层", "原图层"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The items are line layer, colour layer and source picture, in that order.
        builder.setTitle("请选择取色图层").setIcon(R.drawable.logosmall).setItems(items, new ValrivelChoiceListener(this, x, y));
        builder.setPositiveButton("确定", new ColorLayerOkListener(this));
        builder.setNegativeButton("取消", new ColorLayerCancelListener(this));
        builder.show();
    }

    // Pushes one seed point per run of the target color in the given row span, widened by one pixel each side.
    public final void scanRowForSeeds(int[] pixels, int targetColor, int width, int height, int row, int left, int right) {
        // Index of the row's first pixel in the flat array.
        int rowStart = row * width;
        // The scan runs from right+1 down to left−1, clamped to the row, so each run's seed is its
        // rightmost pixel. Target pixels at 3–5 and 8–9 push seeds at 9 and 5. The one-pixel
        // widening also joins runs that touch the span only at a corner.
        int first = (left > 0 ? left - 1 : left) + rowStart;
        boolean inRun = false;
        // Scanning from right to left means the first matching pixel of each run is its right end.
        for (int index = rowStart + (right < width - 1 ? right + 1 : right); index >= first; index--) {
            if (sameColor(targetColor, pixels[index])) {
                // Only the first pixel of a run becomes a seed; the fill then covers the rest of
                // the run.
                if (!inRun) {
                    this.pointStack.push(new Point(index % width, row));
                    inRun = true;
                }
            } else {
                inRun = false;
            }
        }
    }

    /**
     * Turns the blur tool on and prepares RenderScript. The blurfirst directory marks first use:
     * while it is missing the long explanation is shown and the directory is created; afterwards a
     * short toast is shown instead.
     */
    public void enableBlurMode() {
        if (!this.isBlurMode) {
            initBlurEngine();
            // The marker is a directory, and only its existence matters.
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

    /**
     * Turns the blur tool off with a toast; it does nothing when blur is already off.
     */
    public void disableBlurMode() {
        if (this.isBlurMode) {
            App.getInstance().showToast(this, "退出模糊模式");
            this.isBlurMode = false;
        }
    }

    /**
     * Enters region mode (toolMode 3). An open pen stroke is closed first, and the region map is
     * built only on the first entry (autoSave). Undo and redo are set from
     * historyIndex/historyCount before showFenquMode runs, the layer views are hidden and the
     * white sheet replaces the source picture.
     */
    public void fqt(View v) {
        if (this.adjustMode) {
            this.adjustMode = false;
        }
        // Only a trailing pen point needs closing; other actions already ended their stroke.
        if (this.allModulesVisible && this.undoList != null && this.undoList.size() > 0) {
            int lastMode = this.undoList.get(this.undoList.size() - 1).mode;
            if (lastMode == 0 || lastMode == 6) {
                recordAction((byte) 2);
            }
        }
        // autoSave is true until a map exists. After a failed build it stays true, so the next
        // entry tries again.
        if (this.autoSave) {
            // clearBitmap must exist before clearCanvas, which clears it and shows it.
            this.clearBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (!clearCanvas()) {
                return;
            }
            this.autoSave = false;
        } else if (this.blurLevel != 0) {
        }
        // Region mode: undo and redo now step through the hb3 files instead of undoList.
        toolMode = 3;
        if (this.historyIndex < 1) {
            this.undoButton.setAlpha(0.5f);
            this.undoButton.setEnabled(false);
        } else {
            this.undoButton.setAlpha(1.0f);
            this.undoButton.setEnabled(true);
        }
        // Redo is offered only when a later file exists.
        if (this.historyIndex >= this.historyCount || this.historyCount < 1) {
            this.redoButton.setEnabled(false);
            this.redoButton.setAlpha(0.5f);
        } else {
            this.redoButton.setEnabled(true);
            this.redoButton.setAlpha(1.0f);
        }
        // The source picture is hidden so region colours stand out on white.
        this.flagZ = false;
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
        // Sets the region toolbar last, so its button states are the ones that stay.
        showFenquMode();
    }

    /**
     * Creates the shared RenderScript only once. If that fails, it stays null and the blurs use
     * the software fallback.
     */
    public void initBlurEngine() {
        if (RenderScriptBlur.renderScript == null) {
            try {
                RenderScriptBlur.initRenderScript(this);
            } catch (Throwable th) {
                App.getInstance().showDialog(this, "模糊功能启动失败！");
                RenderScriptBlur.renderScript = null;
            }
        }
    }

    /**
     * Loads data2 and data6 into the live layers, using empty layers of the source size when a
     * file is missing or cannot be read. It then builds the empty marker overlay and the
     * checkpoint copies, and binds the views. It relies on initEditor having set baseBitmap and
     * backupBitmap to null, because the fallback checks for null.
     */
    public void loadLayerBitmaps() {
        // Any provisional patch belongs to the previous layers.
        backupBitmap2 = null;
        tempBitmap = null;
        File var2 = new File(this.workDir + "/data2");
        if (var2.exists()) {
            try (FileInputStream in = new FileInputStream(var2)) {
                baseBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
                this.mainCanvas = new Canvas(baseBitmap);
            } catch (Throwable th) {
            }
        }
        // A missing or broken data2 leaves null here, and an empty layer the size of
        // originalBitmap is created.
        if (baseBitmap == null) {
            baseBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.mainCanvas = new Canvas(baseBitmap);
            this.mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        File var3 = new File(this.workDir + "/data6");
        if (var3.exists()) {
            try (FileInputStream in = new FileInputStream(var3)) {
                backupBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
                this.overlayCanvas2 = new Canvas(backupBitmap);
            } catch (Throwable th2) {
            }
        }
        if (backupBitmap == null) {
            backupBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.overlayCanvas2 = new Canvas(backupBitmap);
            this.overlayCanvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // The marker overlay always starts new and empty.
        this.resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.overlayCanvas = new Canvas(this.resultBitmap);
        this.overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The checkpoint starts equal to the loaded layers, with nothing to undo.
        this.maskBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.editCanvas = new Canvas(this.maskBitmap);
        this.colorLayerCopy = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.colorLayerCopyCanvas = new Canvas(this.colorLayerCopy);
        this.editedView.setImageBitmap(baseBitmap);
        this.compositeView.setImageBitmap(this.resultBitmap);
        this.colorLayerView.setImageBitmap(backupBitmap);
        refreshPreviews();
    }

    /**
     * Switches sub-mode 2 on and off while in region mode. Turning it on clears the highlights;
     * turning it off sets 0. Both paths reset the other button's icon.
     */
    public final void toggleSplitMode() {
        if (toolMode == 3) {
            if (blurLevel != 2) {
                // Highlights from the merge tool are cleared so they do not mix with the split
                // tool.
                new Canvas(clearBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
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

    /**
     * Two confirmations: the first dialog's yes button opens the second, whose confirm goes to
     * ValrivelRefreshListener; both say the step cannot be undone.
     */
    public final void showRepartitionDialog() {
        if (toolMode == 3) {
            // Only built here; ShowBuilderListener shows it when the first dialog is confirmed.
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this).setTitle("重新分区").setIcon(R.drawable.logosmall)
                    .setMessage("确定重新分区吗？(不可撤销)").setNegativeButton("确定",
                            new ValrivelRefreshListener(this))
                    .setPositiveButton("取消", new RepartitionCancelListener(this));
            // The first dialog is the one shown to the user.
            new AlertDialog.Builder(this).setTitle("重新分区").setIcon(R.drawable.logosmall)
                    .setMessage("重新按每个封闭小块一个区域进行分区吗？(不可撤销)")
                    .setPositiveButton("是", new ShowBuilderListener(this, confirmBuilder))
                    .setNegativeButton("否", new ValrivelNoopListener(this)).show();
        }
    }

    /**
     * Counts taps; on the second one brushButton is hidden (8 is View.GONE) and the count starts
     * over.
     */
    public void jiaocheng(View v) {
        this.tutorialClicks++;
        if (this.tutorialClicks >= 2) {
            this.brushButton.setVisibility(8);
            this.tutorialClicks = 0;
        }
    }

    /**
     * While canSaveAll is false, the colour layer and its toggle are hidden entirely (8 is GONE, 0
     * is VISIBLE), and isLayerVisible follows.
     */
    public void toggleLayerVisibility() {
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

    /**
     * Leaves the eraser and finishes the activity; onDestroy does the cleanup.
     */
    public void exitEditor() {
        resetEraserMode();
        finish();
    }

    /**
     * Builds previewBitmap from the line layer. Each connected area of pixels equal to 0 gets its
     * own random colour slot, brushSize becomes the number of areas, and each drawn pixel takes
     * the colour of a nearby area. If there are more areas than the 46656 slots, it paints the map
     * one colour and returns false.
     */
    public boolean generateRegionColors() {
        // The map starts as a copy of the line layer, so the source layer is never changed.
        previewBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        int[] pixels = new int[width * height];
        boolean[] filled = new boolean[width * height];
        previewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < previewBitmap.getHeight(); y++) {
            for (int x = 0; x < previewBitmap.getWidth(); x++) {
                // Only a pixel value of exactly 0 counts as empty; a transparent pixel with any
                // RGB bits counts as drawn.
                if (pixels[(width * y) + x] == 0) {
                    filled[(width * y) + x] = true;
                } else {
                    filled[(width * y) + x] = false;
                }
            }
        }
        // Resetting pixelCount and colorUsed starts the global slot table fresh for this map.
        this.pixelCount = 46656;
        for (int i = 0; i < this.pixelCount; i++) {
            this.colorUsed[i] = false;
        }
        int regionCount = 0;
        for (int y = 0; y < previewBitmap.getHeight(); y++) {
            for (int x = 0; x < previewBitmap.getWidth(); x++) {
                int px = pixels[(width * y) + x];
                if (px == 0) {
                    // The check runs before each new area, so the first area without a slot stops
                    // the build.
                    if (this.pixelCount == 0) {
                        App.getInstance().showAlertIf(this, canSave, "原始区块数大于上限46656,请减少区块！");
                        new Canvas(previewBitmap).drawColor(-16448251);
                        return false;
                    }
                    // Pick a random unused color slot
                    int rand = (((int) (Math.random() * 100000.0d)) % this.pixelCount) + 1;
                    // rand is between 1 and pixelCount, and only the rand-th free slot matches
                    // ++count == rand, so exactly one slot is taken.
                    int colorIndex = -1;
                    int count = 0;
                    // The scan covers all 46656 slots on every area, so the time grows with the
                    // number of areas times the slot count.
                    for (int i2 = 0; i2 < 46656; i2++) {
                        if (!this.colorUsed[i2] && ++count == rand) {
                            this.colorUsed[i2] = true;
                            this.pixelCount--;
                            colorIndex = i2;
                        }
                    }
                    // The inline expression is the same slot-to-colour mapping as in
                    // repaintRegions.
                    floodFillRegion(pixels, width, height, px,
                            (((colorIndex % 36) * 7 + 5) << 16) - 16777216 + (((colorIndex / 36 % 36) * 7 + 5) << 8)
                                    + ((colorIndex / 1296 % 36) * 7 + 5),
                            x, y);
                    regionCount++;
                }
            }
        }
        // The region count shown by updateCountText.
        brushSize = regionCount;
        // Give each line pixel the color of the nearest region pixel
        for (int y = 0; y < previewBitmap.getHeight(); y++) {
            for (int x = 0; x < previewBitmap.getWidth(); x++) {
                int rowOffset = width * y;
                int currentIndex = rowOffset + x;
                // Only drawn pixels are reassigned; empty ones already have their area's colour.
                if (!filled[currentIndex]) {
                    boolean found = false;
                    for (int d = 1; d < 50; d++) {
                        int top = y - d;
                        int bottom = y + d;
                        // left and right sides of the ring, without its corners
                        int row = top + 1;
                        // The side scan starts one row below the ring's top, clamped to the image.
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
                            // The left side is checked before the right on each row, so ties go to
                            // the left.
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
                        // The top row includes the ring's corners, clamped to the image.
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
                        // The bottom row is checked last.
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
                            // The straight search reaches up to 100 px, further than the rings,
                            // but only straight up, left, down and right.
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
                        // Last resort: copy the left neighbour, then the one above, which the
                        // row-major scan has already assigned, or, at the origin, the first empty
                        // pixel in the image.
                        if (!found) {
                            // A left neighbour exists whenever x > 0.
                            if (x > 0) {
                                pixels[currentIndex] = pixels[currentIndex - 1];
                            } else if (y > 0) {
                                pixels[currentIndex] = pixels[((y - 1) * width) + x];
                            } else {
                                // Only the top-left pixel gets here when nothing else is found,
                                // and it takes the first empty pixel's colour.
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
        // The new map is mutable, because later taps and canvases write to it.
        previewBitmap = Bitmap.createBitmap(pixels, previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        return true;
    }

    /**
     * Same steps as fqt, except that adjustMode is not cleared. It is reached from the region tab
     * button.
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
        this.flagZ = false;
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

    /**
     * Shows brushSize, which here is the region count, in gxFqNumber.
     */
    public void updateCountText() {
        this.gxFqNumber.setText("" + brushSize);
    }
    /**
     * Not read in the shown code.
     */
    public LinearLayout barsLayout;

    /**
     * Start of the current visible session; onPause adds the time since then to useTime.
     */
    public long lastResumeTime = 0;
    /**
     * 1 after onPause has checkpointed with newCanvas. onResume shows a notice and sets it back to
     * 0, so each pause checkpoints once.
     */
    public int pauseSaveState = 0;

    /**
     * Handles the result screen (request 0) and the picture picker (request 2).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns from ValrivelResult; the editor closes only if that screen asked for it.
        if (requestCode == 0) {
            if (ValrivelResult.goHome) {
                exitEditor();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Request 2 replaces the source picture. Very large pictures are scaled first: above
            // 2,000,000 pixels scaleToArea gets (1000, 1400); from 1,100,000 to 2,000,000 it gets
            // (targetArea/1000, 1000) with targetArea = (area + 2,200,000)/3, so 1,600,000 pixels
            // gives 1266.
            Uri selectedUri = data.getData();
            // The decode is limited to 3000 by 3000.
            Bitmap selectedBitmap = App.getInstance().decodeUri(selectedUri, 3000, 3000);
            // The area is width times height in ints; a 3000×3000 picture stays far below int
            // overflow.
            if (selectedBitmap.getHeight() * selectedBitmap.getWidth() > 2000000) {
                selectedBitmap = App.getInstance().scaleToArea(selectedBitmap, 1000, 1400);
            } else if (selectedBitmap.getHeight() * selectedBitmap.getWidth() > 1100000) {
                // Mixes the original area with a fixed 2,200,000 before dividing by 3.
                int targetArea = (selectedBitmap.getHeight() * selectedBitmap.getWidth() + 2200000) / 3;
                selectedBitmap = App.getInstance().scaleToArea(selectedBitmap, targetArea / 1000, 1000);
            }
            // Pictures under 40,000 pixels are rejected; a picture of the same size replaces the
            // source directly; any other size asks whether to scale the new picture or the canvas,
            // and the listeners carry out the choice.
            if (selectedBitmap.getHeight() * selectedBitmap.getWidth() < 40000) {
                App.getInstance().showDialog(this, "所选图片尺寸过低，请选择像素大于4万（200×200）的图片~~");
            } else if (selectedBitmap.getHeight() == originalBitmap.getHeight() && selectedBitmap.getWidth() == originalBitmap.getWidth()) {
                // Same size: the layers still line up, so only the picture and its data file
                // change.
                originalBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                canvasView.setImageBitmap(originalBitmap);
                try {
                    App.getInstance().saveBitmapPng(originalBitmap, dataDir, "data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The canvas area decides which of the two dialogs is shown.
                int canvasArea = originalBitmap.getHeight() * originalBitmap.getWidth();
                AlertDialog.Builder resizeDialog = (selectedBitmap.getHeight() * selectedBitmap.getWidth() > canvasArea)
                        ? new AlertDialog.Builder(this).setTitle("尺寸变更").setIcon(R.drawable.logosmall)
                        .setMessage("所选新原图尺寸:" + selectedBitmap.getWidth() + "×" + selectedBitmap.getHeight() + "大于当前画布尺寸，请选择处理方式\r\n1.压缩新原图：将新原图压缩到当前画布尺寸，勾线与分区不变:\r\n2.扩展画布:将画布扩展到新原图尺寸，勾线拉伸放大，分区清零，勾线过程记录清零，操作后不可恢复，请慎用！")
                        .setNegativeButton("压缩新原图", new CompressSourceListener(this, selectedBitmap))
                        .setPositiveButton("取消", new ValrivelCancelListener(this))
                        .setNeutralButton("扩展画布", new ReplaceSourceCopyListener(this, selectedBitmap))
                        : new AlertDialog.Builder(this).setTitle("尺寸变更").setIcon(R.drawable.logosmall)
                        .setMessage("所选新原图尺寸:" + selectedBitmap.getWidth() + "×" + selectedBitmap.getHeight() + "小于当前画布尺寸，请选择处理方式\r\n扩展新原图：将新原图扩展到当前画布尺寸，勾线与分区不变:\r\n收缩画布:将画布收缩到新原图尺寸，勾线尺寸缩小，分区清零，勾线过程记录清零，操作后不可恢复，请慎用！")
                        .setNeutralButton("扩展新原图", new ReplaceBitmapClickListener(this, selectedBitmap))
                        .setPositiveButton("取消", new ResizeCancelListener(this))
                        .setNegativeButton("收缩画布", new CompressCanvasListener(this, selectedBitmap));
                // Cancel leaves the current source picture in place.
                resizeDialog.show();
            }
        }
    }

    /**
     * Order matters: the screen size is read, the activity is registered, originalBitmap is
     * checked, then views are bound, the editor state is built and RefreshThread starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background is removed because the layer views cover the whole screen.
        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_valrivel);
        // ButterKnife binds the annotated views before initViews uses them.
        ButterKnife.bind(this);

        // When App reports a height of exactly 1917, updateScreenSize runs before the size is
        // copied.
        if (App.getInstance().screenHeight == 1917) {
            App.getInstance().updateScreenSize(this);
        }
        // viewWidth and appVersion hold the screen width and height for the layout code.
        viewWidth = App.getInstance().screenWidth;
        appVersion = App.getInstance().screenHeight;

        // Runs App's restart check before the editor is built.
        App.restartIfNeeded();
        App.getInstance().addActivity(this);

        // Without a source picture there is nothing to size layers from, so the editor exits at
        // once.
        if (originalBitmap == null) {
            App.getInstance().showToast(this, "遇到问题，退出勾线");
            exitEditor();
            return;
        }
        // Save actions are allowed once the picture is known.
        canSave = true;

        // initViews must come before initEditor, which uses the seek bars and image views that
        // initViews binds.
        initViews();
        initEditor();

        // Creates the start directory when it is missing.
        if (!new File(workDir + "start").exists()) {
            new File(workDir + "start").mkdirs();
        }
        // The stored usage time is read back from the usetime directory name; a negative result
        // means none.
        useTime = App.getInstance().readFirstNumber(new File(workDir + "usetime/"));
        if (useTime < 0) {
            useTime = 0;
        }
        // The thread keeps running until onDestroy clears running.
        new RefreshThread().start();
        MobclickAgent.onEvent(this, "gouxian");
        // Colour layer enabled for this screen; toggleLayerVisibility then shows its view and
        // toggle.
        canSaveAll = true;
        toggleLayerVisibility();
        try {
            // The picker dialog is built once and reused by palette(); its callback sets
            // brushColor and the palette button fill.
            colorPickerDialog = new ColorPickerDialogFragment();
            // The lambda keeps the button fill in step with brushColor.
            colorPickerDialog.setListener(color -> {
                brushColor = color;
                ((GradientDrawable) paletteButton.getBackground()).setColor(brushColor);
            });
            // Save check: if the change marker is more than 60 s newer than the newest of data2,
            // data4 and data6, the last session's edits may not have been saved. With the change
            // at t = 1000 s and the newest save at 900 s, 900 < 940, so the check fires.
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
                // Save files of 0 count as never saved, so an edit with no save at all also passes
                // this test.
                if (latestSaveTime < changeTime - 60000) {
                    File historyDir = new File(workDir + "history/");
                    if (historyDir.exists()) {
                        // History entries with no matching history6 file cannot be restored by
                        // loadHistory, so they are deleted first.
                        for (File historyFile : historyDir.listFiles()) {
                            File correspondingH6 = new File(workDir + "history6/" + historyFile.getName());
                            if (!correspondingH6.exists()) {
                                App.getInstance().deleteRecursive(historyFile);
                            }
                        }
                        // The user is pointed to the history restore only if usable entries
                        // remain.
                        if (historyDir.listFiles().length > 0) {
                            App.getInstance().showDialog(this, "您的作品疑似上次退出未完整保存，如有大量丢失可以打开工具箱-替换历史线稿查看是否可以替换自动保存的历史线稿");
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Recycles the bitmaps and sets the statics to null, so a later instance starts clean and
     * exits if originalBitmap is not set again. Clearing running stops RefreshThread. The hb1,
     * hb2, hb3 and hb6 directories are deleted, so the region history does not outlive this
     * screen.
     */
    @Override
    public void onDestroy() {
        // Each bitmap is checked before recycling, because recycling one twice or using one after
        // recycling fails.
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
        // The activity is unregistered before its state is cleared.
        App.getInstance().removeActivity(this);
        canSave = false;
        // RefreshThread sees this on its next pass, within 200 ms.
        running = false;
        // workDir ends with a slash, so the paths contain "//", which File accepts.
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

    /**
     * Saves the region map (data4), both layers and the usage time. The first pause per resume
     * also runs newCanvas, which writes out actions and makes the current state the new undo
     * baseline.
     */
    @Override
    public void onPause() {
        // Adds this session's time: 60,000 ms stored plus 5,000 ms since resume gives
        // usetime/65000.
        useTime = (int) (useTime + (System.currentTimeMillis() - lastResumeTime));
        lastResumeTime = System.currentTimeMillis();
        // Deleting first keeps a single numeric entry under usetime.
        App.getInstance().deleteRecursive(new File(workDir + "usetime"));
        new File(workDir + "usetime/" + useTime).mkdirs();
        try {
            // previewBitmap exists only after region mode has been opened, or after a load from
            // data4.
            if (previewBitmap != null) {
                App.getInstance().saveBitmapPng(previewBitmap, dataDir, "data4");
            }
            // Saves run before newCanvas, so data2 and data6 match the new checkpoint.
            saveBitmaps();
            // The first pause after a resume checkpoints; onResume resets the flag.
            if (pauseSaveState == 0) {
                pauseSaveState = 1;
                newCanvas();
            }
        } catch (Throwable ignore) {
        }
        super.onPause();
        MobclickAgent.onPause(this);
        // pendingCount goes back down by the amount onResume added, without dropping below 0.
        if (App.pendingCount > 0) {
            App.pendingCount--;
        }
    }

    /**
     * Reloads brightness, cancels any loading dialog and refreshes buttons and views.
     */
    @Override
    public void onResume() {
        App.restartIfNeeded();
        super.onResume();
        App.getInstance().setScreenBrightness(this);
        // Marks the start of the session measured by onPause.
        lastResumeTime = System.currentTimeMillis();
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        MobclickAgent.onResume(this);
        // newCanvas during the pause may have emptied undo, so the buttons are updated here.
        updateUndoRedoButtons();
        // In region mode the layer views stay hidden, so refreshPreviews is skipped.
        if (toolMode != 3) {
            refreshPreviews();
        }
        // Paired with the decrement in onPause.
        App.pendingCount++;

        // finish is requested, but the rest of the method still runs.
        if (originalBitmap == null) {
            App.getInstance().showToast(this, "遇到问题，退出勾线");
            this.finish();
        }
        // Tells the user that leaving the screen saved the work and reset undo.
        if (pauseSaveState == 1) {
            App.getInstance().showToast(this, "离开界面自动保存数据，撤销重置");
        }
        pauseSaveState = 0;
    }

    /**
     * Sends the region tab, split, reset, merge, blur, pen and adjust buttons to their methods by
     * view id.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.eyes_fenqu:
                resetEditMode();
                break;
            case R.id.gx_fq_chaifen:
            case R.id.gx_chaifen:
                toggleSplitMode();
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

    /**
     * Confirms submission; the OK listener opens the result screen, whose return is handled as
     * request 0 in onActivityResult.
     */
    public void showSubmitDialog() {
        // Taps within 1000 ms of the last one are ignored, which stops two dialogs opening
        // together.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The message says that submitting resets undo.
        AlertDialog.Builder submitDialog = new AlertDialog.Builder(this);
        submitDialog.setTitle("提交").setIcon(R.drawable.logosmall).setMessage("提交后撤销功能将重置，确定提交吗？");
        submitDialog.setPositiveButton("确定", new OpenResultClickListener(this));
        submitDialog.setNegativeButton("取消", new SubmitCancelListener(this)).show();
    }

    /**
     * Opens the colour picker at the current brushColor; errors while showing it are swallowed.
     */
    public void palette(View view) {
        // Locks on the activity while showing the dialog.
        synchronized (this) {
            if (colorPickerDialog != null) {
                try {
                    colorPickerDialog.show(getSupportFragmentManager(), "", brushColor);
                } catch (Throwable throwable) {
                }
            }
        }
    }

    /**
     * Restores the eraser and pen icons from their flags and hides the region views, for the
     * switch from region mode back to a layer.
     */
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
        // The marker overlay is hidden too; xgc and ssc show it again when canSaveAll is set.
        compositeView.setVisibility(View.INVISIBLE);
        historyView.setVisibility(View.INVISIBLE);
        fourthOverlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles colour pick and its icon; while it is on, a tap opens showColorLayerDialog.
     */
    public void quseguan(View view) {
        if (!blurMode) {
            extractButton.setImageResource(R.drawable.gx_quseqi2);
            blurMode = true;
        } else {
            extractButton.setImageResource(R.drawable.gx_quseqi);
            blurMode = false;
        }
    }

    /**
     * Closes an open pen stroke by recording mode 2, but only while the pen is active.
     */
    public void recordTempLayerClear() {
        if (allModulesVisible) {
            recordAction((byte) 2);
        }
    }

    /**
     * In region mode, moves forward through the hb3 files and rebuilds the slot table and count
     * from the loaded map. Otherwise it puts the last undone action back on undoList and
     * actionList and draws it with drawStroke. That draw continues from the current stroke
     * history, which undo's replay left exactly as it was after the action before.
     */
    public void redo(View view) {
        if (toolMode == 3) {
            // Redo is possible only while a later step file exists.
            if (historyIndex < historyCount) {
                historyIndex++;
                try {
                    // When the file is missing the current map stays, but the counters and
                    // highlights are still reset.
                    if (new File(workDir + "/hb3/data" + historyIndex).exists()) {
                        try (FileInputStream in = new FileInputStream(workDir + "/hb3/data" + historyIndex)) {
                            previewBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
                        }
                    }
                    // Going to another step clears any half-finished merge pick.
                    blurLevel = 0;
                    pickStage = 0;
                    new Canvas(clearBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Rebuilds colorUsed and the region count from the loaded map.
                    buildColorPalette();
                    updateCountText();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fourthOverlayView.setImageBitmap(clearBitmap);
                historyView.setImageBitmap(previewBitmap);

                historyView.setVisibility(View.VISIBLE);
                fourthOverlayView.setVisibility(View.VISIBLE);

                // A step forward always leaves something to undo.
                undoButton.setAlpha(1.0f);
                undoButton.setEnabled(true);
            }
            // At the newest step, redo is disabled.
            if (historyIndex == historyCount) {
                redoButton.setAlpha(0.5f);
                redoButton.setEnabled(false);
            }
        } else {
            // Layer redo: the action is appended to both lists in the same order in which
            // ACTION_UP records a new action.
            if (redoList != null && redoList.size() > 0) {
                BrushSettings action = redoList.get(redoList.size() - 1);
                // The same BrushSettings object now sits in undoList and actionList.
                undoList.add(action);
                actionList.add(action);
                redoList.remove(redoList.size() - 1);
                // BrushSettings fields go to drawStroke by position: width holds x, height y,
                // style alpha, scale the stroke width, count the colour, level the hardness,
                // points the x list and offsets the y list.
                drawStroke(action.mode, action.width, action.height, action.style, action.scale, action.count, action.level, action.points, action.offsets);
                // brushType follows the layer of the redone action, using the same mode groups as
                // undo.
                if (action.mode == 0 || action.mode == 1 || action.mode == 3 || action.mode == 4 || action.mode == 5 || action.mode == 9 || action.mode == 16 || action.mode == 18) {
                    brushType = 1;
                } else if (action.mode == 6 || action.mode == 8 || action.mode == 7 || action.mode == 11 || action.mode == 12 || action.mode == 10 || action.mode == 17 || action.mode == 19) {
                    brushType = 6;
                }
                // drawStroke may have replaced layer objects, so the views are re-bound.
                refreshPreviews();
                updateUndoRedoButtons();
                // The marker overlay shows the redone point's markers.
                compositeView.setImageBitmap(resultBitmap);
                compositeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds colorUsed and brushSize from a loaded map. Each distinct colour marks its slot, and
     * brushSize becomes the number of distinct colours. Each pixel is compared with the colours
     * seen so far, so the time grows with pixels × colours.
     */
    public void buildColorPalette() {
        // 216 × 216 equals 46656, the slot count used elsewhere.
        for (int i = 0; i < (216 * 216); i++) {
            colorUsed[i] = false;
        }
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        int[] pixels = new int[width * height];
        previewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The list of seen colours holds at most 46656 entries.
        int[] colorLookup = new int[216 * 216];
        int colorCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index2 = (y * width) + x;
                int i;
                int pixelColor = pixels[index2];
                boolean foundInLookup = false;
                // A linear search through the colours seen so far.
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
                    // Decodes a colour into its slot the same way as fillRegion and
                    // repaintRegions; only indexes below 46656 are marked.
                    int colorIndex = (((r - 5) / 7) + (((g - 5) / 7) * 36) + (((b - 5) / 7) * 1296));
                    if (colorIndex < 216 * 216) {
                        colorUsed[colorIndex] = true;
                    }
                }
            }
        }
        // Every distinct colour counts, including any colour that is not a region colour.
        brushSize = colorCount;
    }

    /**
     * Switches to the colour layer (toolMode 6). Coming from region modes it restores the buttons
     * and hides the region views; coming from the line layer it closes an open mode-0 stroke
     * through wcxt. It clears adjustMode and shows the colour-layer toolbar.
     */
    public void ssc(View view) {
        if (adjustMode) {
            adjustMode = false;
        }
        // Modes 2 and 3 have no pen stroke to close, only views to restore.
        if (toolMode == 3 || toolMode == 2) {
            updateUndoRedoButtons();
            refreshButtonImages();
        } else if (toolMode != 6 && allModulesVisible && undoList != null && undoList.size() > 0 && undoList.get(undoList.size() - 1).mode == 0) {
            // wcxt records mode 2 only while the pen is active.
            wcxt(null);
        }
        // The marker overlay is shown only while the colour layer can be used.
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
        // exitAdjustMode sets the colour tab and rows; it is also the toolbar used for the colour
        // layer.
        exitAdjustMode();
    }

    /**
     * Toggles the colour layer's visibility; while hidden, ACTION_DOWN refuses to draw on it.
     */
    public void sscshow(View view) {
        isLayerVisible = !isLayerVisible;
        refreshPreviews();
        sizeSeekBar.setVisibility(View.VISIBLE);
        alphaSeekBar.setVisibility(View.VISIBLE);
        blurSeekBar.setVisibility(View.VISIBLE);
        penButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches sub-mode 1 on and off while in region mode. Turning it on starts picking again at
     * stage 0 with currentColor reset; turning it off clears the highlights.
     */
    public final void toggleSplitMerge() {
        if (toolMode == 3) {
            // Turning it on also replaces sub-mode 2, because blurLevel holds a single sub-mode.
            if (blurLevel != 1) {
                blurLevel = 1;
                pickStage = 0;
                currentColor = Color.BLACK;
                gxFqHebing.setImageResource(R.drawable.fq_hebing2);
                gxFqChaifen.setImageResource(R.drawable.fq_chaifen);
            } else if (blurLevel == 1) {
                // Leaving the sub-mode removes its highlights.
                new Canvas(clearBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                fourthOverlayView.setImageBitmap(clearBitmap);
                gxFqHebing.setImageResource(R.drawable.fq_hebing);
                gxFqChaifen.setImageResource(R.drawable.fq_chaifen);
                blurLevel = 0;
            }
        }
    }
	/**
	 * Not read in the shown code.
	 */
	public LinearLayout seekbarRow;
	/**
	 * offsetX/offsetY is the image's screen offset and density the fitted scale. baseOffsetX/Y
	 * keep the fitted offsets that ACTION_UP restores when zoom drops below 0.2. rotation and
	 * scaleY hold the scaled image height or width from fitImageToView.
	 */
	public float offsetX, offsetY, baseOffsetX, baseOffsetY, density, scaleY, rotation;
		public int layoutHeight;
	/**
	 * Pen stroke width in bitmap pixels; the eraser uses four times this value. initEditor sets it
	 * from brushSize2.
	 */
	public float brushRadius = 1.0F;

	/**
	 * Opens the nine-item toolbox; WorkMenuListener handles the items by position. Nothing opens
	 * unless canSave is set.
	 */
	public void toolbox(View view)
	{
		// canSave is false before onCreate finishes and after onDestroy.
		if(canSave)
		{
			String[] strings = { "提交", "作品信息", "教程", "保存到相册", "替换历史线稿",
					"保存历史线稿", "浓淡调整", "重新选择原图", "对调图层" };
			// The item order must match what WorkMenuListener expects.
			new AlertDialog.Builder(this)
			.setTitle("工具箱")
			.setIcon(R.drawable.logosmall)
			.setItems(strings,new WorkMenuListener(this))
			.setNegativeButton("取消",new ValrivelCloseListener(this)).show();
		}
	}

	/**
	 * Switches to freehand curve mode. It closes any open pen stroke, leaves eraser, blur and
	 * colour pick, and sets isSelectMode while clearing allModulesVisible.
	 */
	public void tumomode(View paramView)
	{
		gxMiaodian.setImageResource(R.drawable.gx_maodian);
		penButton.setImageResource(R.drawable.gx_pen2);
		gxMohu.setImageResource(R.drawable.gx_mohu);
		eraserButton.setImageResource(R.drawable.gx_xiangpi);
		extractButton.setImageResource(R.drawable.gx_quseqi);
		seekbarCuxiModule.setVisibility(View.VISIBLE);
		seekbarNongduModule.setVisibility(View.VISIBLE);
		seekbarWanquModule.setVisibility(View.GONE);
		seekbarToumingModule.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		// Records mode 2 if the pen was active.
		recordTempLayerClear();
		resetEraserMode();
		disableBlurMode();
		restoreQuse();
		// recordAction(2) runs only when allModulesVisible is still true, which showPenMode sets.
		// The flag is cleared only after this check.
		if (allModulesVisible) 
		{
			recordAction((byte) 0x2);
		}
		// Select mode wins over the pen from here on, because ACTION_UP checks allModulesVisible
		// first and it is now false.
		isSelectMode = true;
		allModulesVisible = false;
		penButton.setImageResource(R.drawable.gx_pen2);
	}

	/**
	 * Resets all editor state to a fresh session for the current draft. It covers counters, flags,
	 * undo lists and paints, the brush radius from brushSize2, the draft paths, layers from disk,
	 * the region map from data4 if present, the view fit and the touch handler, and finally the
	 * starting tool. loadHistory also calls it to reload after files are replaced.
	 */
	public void initEditor()
	{
		// Both point histories start empty, so the first pen point starts a new stroke.
		resetEditState();
		resetViewState();
		actionCount = 0;
		// Setting the layers to null first lets loadLayerBitmaps tell a missing file from a loaded
		// one.
		backupBitmap2 = null; baseBitmap = null; resultBitmap = null; previewBitmap = null; clearBitmap = null; backupBitmap = null; tempBitmap = null; maskBitmap = null; colorLayerCopy = null;
		autoSave = true;
		brushSize = 10;
		blurAmount = 0.2f;
		maxAlpha = 1.0f;
		fitMode = 0x1;
		brushSize2 = 9; alphaPercent = 100;
		// toolMode is forced to 1 here, so of the branches at the end only xgc runs.
		toolMode = defaultToolMode = 0x1; eraserActive = false; allModulesVisible = true; isSelectMode = false; historyIndex = 0; historyCount = 0; maxRadius = 10.0f; brushHardness = 10; brushRadius = 1.0f; blurLevel = 0; pickStage = 0; currentColor = -0x1000000; pixelCount = 46656; blurMode = false; editedVisible = true; flagZ = true; isLayerVisible = true; inUndo = false;

		// Undo history never survives a reinitialisation.
		undoList = new ArrayList<BrushSettings>(); redoList = new ArrayList<BrushSettings>();
		// brushPaint draws live strokes with round caps and joins, so segment ends overlap
		// cleanly.
		brushPaint = new Paint();
		brushPaint.setAntiAlias(true); brushPaint.setDither(true); eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		brushPaint.setStrokeCap(Paint.Cap.ROUND); brushPaint.setStrokeJoin(Paint.Join.ROUND); brushPaint.setColor(0xff000000); brushPaint.setStyle(Paint.Style.STROKE);
		// fillPaint has the same style and is used only for checkpoint replay, so it never shares
		// state with live drawing.
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true); fillPaint.setDither(true); fillPaint.setStrokeCap(Paint.Cap.ROUND); fillPaint.setStrokeJoin(Paint.Join.ROUND); fillPaint.setColor(0xff000000); fillPaint.setStyle(Paint.Style.STROKE);
		// dotPaint draws the filled red markers on resultBitmap.
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true); dotPaint.setDither(true); dotPaint.setColor(Color.RED); dotPaint.setStrokeCap(Paint.Cap.ROUND); dotPaint.setStrokeJoin(Paint.Join.ROUND); dotPaint.setXfermode(eraseXfermode); dotPaint.setAlpha(0xff); dotPaint.setStrokeWidth(0.0f); dotPaint.setStyle(Paint.Style.FILL);
		// For a 2000×1500 image, maxRadius is 20.
		maxRadius = Math.max(originalBitmap.getWidth() / 100.0F, originalBitmap.getHeight() / 100.0F);
		if (maxRadius < 1.0f) maxRadius = 1.0f;

		// Brush radius from slider step s = brushSize2 + 1. For s ≤ 10 it is s·maxRadius/80; for
		// 11–20 it is (10 + 7(s − 10))·maxRadius/80; above 20 it is maxRadius·(1 + s − 20). With
		// maxRadius 20, s = 10 gives 2.5, s = 20 gives 20 and s = 25 gives 120.
		if (brushSize2 + 1 <= 10) 
		{
			int i = brushSize2 + 1;
			brushRadius = (float) (i * maxRadius / 80.0f);
		}
		else if(brushSize2+1>20)
		{
			int i=brushSize2+1-20;
			brushRadius=(float) (maxRadius+i*maxRadius);
		}
		else
		{
			int i=brushSize2+1-10;
			int j=10+ i*7;
			brushRadius= (float) (j*maxRadius/80.0f);
		}

		// Moves the bars back to their defaults after the lists and paints are reset.
		sizeSeekBar.setProgress(brushSize2); alphaSeekBar.setProgress(100); blurSeekBar.setProgress(10);

		// The source picture is shown before the layers load.
		canvasView.setImageBitmap(originalBitmap);

		// workDir is absolute and used for File access; dataDir is the same path without the files
		// root and goes to saveBitmapPng.
		workDir = Index.getFilesRoot() + "//valrivel/" + Index.currentDraftId + "/";
		dataDir = "//valrivel/" + Index.currentDraftId + "/";
		// Requires workDir, which the line above sets.
		loadLayerBitmaps();

		// Region history from an earlier session is discarded; data0 is written again below if a
		// saved map exists.
		File file = new File(workDir + "/hb3/");
		if (file.exists())
		{
			App.getInstance().deleteRecursive(file);
		}
		// data4 is the region map saved by onPause.
		File file2 = new File(workDir + "/data4");
		if (file2.exists()) 
		{
			try (FileInputStream in = new FileInputStream(file2))
			{
				// A saved map sets autoSave to false, so region mode reuses it instead of building
				// a new one.
				previewBitmap = BitmapFactory.decodeStream(in);
				if (previewBitmap != null) 
				{
					previewBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
					// Rebuilds colorUsed and the region count from the loaded map.
					buildColorPalette();
					// clearBitmap is normally created by fqt, but with a saved map fqt skips that
					// step, so it is created here.
					autoSave = false;
					clearBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					historyIndex = 0; historyCount = 0;
					try 
					{
						// data0 becomes the baseline for region undo.
						App.getInstance().saveBitmapPng(previewBitmap, dataDir + "/hb3/", "data0");
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		// Sets offsetX, offsetY and the zoom before the TouchHandler below reads them.
		fitImageToView();
		// A new TouchHandler on each call. Its start offsets and zoom come from the values
		// fitImageToView has just set, so the order of these two lines matters.
		canvasView.setOnTouchListener(new TouchHandler());
		try 
		{
			// Copies the source picture into the draft when hasPendingWork is set.
			if (hasPendingWork) 
			{
				App.getInstance().saveBitmapPng(originalBitmap, dataDir, "data");
			}
		} 
		catch (Exception e)
		{
		}
		// actionList starts empty, and saveActions is what writes it out.
		actionList = new ArrayList<BrushSettings>();
		// toolMode was set to 1 above, so this calls xgc to show the line-layer toolbar.
		if (toolMode == 1)
		{
			xgc(null);
		}
		else if (toolMode == 2)
		{
			ytcshow(null);
		}
		else if (toolMode == 3)
		{
			fqt(null);
		}
		else if (toolMode == 6) 
		{
			ssc(null);
		}
	}

	public void undo(View view)
	{
		if (toolMode == 3) 
		{
			if (historyIndex < 1) { return; }
			historyIndex -= 1;
			try 
			{
				if (new File(workDir + "/hb3/data" + historyIndex).exists()) 
				{
					try (FileInputStream in = new FileInputStream(workDir + "/hb3/data" + historyIndex))
					{
						previewBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
					}
				}
				blurLevel = 0; pickStage = 0;
				new Canvas(clearBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				buildColorPalette();
				updateCountText();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			historyView.setImageBitmap(previewBitmap);
			fourthOverlayView.setImageBitmap(clearBitmap);
			historyView.setVisibility(View.VISIBLE);
			fourthOverlayView.setVisibility(View.VISIBLE);
			if (historyIndex < 1)
			{
				undoButton.setAlpha(0.5F);
				undoButton.setEnabled(false);
			}
			if (historyIndex < historyCount) 
			{
				redoButton.setAlpha(1.0F);
				redoButton.setEnabled(true);
			}
		} 
		else
		{
			// 撤销上一步
			if(undoList !=null && undoList.size()>0)
			{
				lastActionTime = System.currentTimeMillis();
				idleFlag = true;
				Valrivel.this.saveSnapshot();
				// 从undoList中取出最后一个保存到redoList中
				redoList.add(undoList.get(undoList.size()-1));
				// 从undoList中删除最后一个
				undoList.remove(undoList.size()-1);
				byte showOldBrush;
				Iterator<BrushSettings> it = undoList.iterator();
				// 由历史操作列表重绘画布
				brushType=defaultToolMode;
				while(it.hasNext())
				{
					BrushSettings history3MenuList=it.next();
					drawStroke(history3MenuList.mode,history3MenuList.width,history3MenuList.height,history3MenuList.style,
							history3MenuList.scale,history3MenuList.count,history3MenuList.level,history3MenuList.points,history3MenuList.offsets);

					showOldBrush=history3MenuList.mode;
					switch (showOldBrush)
					{
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					case 9:
					case 16:
					case 18:
						brushType=1;
						break;
					case 6:
					case 7:
					case 8:
					case 10:
					case 11:
					case 12:
					case 17:
					case 19:
						brushType=6;
						break;
					default:
						break;
					}
				}

				actionList.remove(actionList.size()-1);

				// 刷新界面
				refreshPreviews();
				this.updateUndoRedoButtons();

				compositeView.setImageBitmap(resultBitmap);
				compositeView.setVisibility(View.VISIBLE);
				idleFlag = false;

			}
		}
	}

	public void onRecycle(){}

	public final void showPenMode()
	{
		gxMiaodian.setImageResource(R.drawable.gx_maodian2);
		penButton.setImageResource(R.drawable.gx_pen);
		gxMohu.setImageResource(R.drawable.gx_mohu);
		eraserButton.setImageResource(R.drawable.gx_xiangpi);
		extractButton.setImageResource(R.drawable.gx_quseqi);
		seekbarCuxiModule.setVisibility(View.VISIBLE);
		seekbarNongduModule.setVisibility(View.VISIBLE);
		seekbarWanquModule.setVisibility(View.VISIBLE);
		seekbarToumingModule.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);
		recordTempLayerClear();
		resetSelectMode();
		disableBlurMode();
		resetEraserMode();
		restoreQuse();
		allModulesVisible = true;
		seekbarWanquModule.setVisibility(View.VISIBLE);
	}

	public void wcxt(View paramView)
	{
		if (!allModulesVisible) 
		{
			return;
		}
		recordAction((byte) 0x2);
	}

	public final void fitImageToView()
	{
		Matrix matrix = new Matrix();
		int bitmapWidth=originalBitmap.getWidth();
		int bitmapHeigth=originalBitmap.getHeight();
		double bitmapRatio=bitmapWidth*100/bitmapHeigth;
		double viewRatio=viewWidth*100.0/canvasHeight;
		if (bitmapRatio/*原图比例*/ >= viewRatio/*视窗比例*/ ) 
		{
			blurAmount = (float) viewWidth / bitmapWidth;
			fitMode /*合身模式*/ = 1;
			rotation = bitmapHeigth * blurAmount;
			offsetX /*x轴偏移*/ = 0.0F;
			offsetY /*y轴偏移*/ = (canvasHeight - rotation) / 2.0F;

		} 
		else 
		{
			blurAmount = (float) canvasHeight / bitmapHeigth;
			fitMode /*合身模式*/ = 2;
			scaleY = bitmapWidth * blurAmount; 
			offsetX /*x轴偏移*/ = (viewWidth - scaleY) / 2.0F;
			offsetY /*y轴偏移*/ = 0.0F;

		}
		matrix.postScale(blurAmount, blurAmount);
		matrix.postTranslate(offsetX, offsetY);
		canvasView.setImageMatrix(matrix);
		editedView.setImageMatrix(matrix);
		compositeView.setImageMatrix(matrix);
		historyView.setImageMatrix(matrix);
		fourthOverlayView.setImageMatrix(matrix);
		colorLayerView.setImageMatrix(matrix);

		baseMatrix.set(matrix);
		density = blurAmount;
		baseOffsetX = offsetX;
		baseOffsetY = offsetY;
		maxAlpha = 1.0F;
	}

	public void xgc(View paramView)
	{
		if (adjustMode) 
		{
			adjustMode = false;
		}

		if (toolMode == 3 || toolMode == 2) 
		{
			updateUndoRedoButtons();
			refreshButtonImages();
		}
		else if (toolMode == 6)
		{
			if ((allModulesVisible) && (undoList != null) && (undoList.size() > 0) 
					&& (undoList.get(-1 + undoList.size()).mode == 6))
			{
				wcxt(null);
			}
		}

		if (toolMode != 1) 
		{
			toolMode = 1;
		}
		if (canSaveAll) 
		{
			compositeView.setVisibility(0x0);
		}
		sizeSeekBar.setVisibility(0);
		alphaSeekBar.setVisibility(0);
		blurSeekBar.setVisibility(0);
		refreshPreviews();
		showSeekbarMode();
	}

	public void xgcshow(View paramView)
	{
		editedVisible = (!editedVisible);
		refreshPreviews();
		sizeSeekBar.setVisibility(View.VISIBLE);
		alphaSeekBar.setVisibility(View.VISIBLE);
		blurSeekBar.setVisibility(View.VISIBLE);
		penButton.setVisibility(View.VISIBLE);
	}

	public void xiangpica(View paramView)
	{
		gxMiaodian.setImageResource(R.drawable.gx_maodian);
		penButton.setImageResource(R.drawable.gx_pen);
		gxMohu.setImageResource(R.drawable.gx_mohu);
		eraserButton.setImageResource(R.drawable.gx_xiangpi2);
		extractButton.setImageResource(R.drawable.gx_quseqi);
		seekbarCuxiModule.setVisibility(View.VISIBLE);
		seekbarNongduModule.setVisibility(View.GONE);
		seekbarWanquModule.setVisibility(View.GONE);
		seekbarToumingModule.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		recordTempLayerClear();
		resetSelectMode();
		disableBlurMode();
		restoreQuse();
		if (this.isBlurMode)
		{
			this.disableBlurMode();
		}
		if (this.isSelectMode)
		{
			this.resetSelectMode();
		}
		if (allModulesVisible)
		{
			recordTempLayerClear();
		}
		if (toolMode != 2) 
		{
			eraserActive = true;
			eraserButton.setImageResource(R.drawable.gx_xiangpi2);
		}
	}

	public final void showBlurMode()
	{
		gxMiaodian.setImageResource(R.drawable.gx_maodian);
		penButton.setImageResource(R.drawable.gx_pen);
		gxMohu.setImageResource(R.drawable.gx_mohu2);
		eraserButton.setImageResource(R.drawable.gx_xiangpi);
		extractButton.setImageResource(R.drawable.gx_quseqi);
		seekbarCuxiModule.setVisibility(View.VISIBLE);
		seekbarNongduModule.setVisibility(View.VISIBLE);
		seekbarWanquModule.setVisibility(View.GONE);
		seekbarToumingModule.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		enableBlurMode();
		resetEraserMode();
		resetSelectMode();
		recordTempLayerClear();
		restoreQuse();
	}

	public void ytcshow(View paramView)
	{
		if (toolMode == 3 || toolMode == 2)
		{
			if (flagZ)
			{
				flagZ = false;
				toolMode = 3;				
				Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.WHITE);
				canvasView.setImageBitmap(bitmap);
				bgView.setImageResource(R.drawable.gx_invisible);
				editedView.setVisibility(View.INVISIBLE);
				colorLayerView.setVisibility(View.INVISIBLE);
				historyView.setVisibility(View.VISIBLE);
				fourthOverlayView.setVisibility(View.VISIBLE);
			}
			else
			{
				flagZ = true;
				toolMode = 2;
				canvasView.setImageBitmap(originalBitmap);
				bgView.setImageResource(R.drawable.gx_visible);
				historyView.setVisibility(4);
				editedView.setVisibility(4);
				fourthOverlayView.setVisibility(4);
				colorLayerView.setVisibility(4);
			}
		}
		else
		{
			flagZ = (!flagZ);
			refreshPreviews();
		}
	}

	public void showToneDialog()
	{
		AlertDialog.Builder builder2=new AlertDialog.Builder(this)
		.setTitle("变浓")
		.setIcon(R.drawable.logosmall)
		.setMessage("请选择变浓的图层")
		.setPositiveButton("线稿层", new DarkenLineLayerListener(this))
		.setNeutralButton("取消", new ValrivelCancelListener(this));
		if(canSaveAll)
		{
			builder2.setNegativeButton("上色层",new DarkenColourLayerListener(this));
		}

		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setTitle("变淡")
		.setIcon(R.drawable.logosmall)
		.setMessage("请选择变淡的图层")
		.setPositiveButton("线稿层", new LightenLineLayerListener(this))
		.setNeutralButton("取消", new LightenCancelListener(this));
		if(canSaveAll)
		{
			builder.setNegativeButton("上色层",new LightenColourLayerListener(this));
		}

		new AlertDialog.Builder(this)
		.setTitle("浓淡调整")
		.setIcon(R.drawable.logosmall)
		.setMessage("变浓:所选图层画作浓度将会整体增大25%\r\n变淡:所选图层画作浓度将会整体减小25%\r\n提示:反复进行变浓或变淡操作会使清晰度下降、撤销缓慢，请谨慎操作")
		.setPositiveButton("变浓",new ValrivelAlertDisplayListener(this, builder2))
		.setNegativeButton("变淡",new ValrivelAlertShowListener(this, builder))
		.setNeutralButton("取消", new ValrivelDismissListener(this))
		.show();
	}
    public SeekBar seekBar;
    public int viewOffset;
    public int eraseCounter = 0;

    private final class TouchHandler implements View.OnTouchListener {
        public float prevStrokeWidth;
        public float lastStrokeWidth;
        public float startDistance;
        public PointF startPoint;
        // 按下时间
        public long downTime;
        public long lastMoveTime;
        public int lastAlpha;
        public int prevAlpha;
        public int lastRed;
        public int prevRed;
        public int lastGreen;
        public int prevGreen;
        public int lastBlue;
        public int prevBlue;
        // 1：单指滑动，2：双指缩放
        public int pointerState = 0;
        public PointF lastMidPoint = new PointF();
        public Matrix startMatrix = new Matrix();
        public Matrix moveMatrix = new Matrix();
        public float startOffsetX /*x轴偏移*/ = offsetX;
        public float startOffsetY /*y轴偏移*/ = offsetY;
        public float startZoom /*启动缩放*/ = maxAlpha;
        public int lastX = -1;
        public int lastY = -1;
        public int prevX = 1;
        public int prevY = -1;
        public int prevPrevX = 1;
        public int prevPrevY = -1;
        public Path path = new Path();
        public boolean isDrawing;
        public short[] xCoords = new short[10000];
        public short[] yCoords = new short[10000];
        public int pointCount;
        public boolean isMultiTouch;
        public boolean isZooming;
        public boolean isDragging;
        public long strokeTime;

        // 两指之间的距离
		public final float getDistance(MotionEvent event)
		{
			float xDistance = event.getX(1) - event.getX(0);
			float yDistance = event.getY(1) - event.getY(0);
			return (float)Math.sqrt(xDistance * xDistance + yDistance * yDistance);
		}
		//获取触摸的中心点
		public final PointF getMidPoint(MotionEvent event)
		{
			float midX = (event.getX(1) + event.getX(0)) / 2.0F;
			float midY = (event.getY(1) + event.getY(0)) / 2.0F;
			return new PointF(midX, midY);
		}

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            isZooming = true;
            if (inUndo) {
                isZooming = false;
                return true;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_UP:
                    pointerState = 0;
                    break;

                case MotionEvent.ACTION_DOWN: {
                    strokeTime = System.currentTimeMillis();
                    pointerState = 1;
                    moveMatrix.set(canvasView.getImageMatrix());
                    lastMidPoint.set(event.getX(), event.getY());
                    startMatrix.set(moveMatrix);
                    startOffsetX = offsetX;
                    startOffsetY = offsetY;
                    startZoom = maxAlpha;
                    downTime = System.currentTimeMillis();
                    brushPaint.setAlpha(alphaPercent * 255 / 100);
                    isMultiTouch = false;
                    if (toolMode == 6 && !isLayerVisible) {
                        App.getInstance().showToast(Valrivel.this,
                                "\u4e0a\u8272\u5c42\u88ab\u9690\u85cf\uff0c\u4e0d\u53ef\u7ed8\u753b\uff0c\u8bf7\u5148\u8bbe\u7f6e\u53ef\u89c1");
                        isDragging = true;
                    } else if (toolMode != 1 || editedVisible) {
                        isDragging = false;
                    } else {
                        App.getInstance().showToast(Valrivel.this,
                                "\u7ebf\u7a3f\u5c42\u88ab\u9690\u85cf\uff0c\u4e0d\u53ef\u7ed8\u753b\uff0c\u8bf7\u5148\u8bbe\u7f6e\u53ef\u89c1");
                        isDragging = true;
                    }
                    if (!isDragging && !adjustMode) {
                        if (isBlurMode) {
                            pointCount = 0;
                            for (int i = 0; i < 10000; i++) {
                                xCoords[i] = -100;
                                yCoords[i] = -100;
                            }
                        } else if (eraserActive) {
                            brushPaint.setStrokeWidth(brushRadius * 4.0F);
                            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                            brushPaint.setXfermode(eraseXfermode);
                            dotPaint.setStyle(Paint.Style.STROKE);
                            dotPaint.setColor(-1118482);
                            dotPaint.setAlpha(200);
                            dotPaint.setStrokeWidth(brushRadius * 4.0F);
                            lastX = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            lastY = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            prevX = lastX;
                            prevY = lastY;
                            eraseCounter = 0;
                            pointCount = 0;
                            for (int i = 0; i < 10000; i++) {
                                xCoords[i] = -100;
                                yCoords[i] = -100;
                            }
                            xCoords[pointCount] = (short) lastX;
                            yCoords[pointCount] = (short) lastY;
                            pointCount++;
                        } else if (allModulesVisible) {
                            // 切换图层时结束上一层的笔迹
                            if (toolMode == 1 && brushType == 6) {
                                if (undoList != null && undoList.size() > 0
                                        && undoList.get(undoList.size() - 1).mode == 6) {
                                    wcxt(null);
                                }
                                brushType = toolMode;
                            } else if (toolMode == 6 && brushType == 1) {
                                if (undoList != null && undoList.size() > 0
                                        && undoList.get(undoList.size() - 1).mode == 0) {
                                    wcxt(null);
                                }
                                brushType = toolMode;
                            }
                            brushPaint.setStrokeWidth(brushRadius);
                            brushPaint.setColor(brushColor);
                            brushPaint.setAlpha(alphaPercent * 255 / 100);
                            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                            brushPaint.setXfermode(eraseXfermode);
                            dotPaint.setStyle(Paint.Style.FILL);
                            dotPaint.setStrokeWidth(0.0F);
                            dotPaint.setAlpha(255);
                            dotPaint.setColor(Color.RED);
                            // 恢复上一笔的末端状态
                            prevPrevX = savedPrevPrevX;
                            prevPrevY = savedPrevPrevY;
                            prevX = savedPrevX;
                            prevY = savedPrevY;
                            lastX = savedLastX;
                            lastY = savedLastY;
                            lastStrokeWidth = savedLastWidth;
                            prevStrokeWidth = savedPrevWidth;
                            lastAlpha = savedLastAlpha;
                            prevAlpha = savedPrevAlpha;
                            lastRed = savedLastRed;
                            prevRed = savedPrevRed;
                            lastBlue = savedLastBlue;
                            prevBlue = savedPrevBlue;
                            lastGreen = savedLastGreen;
                            prevGreen = savedPrevGreen;
                        } else if (isSelectMode) {
                            brushPaint.setStrokeWidth(brushRadius);
                            brushPaint.setColor(brushColor);
                            brushPaint.setAlpha(alphaPercent * 255 / 100);
                            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                            brushPaint.setXfermode(eraseXfermode);
                            lastX = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            lastY = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            prevX = lastX;
                            prevY = lastY;
                            prevPrevX = prevX;
                            prevPrevY = prevY;
                            path.reset();
                            path.moveTo(lastX, lastY);
                            pointCount = 0;
                            for (int i = 0; i < 10000; i++) {
                                xCoords[i] = -100;
                                yCoords[i] = -100;
                            }
                            xCoords[pointCount] = (short) lastX;
                            yCoords[pointCount] = (short) lastY;
                            pointCount++;
                        }
                    }
                    isDrawing = false;
                    brushType = toolMode;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance = getDistance(event);
                    if (startDistance > 10.0F) {
                        pointerState = 2;
                        startPoint = getMidPoint(event);
                        offsetY = startOffsetY;
                        offsetX = startOffsetX;
                        maxAlpha = startZoom;
                        moveMatrix.set(canvasView.getImageMatrix());
                    } else {
                        pointerState = 0;
                    }
                    break;

                case MotionEvent.ACTION_UP: {
                    lastMoveTime = System.currentTimeMillis();
                    offsetY = startOffsetY;
                    offsetX = startOffsetX;
                    maxAlpha = startZoom;
                    if (maxAlpha < 0.2F) {
                        startMatrix.set(baseMatrix);
                        offsetX = baseOffsetX;
                        offsetY = baseOffsetY;
                        maxAlpha = 1.0F;
                        startZoom = 1.0F;
                    } else {
                        startMatrix = new Matrix();
                        startMatrix.postScale(blurAmount * maxAlpha, blurAmount * maxAlpha);
                        startMatrix.postTranslate(offsetX, offsetY);
                    }
                    if (!isDragging && !adjustMode && (pointerState == 1 || isMultiTouch)) {
                        if (blurMode) {
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            if (sx >= 0 && sx < originalBitmap.getWidth() && sy >= 0
                                    && sy < originalBitmap.getHeight()) {
                                showColorLayerDialog(sx, sy);
                            }
                        } else if (isBlurMode) {
                            if (System.currentTimeMillis() - downTime < 300L) {
                                int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                                int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                                if (sx >= 0 && sx < baseBitmap.getWidth() && sy >= 0
                                        && sy < baseBitmap.getHeight()) {
                                    if (!blurAt(sx, sy, toolMode, brushRadius, alphaPercent / 10, true)) {
                                        return true;
                                    }
                                    if (pointCount < 10000) {
                                        xCoords[pointCount] = (short) sx;
                                        yCoords[pointCount] = (short) sy;
                                        pointCount++;
                                    }
                                    isDrawing = true;
                                }
                            }
                        } else if ((toolMode == 1 || toolMode == 6) && eraserActive) {
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            isDrawing = true;
                            if (pointerState == 1) {
                                if (toolMode == 1) {
                                    mainCanvas.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    editedView.setImageBitmap(baseBitmap);
                                    editedView.setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    overlayCanvas2.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    colorLayerView.setImageBitmap(backupBitmap);
                                    colorLayerView.setVisibility(View.VISIBLE);
                                }
                                prevX = lastX;
                                prevY = lastY;
                                lastX = sx;
                                lastY = sy;
                                if (pointCount < 10000) {
                                    xCoords[pointCount] = (short) sx;
                                    yCoords[pointCount] = (short) sy;
                                    pointCount++;
                                }
                            }
                            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            dotPaint.setStyle(Paint.Style.FILL);
                            dotPaint.setStrokeWidth(0.0F);
                            dotPaint.setAlpha(255);
                            dotPaint.setColor(Color.RED);
                        } else if ((toolMode == 1 || toolMode == 6)
                                && lastMoveTime - downTime < 300L && allModulesVisible) {
                            // 点按绘制平滑曲线
                            float dx = event.getX() - lastMidPoint.x;
                            float dy = event.getY() - lastMidPoint.y;
                            int ix = (int) (Math.random() * 1000.0) % 2;
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            if (sx >= 0 && sx < originalBitmap.getWidth() && sy >= 0
                                    && sy < originalBitmap.getHeight()) {
                                isDrawing = true;
                                int cr = brushColor;
                                int brushBlue = cr & 0xff;
                                int brushGreen = (cr & 0xff00) >> 8;
                                int brushRed = (cr & 0xff0000) >> 16;
                                if (lastX < 0 || lastY < 0 || prevX < 0 || prevY < 0
                                        || prevPrevX < 0 || prevPrevY < 0) {
                                    lastX = sx;
                                    lastY = sy;
                                    prevX = sx;
                                    prevY = sy;
                                    prevPrevX = sx;
                                    prevPrevY = sy;
                                    prevRed = brushRed;
                                    prevGreen = brushGreen;
                                    prevBlue = brushBlue;
                                    lastRed = brushRed;
                                    lastGreen = brushGreen;
                                    lastBlue = brushBlue;
                                    prevStrokeWidth = lastStrokeWidth = brushRadius;
                                    prevAlpha = lastAlpha = alphaPercent;
                                }
                                float handleX = brushHardness / 50.0F;
                                float handleY = brushHardness / 50.0F;

                                // 还原上次抬笔时保存的区域
                                if (backupBitmap2 != null) {
                                    Rect r1 = new Rect(0, 0, backupBitmap2.getWidth(), backupBitmap2.getHeight());
                                    if (cropLeft >= 0 && cropTop >= 0) {
                                        Rect r2 = new Rect(cropLeft, cropTop, backupBitmap2.getWidth() + cropLeft,
                                                backupBitmap2.getHeight() + cropTop);
                                        Paint paint = new Paint();
                                        paint.setAlpha(255);
                                        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                                        paint.setXfermode(eraseXfermode);
                                        if (toolMode == 1)
                                            mainCanvas.drawBitmap(backupBitmap2, r1, r2, paint);
                                        else if (toolMode == 6)
                                            overlayCanvas2.drawBitmap(backupBitmap2, r1, r2, paint);
                                    }
                                }

                                // 重新绘制上一段
                                if (prevX == lastX && prevY == lastY) {
                                    brushPaint.setStrokeWidth(lastStrokeWidth);
                                    brushPaint.setColor((prevRed << 16) + (prevGreen << 8) + prevBlue - 16777216);
                                    brushPaint.setAlpha(lastAlpha * 255 / 100);
                                    if (toolMode == 1)
                                        mainCanvas.drawLine(prevX, prevY, lastX, lastY, brushPaint);
                                    else if (toolMode == 6)
                                        overlayCanvas2.drawLine(prevX, prevY, lastX, lastY, brushPaint);
                                } else {
                                    path.reset();
                                    path.moveTo(prevX, prevY);
                                    path.cubicTo(prevX + (lastX - prevPrevX) * handleX,
                                            prevY + (lastY - prevPrevY) * handleX,
                                            lastX - (sx - prevX) * handleY, lastY - (sy - prevY) * handleY,
                                            lastX, lastY);
                                    if (Math.abs(lastStrokeWidth - prevStrokeWidth) < 0.02F
                                            && lastAlpha == prevAlpha && lastRed == prevRed
                                            && lastGreen == prevGreen && lastBlue == prevBlue) {
                                        brushPaint.setStrokeWidth(lastStrokeWidth);
                                        brushPaint.setColor((prevRed << 16) + (prevGreen << 8) + prevBlue - 16777216);
                                        brushPaint.setAlpha(lastAlpha * 255 / 100);
                                        if (toolMode == 1)
                                            mainCanvas.drawPath(path, brushPaint);
                                        else if (toolMode == 6)
                                            overlayCanvas2.drawPath(path, brushPaint);
                                    } else {
                                        // 粗细、颜色、透明度渐变时分段绘制
                                        PathMeasure measure = new PathMeasure(path, false);
                                        float length = measure.getLength();
                                        int len = (int) length;
                                        int steps = len / 5;
                                        if (steps < 5) {
                                            steps = 5;
                                        } else if (steps > 25) {
                                            steps = 25;
                                        }
                                        if (lastRed != prevRed || lastGreen != prevGreen || lastBlue != prevBlue) {
                                            steps = len / 2;
                                            if (steps < 10) {
                                                steps = 10;
                                            } else if (steps > 100) {
                                                steps = 100;
                                            }
                                        }
                                        float[] tan = new float[2];
                                        float[] start = new float[2];
                                        float[] end = new float[2];
                                        for (int i = 0; i <= steps; i++) {
                                            measure.getPosTan(length * i / steps, start, tan);
                                            measure.getPosTan((i + 1) * length / steps, end, tan);
                                            brushPaint.setStrokeWidth(
                                                    prevStrokeWidth + (lastStrokeWidth - prevStrokeWidth) * i / steps);
                                            int stepRed = prevRed + (lastRed - prevRed) * i / steps;
                                            int stepGreen = prevGreen + (lastGreen - prevGreen) * i / steps;
                                            brushPaint.setColor((stepRed << 16) + (stepGreen << 8)
                                                    + (prevBlue + (lastBlue - prevBlue) * i / steps) - 16777216);
                                            brushPaint.setAlpha((prevAlpha + (lastAlpha - prevAlpha) * i / steps) * 255 / 100);
                                            if (toolMode == 1)
                                                mainCanvas.drawLine(start[0], start[1], end[0], end[1], brushPaint);
                                            else if (toolMode == 6)
                                                overlayCanvas2.drawLine(start[0], start[1], end[0], end[1], brushPaint);
                                        }
                                    }
                                }

                                // 绘制最新一段
                                if (lastX == sx && lastY == sy) {
                                    backupBitmap2 = null;
                                    brushPaint.setStrokeWidth(brushRadius);
                                    brushPaint.setColor(brushColor);
                                    brushPaint.setAlpha(alphaPercent * 255 / 100);
                                    if (toolMode == 1)
                                        mainCanvas.drawPoint(sx, sy, brushPaint);
                                    else if (toolMode == 6)
                                        overlayCanvas2.drawPoint(sx, sy, brushPaint);
                                } else {
                                    float cx = lastX + (sx - prevX) * handleX;
                                    float cy = lastY + (sy - prevY) * handleX;
                                    path.reset();
                                    path.moveTo(lastX, lastY);
                                    path.cubicTo(cx, cy, sx - (sx - lastX) * handleY, sy - (sy - lastY) * handleY,
                                            sx, sy);
                                    PathMeasure measure = new PathMeasure(path, false);
                                    float length = measure.getLength();
                                    int len = (int) length;
                                    int steps = len / 5;
                                    if (steps < 5) {
                                        steps = 5;
                                    } else if (steps > 25) {
                                        steps = 25;
                                    }
                                    if (lastRed != brushRed || lastGreen != brushGreen || lastBlue != brushBlue) {
                                        steps = len / 2;
                                        if (steps < 10) {
                                            steps = 10;
                                        } else if (steps > 100) {
                                            steps = 100;
                                        }
                                    }
                                    float[] pos = new float[2];
                                    float[] tan = new float[2];
                                    float minX = 10000.0F;
                                    float maxY = 0.0F;
                                    float maxX = 0.0F;
                                    float minY = 10000.0F;
                                    for (int i = 0; i <= steps; i++) {
                                        measure.getPosTan(i * length / steps, pos, tan);
                                        if (minX > pos[0]) {
                                            minX = pos[0];
                                        }
                                        if (maxX < pos[0]) {
                                            maxX = pos[0];
                                        }
                                        if (minY > pos[1]) {
                                            minY = pos[1];
                                        }
                                        if (maxY < pos[1]) {
                                            maxY = pos[1];
                                        }
                                    }
                                    float spanX = maxX - minX;
                                    float spanY = maxY - minY;
                                    int left = (int) (minX - Math.max(Math.ceil(brushRadius), Math.abs(spanX) / 3.0F));
                                    int top = (int) (minY - Math.max(Math.ceil(brushRadius), Math.abs(spanY) / 3.0F));
                                    int right = (int) (maxX + Math.max(Math.ceil(brushRadius), Math.abs(spanX) / 3.0F));
                                    int bottom = (int) (maxY + Math.max(Math.ceil(brushRadius), Math.abs(spanY) / 3.0F));
                                    if (left < 0) {
                                        left = 0;
                                    }
                                    if (top < 0) {
                                        top = 0;
                                    }
                                    if (right >= baseBitmap.getWidth()) {
                                        right = baseBitmap.getWidth() - 1;
                                    }
                                    if (bottom >= baseBitmap.getHeight()) {
                                        bottom = baseBitmap.getHeight() - 1;
                                    }
                                    int width = right - left;
                                    int height = bottom - top;
                                    if (width < 1) {
                                        width = 1;
                                    }
                                    if (height < 1) {
                                        height = 1;
                                    }
                                    // 保存这一段覆盖的区域，下次抬笔时还原后重绘
                                    cropLeft = left;
                                    cropTop = top;
                                    if (toolMode == 1) {
                                        backupBitmap2 = Bitmap.createBitmap(baseBitmap, left, top, width, height)
                                                .copy(Bitmap.Config.ARGB_8888, true);
                                    } else if (toolMode == 6) {
                                        backupBitmap2 = Bitmap.createBitmap(backupBitmap, left, top, width, height)
                                                .copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                    if (Math.abs(brushRadius - lastStrokeWidth) < 0.02F && alphaPercent == lastAlpha
                                            && brushRed == lastRed && brushGreen == lastGreen && brushBlue == lastBlue) {
                                        brushPaint.setStrokeWidth(brushRadius);
                                        brushPaint.setColor(brushColor);
                                        brushPaint.setAlpha(alphaPercent * 255 / 100);
                                        if (toolMode == 1)
                                            mainCanvas.drawPath(path, brushPaint);
                                        else if (toolMode == 6)
                                            overlayCanvas2.drawPath(path, brushPaint);
                                    } else {
                                        for (int i = 0; i < steps; i++) {
                                            float[] start = new float[2];
                                            float[] end = new float[2];
                                            measure.getPosTan(length * i / steps, start, tan);
                                            measure.getPosTan((i + 1) * length / steps, end, tan);
                                            brushPaint.setStrokeWidth(
                                                    lastStrokeWidth + (brushRadius - lastStrokeWidth) * i / steps);
                                            int stepRed = lastRed + (brushRed - lastRed) * i / steps;
                                            int stepGreen = lastGreen + (brushGreen - lastGreen) * i / steps;
                                            brushPaint.setColor((stepRed << 16) + (stepGreen << 8)
                                                    + (lastBlue + (brushBlue - lastBlue) * i / steps) - 16777216);
                                            brushPaint.setAlpha((lastAlpha + (alphaPercent - lastAlpha) * i / steps) * 255 / 100);
                                            if (toolMode == 1)
                                                mainCanvas.drawLine(start[0], start[1], end[0], end[1], brushPaint);
                                            else if (toolMode == 6)
                                                overlayCanvas2.drawLine(start[0], start[1], end[0], end[1], brushPaint);
                                        }
                                    }
                                }

                                // 提示最近三个点
                                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                overlayCanvas.drawCircle(prevX, prevY, Math.min(prevStrokeWidth, maxRadius), dotPaint);
                                overlayCanvas.drawCircle(lastX, lastY, Math.min(lastStrokeWidth, maxRadius), dotPaint);
                                overlayCanvas.drawCircle(sx, sy, Math.min(brushRadius, maxRadius), dotPaint);
                                prevPrevX = prevX;
                                prevPrevY = prevY;
                                prevX = lastX;
                                prevY = lastY;
                                lastX = sx;
                                lastY = sy;
                                prevStrokeWidth = lastStrokeWidth;
                                lastStrokeWidth = brushRadius;
                                prevAlpha = lastAlpha;
                                lastAlpha = alphaPercent;
                                prevRed = lastRed;
                                lastRed = brushRed;
                                prevGreen = lastGreen;
                                lastGreen = brushGreen;
                                prevBlue = lastBlue;
                                lastBlue = brushBlue;
                                savedPrevPrevX = prevPrevX;
                                savedPrevPrevY = prevPrevY;
                                savedPrevX = prevX;
                                savedPrevY = prevY;
                                savedLastX = lastX;
                                savedLastY = lastY;
                                savedLastWidth = lastStrokeWidth;
                                savedPrevWidth = prevStrokeWidth;
                                savedLastAlpha = lastAlpha;
                                savedPrevAlpha = prevAlpha;
                                savedLastRed = lastRed;
                                savedPrevRed = prevRed;
                                savedLastGreen = lastGreen;
                                savedPrevGreen = prevGreen;
                                savedLastBlue = lastBlue;
                                savedPrevBlue = prevBlue;
                                if (toolMode == 1) {
                                    editedView.setImageBitmap(baseBitmap);
                                    editedView.setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    colorLayerView.setImageBitmap(backupBitmap);
                                    colorLayerView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if ((toolMode == 1 || toolMode == 6) && isSelectMode) {
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            isDrawing = true;
                            if (pointerState == 1) {
                                float cpX1 = prevX + (lastX - prevPrevX) / 8.0F;
                                float cpY1 = (lastY - prevPrevY) / 8.0F + prevY;
                                path.reset();
                                path.moveTo(prevX, prevY);
                                path.cubicTo(cpX1, cpY1, lastX - (sx - prevX) / 8.0F, lastY - (sy - prevY) / 8.0F,
                                        lastX, lastY);
                                path.lineTo(sx, sy);
                                if (toolMode == 1) {
                                    if (sx == lastX && sx == prevX && sy == lastY && sy == prevY) {
                                        mainCanvas.drawPoint(sx, sy, brushPaint);
                                    } else {
                                        mainCanvas.drawPath(path, brushPaint);
                                    }
                                    editedView.setImageBitmap(baseBitmap);
                                    editedView.setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    if (sx == lastX && sx == prevX && sy == lastY && sy == prevY) {
                                        overlayCanvas2.drawPoint(sx, sy, brushPaint);
                                    } else {
                                        overlayCanvas2.drawPath(path, brushPaint);
                                    }
                                    colorLayerView.setImageBitmap(backupBitmap);
                                    colorLayerView.setVisibility(View.VISIBLE);
                                }
                                if (pointCount < 10000) {
                                    xCoords[pointCount] = (short) sx;
                                    yCoords[pointCount] = (short) sy;
                                    pointCount++;
                                }
                            }
                        } else if (toolMode == 3 && blurLevel == 0 && lastMoveTime - downTime < 400L) {
                            float dx = event.getX() - lastMidPoint.x;
                        } else if (pointerState == 1 && toolMode == 3 && blurLevel > 0
                                && lastMoveTime - downTime < 400L) {
                            float dx = event.getX() - lastMidPoint.x;
                            int ix = (int) (Math.random() * 1000.0) % 2;
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            if (sx >= 0 && sx < originalBitmap.getWidth() && sy >= 0
                                    && sy < originalBitmap.getHeight()) {
                                if (blurLevel == 1) {
                                    fillRegion(sx, sy);
                                } else if (blurLevel == 2) {
                                    repaintRegions(sx, sy);
                                }
                            }
                        }

                        // 记录本次动作
                        if (isDrawing) {
                            actionCount++;
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            int actionType;
                            if (toolMode == 1) {
                                if (isBlurMode) {
                                    actionType = 16;
                                } else if (eraserActive) {
                                    actionType = 1;
                                } else if (allModulesVisible) {
                                    actionType = 0;
                                } else if (isSelectMode) {
                                    actionType = 5;
                                } else {
                                    actionType = 2;
                                }
                            } else if (toolMode == 6) {
                                if (isBlurMode) {
                                    actionType = 17;
                                } else if (eraserActive) {
                                    actionType = 8;
                                } else if (allModulesVisible) {
                                    actionType = 6;
                                } else if (isSelectMode) {
                                    actionType = 7;
                                } else {
                                    actionType = 2;
                                }
                            } else {
                                actionType = 2;
                            }
                            if (actionType != 0 && actionType != 6) {
                                backupBitmap2 = null;
                                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                compositeView.setImageBitmap(resultBitmap);
                                resetEditState();
                            }
                            strokeTime = System.currentTimeMillis() - strokeTime;
                            BrushSettings action;
                            if (actionType != 1 && actionType != 5 && actionType != 7 && actionType != 8
                                    && actionType != 16 && actionType != 17) {
                                action = new BrushSettings((byte) actionType, (short) sx, (short) sy,
                                        (byte) alphaPercent, brushRadius, brushColor, (byte) brushHardness, null, null);
                            } else {
                                short[] xs = new short[pointCount];
                                short[] ys = new short[pointCount];
                                for (int i = 0; i < pointCount; i++) {
                                    xs[i] = xCoords[i];
                                    ys[i] = yCoords[i];
                                }
                                if (actionType != 16 && actionType != 17) {
                                    action = new BrushSettings((byte) actionType, (short) sx, (short) sy,
                                            (byte) alphaPercent, brushRadius, brushColor, (byte) brushHardness, xs, ys);
                                } else {
                                    action = new BrushSettings((byte) actionType, (short) sx, (short) sy,
                                            (byte) (alphaPercent / 10), brushRadius, brushColor, (byte) brushHardness,
                                            xs, ys, (int) strokeTime);
                                }
                            }
                            undoList.add(action);
                            actionList.add(action);
                            redoList.clear();
                            updateUndoRedoButtons();
                            File file = new File(workDir + "change");
                            if (!file.exists()) {
                                file.mkdirs();
                            } else {
                                file.setLastModified(System.currentTimeMillis());
                            }
                            if (actionCount % 200 == 0) {
                                saveHistory();
                            } else if (undoList.size() >= 70) {
                                undoBatch();
                            } else if (undoList.size() > 50) {
                                int total = 0;
                                for (int i = 0; i < undoList.size(); i++) {
                                    if ((undoList.get(i).mode == 16 || undoList.get(i).mode == 17)
                                            && undoList.get(i).points != null) {
                                        total += undoList.get(i).points.length;
                                    }
                                    if (total > 30) {
                                        undoBatch();
                                    }
                                }
                            }
                        }
                        pointerState = 0;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    if (pointerState == 1) {
                        lastMoveTime = System.currentTimeMillis();
                        if (!isDragging && !isBlurMode && !adjustMode && toolMode != 2
                                && (eraserActive || isSelectMode)) {
                            if ((toolMode == 1 || toolMode == 6) && eraserActive && !blurMode) {
                                if (lastMoveTime - downTime < 100L) {
                                    isZooming = false;
                                    return true;
                                }
                                isDrawing = true;
                                int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                                int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                                if (toolMode == 1) {
                                    mainCanvas.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    editedView.setImageBitmap(baseBitmap);
                                    editedView.setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    overlayCanvas2.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    colorLayerView.setImageBitmap(backupBitmap);
                                    colorLayerView.setVisibility(View.VISIBLE);
                                }
                                overlayCanvas.drawLine(lastX, lastY, sx, sy, dotPaint);
                                prevX = lastX;
                                prevY = lastY;
                                lastX = sx;
                                lastY = sy;
                                compositeView.setImageBitmap(resultBitmap);
                                compositeView.setVisibility(View.VISIBLE);
                                if (pointCount < 10000) {
                                    xCoords[pointCount] = (short) sx;
                                    yCoords[pointCount] = (short) sy;
                                    pointCount++;
                                }
                                isMultiTouch = true;
                            } else if ((toolMode == 1 || toolMode == 6) && isSelectMode && !blurMode) {
                                if (lastMoveTime - downTime < 100L) {
                                    isZooming = false;
                                    return true;
                                }
                                isDrawing = true;
                                int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                                int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                                float cpX1 = prevX + (lastX - prevPrevX) / 8.0F;
                                float cpY1 = (lastY - prevPrevY) / 8.0F + prevY;
                                path.reset();
                                path.moveTo(prevX, prevY);
                                path.cubicTo(cpX1, cpY1, lastX - (sx - prevX) / 8.0F, lastY - (sy - prevY) / 8.0F,
                                        lastX, lastY);
                                if (toolMode == 1) {
                                    mainCanvas.drawPath(path, brushPaint);
                                    editedView.setImageBitmap(baseBitmap);
                                    editedView.setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    overlayCanvas2.drawPath(path, brushPaint);
                                    colorLayerView.setImageBitmap(backupBitmap);
                                    colorLayerView.setVisibility(View.VISIBLE);
                                }
                                prevPrevX = prevX;
                                prevPrevY = prevY;
                                prevX = lastX;
                                prevY = lastY;
                                lastX = sx;
                                lastY = sy;
                                if (pointCount < 10000) {
                                    xCoords[pointCount] = (short) sx;
                                    yCoords[pointCount] = (short) sy;
                                    pointCount++;
                                }
                                isMultiTouch = true;
                            }
                        } else {
                            // 拖动画面
                            float dx = event.getX() - lastMidPoint.x;
                            float dy = event.getY() - lastMidPoint.y;
                            startMatrix.set(moveMatrix);
                            startMatrix.postTranslate(dx, dy);
                            startOffsetX = offsetX + dx;
                            startOffsetY = offsetY + dy;
                        }
                    } else if (pointerState == 2) {
                        float spacing = getDistance(event);
                        if (spacing > 10.0F) {
                            float zoom = spacing / startDistance;
                            startZoom = maxAlpha * zoom;
                            startMatrix.set(moveMatrix);
                            startMatrix.postScale(zoom, zoom, startPoint.x, startPoint.y);
                            startOffsetX = startPoint.x - (startPoint.x - offsetX) * zoom;
                            startOffsetY = startPoint.y - (startPoint.y - offsetY) * zoom;
                            PointF midPoint = getMidPoint(event);
                            float dx = midPoint.x - startPoint.x;
                            float dy = midPoint.y - startPoint.y;
                            startMatrix.postTranslate(dx, dy);
                            startOffsetX += dx;
                            startOffsetY += dy;
                        }
                    }
                    break;
            }

            canvasView.setImageMatrix(startMatrix);
            editedView.setImageMatrix(startMatrix);
            compositeView.setImageMatrix(startMatrix);
            historyView.setImageMatrix(startMatrix);
            fourthOverlayView.setImageMatrix(startMatrix);
            colorLayerView.setImageMatrix(startMatrix);
            isZooming = false;
            return true;
        }
    }
}
