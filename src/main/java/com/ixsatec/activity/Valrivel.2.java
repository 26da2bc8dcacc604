package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;
import app.valrivel.ui.ValrivelSeekBarListener;
import model.BrushSettings;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {
	// ── State & UI fields ──
	public static Bitmap baseBitmap;
	public static Bitmap originalBitmap;
	public static Bitmap backupBitmap;
	public static int sharedState;
	public Bitmap backupBitmap2 = null;
	public Bitmap tempBitmap = null;
	public Bitmap maskBitmap = null;
	public Bitmap colorLayerCopy = null;

	public Canvas mainCanvas = null;
	public Canvas overlayCanvas = null;
	public Canvas overlayCanvas2 = null;

	public ImageView canvasView;

	public int leftState;
	public int pointY;

	public int prevStartX2;
	public int prevStartY2;

	public float blurAmount = 0.2F;
	public float maxAlpha = 1.0F;

	public int brushSize2 = 9;
	public int alphaPercent = 100;

	public ImageView colorLayerView;
	public ImageView fourthOverlayView;

	public ImageView historyView;
	public ImageView compositeView;
	public ImageView editedView;

	public boolean eraserActive = false;
	public int brushHardness = 10;
	public boolean blurMode = false;
	public boolean allModulesVisible = true;
	public boolean isSelectMode = false;
	public boolean flagZ = true;
	public boolean editedVisible = true;
	public boolean isLayerVisible = true;
	public boolean isBlurMode = false;

	public ArrayList<BrushSettings> undoList = new ArrayList<BrushSettings>();
	public ArrayList<BrushSettings> redoList = new ArrayList<BrushSettings>();

	public int appVersion;
	public int viewWidth;
	public int canvasHeight;

	public boolean adjustMode = false;

	public ImageView eyesFenqu;

	public int prevStartX;
	public int prevStartY;

	public int prevEndX;
	public int prevEndY;

	public int lastX;
	public int lastY;

	public int lastEndX;
	public int lastEndY;

	public LinearLayout backLayout;

	public int cropLeft;
	public int cropTop;

	public int cropLeft2;
	public int cropTop2;

	public float prevX;
	public float prevY;

	public float prevScale;
	public float prevRotation;

	public int alpha2;

	public int prevAlpha;

	public int prevAlpha2;

	public int prevCountF;

	public int prevCountE;

	public int prevCountH;

	public int prevCountG;

	public int prevCountM;

	public int prevCountP;

	public int prevCountO;

	public int blue;

	public int prevBlue;

	public int prevBlue2;

	public int prevColorIndex;

	public int prevSnapshotState;

	public int snapshotState;

	public ImageButton gxMohu;

	public LinearLayout gxSeekbarModule;

	public LinearLayout gxFenquModule;

	public LinearLayout gxShangseModule;

	public LinearLayout gxWhiteModule;

	public LinearLayout gxXiangaoModule;

	public LinearLayout gxYuantuModule;

	public ImageButton gxMiaodian;

	public ImageButton finishButton;

	public SeekBar alphaSeekBar;

	public SeekBar sizeSeekBar;

	public SeekBar blurSeekBar;

	public ImageButton undoButton;

	public ImageButton redoButton;

	public ImageButton eraserButton;

	public ImageButton brushButton;

	public ImageButton penButton;

	public ImageButton extractButton;

	public ImageButton brushButton2;

	public SeekBar toumingbar;

	public ImageButton paletteButton;

	public LinearLayout seekbarCuxiModule;

	public LinearLayout seekbarNongduModule;

	public LinearLayout seekbarWanquModule;

	public LinearLayout seekbarToumingModule;

	public LinearLayout gxFqModuleVisible;

	public TextView counterText;

	public TextView editedLabelView;

	public TextView infoText;

	public ImageView bgView;

	public ImageView editedToggleView;
	public ImageView bottomIconView;

	public ImageView colorView;

	public SeekBar.OnSeekBarChangeListener seekBarListener = new ValrivelSeekBarListener(this);

	public int brushColor = Color.BLACK;


	/**
	 * Shows only the opacity bar and leaves only extraction and the palette enabled. Disabled
	 * tools are dimmed to half alpha.
	 */
	public final void enterAdjustMode(){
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

	public final void exitAdjustMode(){

		eyesFenqu.setImageResource(R.drawable.gx_invisible);

		// 改变一下当前按钮的颜色。其他都为白色
		gxShangseModule.setBackgroundColor(getResources().getColor(R.color.pink));
		gxFenquModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		gxXiangaoModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		gxYuantuModule.setBackgroundColor(getResources().getColor(R.color.colorWhite));

		seekbarToumingModule.setVisibility(View.GONE);

		// allModulesVisible takes priority over the mode flags. If no branch matches, the three
		// seekbar rows keep whatever visibility they had before, which is GONE after
		// enterAdjustMode.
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
	 * Swaps the icon only if select mode was on. Otherwise the call does nothing.
	 */
	public void resetSelectMode(){
		if (isSelectMode) {
			isSelectMode = false;
			penButton.setImageResource(R.drawable.gx_pen);
		}
	}

	public void initViews() {
		gxFenquModule.setVisibility(View.GONE);

		brushButton2 = findViewById(R.id.qiandao);
		ViewGroup.LayoutParams paramsx = brushButton2.getLayoutParams();

		paramsx.width = (viewWidth*7/8);
		paramsx.height = (appVersion*80/100);

		int actualWidth = paramsx.width;
		int actualHeight = paramsx.height;

		// If the height is 0, float division gives Infinity, so the first branch is taken and the
		// width becomes 0.
		float actualRatio = (float) actualWidth / actualHeight;

		float targetRatio = 0.5568815f;

		// Shrinks one side so the box keeps the fixed ratio. With viewWidth 1080 and appVersion
		// 2000 the box starts at 945x1600, ratio about 0.59, so the width drops to 891.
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

		brushButton2.setImageBitmap(null);

		brushButton2.setVisibility(View.INVISIBLE);

		backLayout = findViewById(R.id.back1);

		undoButton = findViewById(R.id.undo);
		redoButton = findViewById(R.id.redo);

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

		// brushSize2 and brushHardness are set to match the progress values, because no callback
		// fires for these setProgress calls.
		sizeSeekBar.setMax(24);
		sizeSeekBar.setProgress(9);
		brushSize2 = 9;

		alphaSeekBar.setMax(100);
		alphaSeekBar.setProgress(100);

		toumingbar.setMax(100);
		toumingbar.setProgress(100);

		alphaPercent = 100;

		blurSeekBar.setMax(20);
		blurSeekBar.setProgress(10);

		brushHardness = 10;

		sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
		blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

		toumingbar.setOnSeekBarChangeListener(seekBarListener);

		// Runs once after every bar has its range and progress, with a null SeekBar, so the
		// listener starts from these initial values. Progress is set before the listeners are
		// attached, so those calls fire no callback.
		seekBarListener.onProgressChanged(null, 0, false);

		paletteButton = findViewById(R.id.palette);
		// Throws ClassCastException if the palette background is not a GradientDrawable.
		GradientDrawable drawable = (GradientDrawable) paletteButton.getBackground();
		drawable.setColor(brushColor);

		// java.io.File collapses the doubled separator. The result of mkdirs is not checked.
		File sketchFolder = new File(Index.getFilesRoot() + "//3f");


		if (!sketchFolder.exists()) {
			sketchFolder.mkdirs();
		}
		brushButton.setVisibility(View.INVISIBLE);

		// Height left after two dp amounts in pixels. With 2000 and conversions of 110 and 344,
		// the height is 1546.
		canvasHeight = appVersion - App.getInstance().dpToPx(this,40.0F) - App.getInstance().dpToPx(this,125.0F);
		canvasView = findViewById(R.id.imageview);
		editedView = findViewById(R.id.imageview2);
		compositeView = findViewById(R.id.imageview3);
		historyView = findViewById(R.id.imageview4);
		fourthOverlayView = findViewById(R.id.imageview5);
		colorLayerView = findViewById(R.id.imageview6);

		// All six views get the same LayoutParams instance, so a later change to one view's params
		// also changes the other five.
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

		toggleLayerVisibility();
		bindButtons();

		buildGuide().e();
	}

	/**
	 * Moves each current value into its previous slot, then takes fresh copies of the layers.
	 * maskBitmap, colorLayerCopy and overlayCanvas must be non-null.
	 */
	public void saveSnapshot() {
		prevStartX2 = leftState;
		prevStartY2 = pointY;

		prevEndX = prevStartX;
		prevEndY = prevStartY;

		lastEndX = lastX;
		lastEndY = lastY;

		cropLeft2 = cropLeft;
		cropTop2 = cropTop;

		prevX = prevY;
		prevScale = prevRotation;
		prevAlpha = alpha2;

		prevAlpha2 = prevCountF;

		prevCountE = prevCountG;
		prevCountH = prevCountM;

		prevCountO = prevCountP;
		prevBlue = blue;

		prevColorIndex = prevBlue2;
		prevSnapshotState = snapshotState;
		// The static fields now point at new mutable copies, so drawing through mainCanvas or
		// overlayCanvas2 leaves maskBitmap and colorLayerCopy unchanged.
		baseBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);

		mainCanvas = new Canvas(baseBitmap);

		backupBitmap = colorLayerCopy.copy(Bitmap.Config.ARGB_8888, true);

		overlayCanvas2 = new Canvas(backupBitmap);

		// A null tempBitmap clears backupBitmap2 instead of keeping an older copy.
		if (tempBitmap == null) {
			backupBitmap2 = null;
		} else {
			backupBitmap2 = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		// Mode CLEAR wipes overlayCanvas to transparent regardless of the color argument.
		overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	/**
	 * Each button is enabled only while its list is non-empty, and dimmed to half alpha otherwise.
	 */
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
	 * originalBitmap must be non-null, because the hidden branch uses its size too.
	 */
	public void refreshPreviews() {
		if (flagZ) {
			canvasView.setImageBitmap(originalBitmap);
			bgView.setImageResource(R.drawable.gx_visible);
		} else {
			// Allocates a new white bitmap of the original's size on every call while the
			// background is hidden.
			Bitmap whiteBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas whiteCanvas = new Canvas(whiteBitmap);
			whiteCanvas.drawColor(Color.WHITE);
			canvasView.setImageBitmap(whiteBitmap);
			bgView.setImageResource(R.drawable.gx_invisible);
		}

		if (editedVisible) {
			editedView.setImageBitmap(baseBitmap);
			editedView.setVisibility(View.VISIBLE);
			editedToggleView.setImageResource(R.drawable.gx_visible);
		} else {
			// INVISIBLE, not GONE, so the stacked layers keep their layout.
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
	 * Swaps the icon only if the eraser was on. Otherwise the call does nothing.
	 */
	public void resetEraserMode() {
		if (eraserActive) {
			eraserActive = false;
			eraserButton.setImageResource(R.drawable.gx_xiangpi);
		}
	}

}
