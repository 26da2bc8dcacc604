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

import com.ixsatec.App;
import com.ixsatec.pallette.ColorPickerDialogFragment;

import model.BrushSettings;
import app.valrivel.ui.ValrivelMessageHandler;
import app.valrivel.ui.ValrivelSeekBarListener;
import app.valrivel.ui.RedoButtonTouchListener;
import app.valrivel.ui.SaveAllListener;
import app.valrivel.ui.SaveLineartListener;
import app.valrivel.ui.UndoButtonTouchListener;
import app.valrivel.ui.ViewTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {

	// Posts message 25 every 200 ms, and message 16 once after the idle flag has been set for over 3 s.
	class RefreshThread extends Thread {
		public RefreshThread() {

		}

		@Override
		public void run() {
			while (running) {
				long now = System.currentTimeMillis();
				if (idleFlag && now - lastActionTime > 3000L) {
					idleFlag = false;

					// A fresh Message is built for each send, because a Message already handed to
					// a Handler cannot be sent again.
					Message msg = new Message();
					msg.what = 16;
					messageHandler.sendMessage(msg);
				}

				Message msg = new Message();
				msg.what = 25;
				messageHandler.sendMessage(msg);

				App.getInstance().sleepMillis(200);
			}
		}
	}

	public static Bitmap originalBitmap = null;
	public static Bitmap baseBitmap = null;
	public static Bitmap backupBitmap = null;
	public Bitmap backupBitmap2 = null;
	public static Bitmap previewBitmap = null;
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
	public float blurAmount = 0.2f;
	public float maxAlpha = 1.0f;
	public float touchX;
	public float touchY;
	public float touchX2;
	public float touchY2;
	public float touchX3;
	public float touchY3;
	public float touchDistance;
	public int fitMode = 1;

	public Matrix baseMatrix = new Matrix();

	public Paint maskPaint = null;
	public Paint maskPaint2 = null;
	public Paint eraserPaint = null;
	public int brushLevel = 9;
	public PorterDuffXfermode eraseXfermode;
	// form widget
	public ImageView colorView = null;
	public TextView counterText = null;
	public ImageView bottomIconView = null;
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
	public int leftState;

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
	public int prevStartX2;
	public int prevStartY2;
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
	public int pointY;
	public int prevStartX;
	public int prevStartY;
	public int prevEndX;
	public int prevEndY;
	public int cropLeft;
	public int cropTop;
	public int lastX;
	public int lastY;
	public int lastEndX;
	public int lastEndY;
	public int cropLeft2;
	public int cropTop2;
	public float prevX = 0.0f;
	public float prevY = 0.0f;
	public float prevScale = 0.0f;

	public float prevRotation = 0.0f;
	public int alpha = 0;
	public int alpha2 = 0;

	public int prevAlpha = 0;

	public int prevAlpha2 = 0;
	public int prevCountE = 0;

	public int prevCountF = 0;
	public int prevCountG = 0;

	public int prevCountH = 0;

	public int prevCountM = 0;

	public int prevCountO = 0;

	public int prevCountP = 0;

	public int prevBlue = 0;

	public int prevBlue2 = 0;
	public int prevColorIndex = 0;
	public LinearLayout seekbarToumingModule = null;
	public LinearLayout seekbarNongduModule = null;
	public LinearLayout seekbarCuxiModule = null;
	public LinearLayout seekbarWanquModule = null;

	public SeekBar toumingbar = null;
	public SeekBar alphaSeekBar = null;
	public SeekBar blurSeekBar = null;
	public SeekBar sizeSeekBar = null;
	public static int brushSize = 10;
	public int alphaPercent = 100;
	public int green = 0;
	public int blue = 0;
	public int toolMode = 1;
	public int defaultToolMode = 1;
	public int brushType = 1;
	public boolean eraserActive = false;

	public int actionCount = 0;

	public static ArrayList<BrushSettings> actionList = new ArrayList<BrushSettings>();

	public ArrayList<BrushSettings> undoList = new ArrayList<BrushSettings>();

	public ArrayList<BrushSettings> redoList = new ArrayList<BrushSettings>();
	public boolean isLayerVisible = true;
	public boolean canSaveAll = true;
	public boolean inUndo = false;
	public boolean isBlurMode = false;
	public int zeroFlag = 0;
	public static boolean hasPendingWork = false;
	public static boolean canSave = false;

	public Handler messageHandler = new ValrivelMessageHandler(this);
	public SeekBar.OnSeekBarChangeListener seekBarListener = new ValrivelSeekBarListener(this);

	/**
	 * The two image ids reach ViewTouchListener in the reverse order of this method's parameters.
	 */
	public static final void bindTouchListener(View view, int downImage, int defaultImage) {
		ViewTouchListener listener = new ViewTouchListener(defaultImage, downImage);
		view.setOnTouchListener(listener);
	}

	public void restoreQuse() {
		// Acts only while blurMode is set, and blurMode is a separate field from isBlurMode.
		if (blurMode) {

			extractButton.setImageResource(com.ixsatec.R.drawable.gx_quseqi);
			blurMode = false;
		}
	}

	public static int historyIndex2 = 0;
	public static int actionCount2 = 0;
	public int viewWidth;
	public int canvasHeight;
	public int canvasWidth;
	public int historyIndex = 0;
	public int historyCount = 0;
	public float maxRadius = 10.0f;
	public int brushHardness = 10;
	public float brushRadius2 = 1.0f;
	public int blurLevel = 0;
	public boolean autoSave = true;
	public e.j.a.a.b_2 brushHelper = null;
	public ColorPickerDialogFragment colorPickerDialog = null;
	public int pickStage = 0;
	/**
	 * This is opaque black (0xFF000000), the same value clearCanvas later assigns through
	 * Color.BLACK.
	 */
	public int currentColor = -16777216;

	/**
	 * This is 6^6 = 46656. colorUsed is sized from it when the object is built, so changing
	 * pixelCount later does not resize the array.
	 */
	public int pixelCount = 6 * 6 * 6 * 6 * 6 * 6;
	public boolean[] colorUsed = new boolean[pixelCount];
	public String workDir = "";
	public String dataDir = "";
	public int pendingX = 0;
	public int pendingY = 0;
	public boolean blurMode = false;
	public boolean allModulesVisible = true;
	public boolean isSelectMode = false;

	public boolean running = true;
	public boolean flagZ = true;
	public boolean editedVisible = true;
	public long lastClickTime = 0;
	public long lastTouchTime = 0;
	public int touchCount = 0;
	public long lastMoveTime = 0;
	public int moveCount = 0;
	public int stepCount = 0;
	public long lastStepTime = 0;

	public boolean adjustMode = false;

	public boolean idleFlag = false;
	public long lastActionTime = 0;
	public Stack<Point> pointStack = new Stack<Point>();
	public int brushColor = Color.BLACK;
	public int fillCount = 0;

	/**
	 * guideHelper must already be set by buildGuide. After d() is called on it, a new guide is
	 * built and replaces it.
	 */
	public void stopGuide() {
		guideHelper.d();
		buildGuide().e();
	}

	public boolean clearCanvas() {
		undoButton.setAlpha(0.5f);
		undoButton.setEnabled(false);
		redoButton.setAlpha(0.5f);
		redoButton.setEnabled(false);

		// The undo and redo buttons stay disabled even when generateRegionColors returns false.
		if (generateRegionColors()) {
			Canvas canvas = new Canvas(clearBitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			historyView.setImageBitmap(previewBitmap);
			fourthOverlayView.setImageBitmap(clearBitmap);

			historyView.setVisibility(View.VISIBLE);
			fourthOverlayView.setVisibility(View.VISIBLE);
			updateCountText();

			blurLevel = 0;
			historyIndex = 0;
			historyCount = 0;
			// A failed write of data0 is only printed; the method still returns true with the
			// counters already reset.
			try {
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

	public void newCanvas() {
		// A final action of mode 0 or 6 is closed with addAction(2) before saveActions runs, since
		// saveActions also empties actionList.
		if (actionList != null) {
			if (actionList.size() > 0) {
				if (actionList.get(actionList.size() - 1).mode == 0) {
					addAction((byte) 2);
				} else {
					if (actionList.get(actionList.size() - 1).mode == 6) {
						addAction((byte) 2);
					}
				}
			}
		}
		saveActions();

		// Edits go to fresh mutable ARGB_8888 copies, so baseBitmap and backupBitmap must be
		// non-null here and are not drawn on by later strokes.
		maskBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		editCanvas = new Canvas(maskBitmap);

		colorLayerCopy = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		colorLayerCopyCanvas = new Canvas(colorLayerCopy);

		// The undo and redo history starts empty for the new canvas.
		undoList = new ArrayList<BrushSettings>();
		redoList = new ArrayList<BrushSettings>();

		tempBitmap = null;

		// Only the view-side fields are reset here; resetEditState covers a separate set and is
		// not called.
		resetViewState();
		updateUndoRedoButtons();
	}

	public void resetEditState() {
		// Coordinates go back to -1 and counters and floats to 0. resetViewState covers a disjoint
		// set of fields, so a full reset needs both.
		prevStartX2 = -1;
		prevStartY2 = -1;
		prevEndX = -1;
		prevEndY = -1;
		lastEndX = -1;
		lastEndY = -1;
		cropLeft = -1;
		cropTop = -1;
		prevX = 0.0f;
		prevScale = 0.0f;
		alpha = 0;
		prevAlpha = 0;
		prevCountE = 0;
		prevCountG = 0;
		prevCountM = 0;
		prevCountO = 0;
		prevBlue = 0;
		prevColorIndex = 0;
	}

	public void resetViewState() {
		leftState = -1;
		pointY = -1;
		prevStartX = -1;
		prevStartY = -1;
		lastX = -1;
		lastY = -1;
		cropLeft2 = -1;
		cropTop2 = -1;
		prevY = 0.0f;
		prevRotation = 0.0f;
		alpha2 = 0;
		prevAlpha2 = 0;
		prevCountF = 0;
		prevCountH = 0;
		green = 0;
		prevCountP = 0;
		blue = 0;
		prevBlue2 = 0;
	}

	/**
	 * Any failure is ignored, and a failure on data2 also skips data6.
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
		// inUndo stays true and these controls stay unclickable for the whole replay, so no touch
		// can add to undoList while it is being read. A throw inside drawStroke2 would skip the
		// re-enable steps below.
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

		// The canvas is hidden while strokes are replayed and shown again only after
		// refreshPreviews.
		canvasView.setVisibility(View.INVISIBLE);

		Iterator<BrushSettings> iterator = undoList.iterator();
		int size = undoList.size();
		int tool = defaultToolMode;
		int count = 0;
		while (iterator.hasNext()) {
			BrushSettings s = iterator.next();
			drawStroke2(s.mode, s.width, s.height, s.style, s.scale, s.count, s.level, s.points, s.offsets);
			count++;
			// Modes 0, 1, 3, 4, 5, 9, 16 and 18 select tool 1, and modes 6, 7, 8, 10, 11, 12, 17
			// and 19 select tool 6. Any other mode keeps the previous choice, so the last replayed
			// entry with a listed mode decides defaultToolMode.
			if (s.mode != 0 && s.mode != 1 && s.mode != 3 && s.mode != 4 && s.mode != 5 && s.mode != 9 && s.mode != 16 && s.mode != 18) {
				if (s.mode == 6 || s.mode == 8 || s.mode == 7 || s.mode == 11 || s.mode == 12 || s.mode == 10 || s.mode == 17 || s.mode == 19) {
					tool = 6;
				}
			} else {
				tool = 1;
			}
			// Stops once half the list, rounded down, has been replayed, but always replays at
			// least one entry. For 5 entries it replays 2, for 4 it replays 2, and for 1 it
			// replays 1. An empty list replays nothing and removes nothing.
			if (count >= size / 2) {
				break;
			}
		}
		// Removal happens after the loop because removing from undoList while its iterator is live
		// would throw ConcurrentModificationException. Removing index 0 count times drops exactly
		// the replayed prefix.
		for (int i = 0; i < count; ++i) {
			undoList.remove(0);
		}
		defaultToolMode = tool;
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

	public void saveHistory() {
		try {
			int historyCount = 0;
			File historyDir = new File(workDir + "/history/");
			if (historyDir.exists()) {
				String[] historyDirs = historyDir.list();
				// The next history number is one above the largest numeric entry name. For entries
				// "1" and "3" it is 4, and with no directory it is 1. A non-numeric name makes
				// parseInt throw, the catch ends the method, and nothing is written.
				for (int di = 0; di < historyDirs.length; di++) {
					int hnum = Integer.parseInt(historyDirs[di]);
					if (historyCount < hnum) {
						historyCount = hnum;
					}
				}
			}
			historyCount++;

			App.getInstance().saveBitmapPng(baseBitmap, dataDir + "history/", historyCount + "");
			App.getInstance().saveBitmapPng(backupBitmap, dataDir + "history6/", historyCount + "");

			new File(workDir + "historyrecord/").mkdirs();
			actionCount2 = App.getInstance().readFirstNumber(new File(workDir + "action/"));
			if (actionCount2 < 0) {
				actionCount2 = 0;
			}
			if (actionList != null) {
				actionCount2 += actionList.size();
			}
			// The action count is stored as a directory name nested under the history number.
			new File(workDir + "historyaction/" + historyCount + "/" + actionCount2).mkdirs();

			if (new File(workDir + "c.txt").exists()) {
				App.getInstance().copyFile(workDir + "c.txt", workDir + "historyrecord/" + historyCount);
			}

			App.getInstance().saveRecords(this, workDir + "historyrecord/" + historyCount, true, actionList);
		} catch (Throwable e) {
		}
	}

	public void saveActions() {
		try {
			if (actionList != null) {
				if (actionList.size() > 0) {
					// A trailing entry of mode 0 or 6 gets a mode-2 entry appended before writing,
					// so the saved list never ends on those modes.
					if (actionList.get(actionList.size() - 1).mode == 0 || actionList.get(actionList.size() - 1).mode == 6) {
						actionList.add(new BrushSettings((byte) 2, (short) -1, (short) -1, (byte) 100, 10.0f, 0, (byte) 10, null, null));
					}
					App.getInstance().saveRecords(this, workDir + "/c.txt", true, actionList);
				}
			}

			// The running action count lives only as the name of the single directory under
			// action/. It must be read before deleteRecursive removes it. Example: an existing
			// action/40 plus 7 entries in actionList gives action/47.
			actionCount2 = App.getInstance().readFirstNumber(new File(workDir + "action/"));
			if (actionCount2 < 0) {
				actionCount2 = 0;
			}
			if (actionList != null) {
				actionCount2 += actionList.size();
			}
			App.getInstance().deleteRecursive(new File(workDir + "action"));
			new File(workDir + "action/" + actionCount2).mkdirs();

			// actionList is replaced only after its size has been added to the count. Any earlier
			// failure skips this reset, so the same entries would be counted again on the next
			// call.
			actionList = new ArrayList<BrushSettings>();
		} catch (Throwable e) {
		}
	}

	public void showSaveDialog() {
		// Nothing is shown unless canSave is set. The second button appears only when canSaveAll
		// is true.
		if (canSave) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Valrivel.this)
			.setTitle("\u4fdd\u5b58")
			.setIcon(com.ixsatec.R.drawable.logosmall)
			.setMessage("\u4fdd\u5b58\u5f53\u524d\u4f5c\u54c1\u5230\u624b\u673a\u5417\uff1f")
			.setPositiveButton("\u4fdd\u5b58\u7ebf\u7a3f", new SaveLineartListener(this));
			if (canSaveAll) {
				builder.setNegativeButton("\u4fdd\u5b58\u5168\u90e8(\u7ebf\u7a3f+\u4e0a\u8272)", new SaveAllListener(this));
			}
			builder.show();
		}
	}

	public final void bindButtons() {
		bindTouchListener(gxFqChongzhi, com.ixsatec.R.drawable.fq_chongzhi, com.ixsatec.R.drawable.fq_chongzhi2);
		bindTouchListener(colorView, com.ixsatec.R.drawable.gx_menu, com.ixsatec.R.drawable.gx_menu2);
		bindTouchListener(finishButton, com.ixsatec.R.drawable.gx_jiandao, com.ixsatec.R.drawable.gx_jiandao2);

		undoButton.setOnTouchListener(new UndoButtonTouchListener(this));
		redoButton.setOnTouchListener(new RedoButtonTouchListener(this));
	}

	/**
	 * Every tool is dimmed to 0.5 and disabled, so no drawing, undo or redo can start in this
	 * mode. showSeekbarMode restores them.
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

	public final e.a.a.a.a.f_2 buildGuide() {
		// The same two fade animations, 500 ms each, are shared by all ten steps. setFillAfter
		// keeps each view at its final alpha.
		Animation enterAnimation = new AlphaAnimation(0.0F, 1.0F);
		enterAnimation.setDuration(500);
		enterAnimation.setFillAfter(true);

		Animation exitAnimation = new AlphaAnimation(1.0F, 0.0F);
		exitAnimation.setDuration(500);
		exitAnimation.setFillAfter(true);

		e.a.a.a.a.a_2 guideBuilder = e.a.a.a.a_2.a(this);
		guideBuilder.a("valrivel");
		guideBuilder.a(1);

		// Step 1
		e.a.a.a.d.a_2 step1 = e.a.a.a.d.a_2.j();
		step1.a(gxMiaodian);
		step1.a(com.ixsatec.R.layout.view_guide_miaodian);
		step1.a(enterAnimation);
		step1.b(exitAnimation);
		guideBuilder.a(step1);

		// Step 2
		e.a.a.a.d.a_2 step2 = e.a.a.a.d.a_2.j();
		step2.a(penButton);
		step2.a(com.ixsatec.R.layout.view_guide_tumo);
		step2.a(enterAnimation);
		step2.b(exitAnimation);
		guideBuilder.a(step2);

		// Step 3
		e.a.a.a.d.a_2 step3 = e.a.a.a.d.a_2.j();
		step3.a(eraserButton);
		step3.a(com.ixsatec.R.layout.view_guide_xiangpi);
		step3.a(enterAnimation);
		step3.b(exitAnimation);
		guideBuilder.a(step3);

		// Step 4
		e.a.a.a.d.a_2 step4 = e.a.a.a.d.a_2.j();
		step4.a(undoButton);
		step4.a(com.ixsatec.R.layout.view_guide_chehui);
		step4.a(enterAnimation);
		step4.b(exitAnimation);
		guideBuilder.a(step4);

		// Step 5
		e.a.a.a.d.a_2 step5 = e.a.a.a.d.a_2.j();
		step5.a(redoButton);
		step5.a(com.ixsatec.R.layout.view_guide_huifu);
		step5.a(enterAnimation);
		step5.b(exitAnimation);
		guideBuilder.a(step5);

		// Step 6
		e.a.a.a.d.a_2 step6 = e.a.a.a.d.a_2.j();
		step6.a(gxMohu);
		step6.a(com.ixsatec.R.layout.view_guide_mohu);
		step6.a(enterAnimation);
		step6.b(exitAnimation);
		guideBuilder.a(step6);

		// Step 7
		e.a.a.a.d.a_2 step7 = e.a.a.a.d.a_2.j();
		step7.a(extractButton);
		step7.a(com.ixsatec.R.layout.view_guide_quse);
		step7.a(enterAnimation);
		step7.b(exitAnimation);
		guideBuilder.a(step7);

		// Step 8
		e.a.a.a.d.a_2 step8 = e.a.a.a.d.a_2.j();
		step8.a(paletteButton, e.a.a.a.d.b_2.a_2.RECTANGLE, 12);
		step8.a(com.ixsatec.R.layout.view_guide_palette);
		step8.a(enterAnimation);
		step8.b(exitAnimation);
		guideBuilder.a(step8);

		// Step 9
		e.a.a.a.d.a_2 step9 = e.a.a.a.d.a_2.j();
		step9.a(gxTucengPart);
		step9.a(com.ixsatec.R.layout.view_guide_tuceng);
		step9.a(enterAnimation);
		step9.b(exitAnimation);
		guideBuilder.a(step9);

		// Step 10
		e.a.a.a.d.a_2 step10 = e.a.a.a.d.a_2.j();
		step10.a(gougaoye);
		step10.a(com.ixsatec.R.layout.view_guide_canvas, com.ixsatec.R.id.all);
		step10.a(enterAnimation);
		step10.b(exitAnimation);
		guideBuilder.a(step10);

		// The built guide is kept in guideHelper so stopGuide can reach it later.
		guideHelper = guideBuilder.a();
		return guideHelper;
	}

	public e.a.a.a.a.f_2 guideHelper;

	public final void showSeekbarMode() {
		eyesFenqu.setImageResource(com.ixsatec.R.drawable.gx_invisible);

		gxXiangaoModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.pink));
		gxFenquModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));
		gxShangseModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));
		gxYuantuModule.setBackgroundColor(getResources().getColor(com.ixsatec.R.color.colorWhite));

		seekbarToumingModule.setVisibility(View.GONE);
		// Every tool is re-enabled at full alpha after this block.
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

}
