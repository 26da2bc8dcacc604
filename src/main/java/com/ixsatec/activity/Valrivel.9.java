package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;

import model.BrushSettings;
import app.valrivel.ui.DarkenColorLayerListener;
import app.valrivel.ui.DarkenLineLayerListener;
import app.valrivel.ui.DarkenListener;
import app.valrivel.ui.ValrivelCancelListener;
import app.valrivel.ui.ValrivelCloseListener;
import app.valrivel.ui.ValrivelMessageHandler;
import app.valrivel.ui.LightenCancelListener;
import app.valrivel.ui.LightenColorLayerListener;
import app.valrivel.ui.LightenLineLayerListener;
import app.valrivel.ui.LightenListener;
import app.valrivel.ui.ToneCancelListener;
import app.valrivel.ui.WorkMenuListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {

	/**
	 * These are static, so they are shared by every instance and outlive a single activity
	 * instance. initEditor resets the bitmaps to null.
	 */
	public static Bitmap originalBitmap, baseBitmap, backupBitmap, previewBitmap;
	public static boolean hasPendingWork, canSave;
	public static int brushSize = 10, actionCount2;
	public static ArrayList<BrushSettings> actionList = new ArrayList<BrushSettings>();

	public ImageButton undoButton, redoButton, finishButton, eraserButton, paletteButton,
	brushButton, extractButton, penButton, brushButton2;
	public ImageView bgView;
	public TextView infoText;
	public LinearLayout seekbarRow;
	public SeekBar sizeSeekBar, alphaSeekBar, blurSeekBar;
	public float offsetX, offsetY, baseOffsetX, baseOffsetY, density, scaleY, rotation;
	public ImageView canvasView;
	public ImageButton gxMiaodian, gxMohu;
	public ImageView editedView, compositeView, historyView,
	fourthOverlayView, colorLayerView;
	public int viewWidth, layoutHeight, canvasHeight;
	public PorterDuffXfermode eraseXfermode;
	public LinearLayout seekbarCuxiModule, seekbarNongduModule,
	seekbarToumingModule, seekbarWanquModule;
	public Bitmap backupBitmap2 = null, resultBitmap = null, clearBitmap = null, tempBitmap = null, maskBitmap = null, colorLayerCopy = null;

	// Canvas
	public Canvas mainCanvas = null, overlayCanvas = null, overlayCanvas2 = null, editCanvas = null, colorLayerCopyCanvas = null;

	public float blurAmount = 0.2f, maxAlpha = 1.0f;
	public int fitMode = 1;
	//图片，在控件里居中显示的矩阵
	public Matrix baseMatrix = new Matrix();

	public Paint brushPaint = null, dotPaint = null, fillPaint = null;
	public int brushSize2 = 9, alphaPercent = 100, toolMode = 1, defaultToolMode = 1, brushType = 1;
	public boolean eraserActive = false;
	public int historyIndex = 0, historyCount = 0;
	public float maxRadius = 10.0F;
	public int brushHardness = 10;
	public float brushRadius = 1.0F;
	public int blurLevel = 0;
	public boolean autoSave = true;
	/**
	 * -16777216 is 0xFF000000, opaque black.
	 */
	public int pickStage = 0, currentColor = -16777216, pixelCount = 46656;
	public String workDir = "";
	public String dataDir = "";

	public boolean blurMode = false, allModulesVisible = true, isSelectMode = false,
	running = true, flagZ = true, editedVisible = true, isLayerVisible = true,
	canSaveAll = true, inUndo = false, isBlurMode = false;
	public int actionCount = 0;
	public boolean idleFlag = false;
	public long lastActionTime = 0L;
	// 历史步骤
	public ArrayList<BrushSettings> undoList = new ArrayList<BrushSettings>();
	public ArrayList<BrushSettings> redoList = new ArrayList<BrushSettings>();
	public boolean adjustMode = false;
	public Handler message_handler = new ValrivelMessageHandler(this);

	public void toolbox(View view)
	{
		if(canSave)
		{
			// The dialog passes the index of the tapped item to WorkMenuListener, so reordering
			// this array changes which action runs. The menu opens only when canSave is true.
			String[] strings = { "提交", "作品信息", "教程", "保存到相册", "替换历史线稿",
					"保存历史线稿", "浓淡调整", "重新选择原图", "对调图层" };
			new AlertDialog.Builder(this)
			.setTitle("工具箱")
			.setIcon(R.drawable.logosmall)
			.setItems(strings,new WorkMenuListener(this))
			.setNegativeButton("取消",new ValrivelCloseListener(this)).show();
		}
	}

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
		refreshSelection();
		resetEraserMode();
		refreshButtonImages();
		restoreQuse();
		// setToolType(2) runs only when allModulesVisible is still true, which showPenMode sets.
		// The flag is cleared only after this check.
		if (allModulesVisible) 
		{
			setToolType((byte) 0x2);
		}
		isSelectMode = true;
		allModulesVisible = false;
		penButton.setImageResource(R.drawable.gx_pen2);
	}

	public void initEditor()
	{
		resetEditState();
		resetViewState();
		actionCount = 0;
		backupBitmap2 = null; baseBitmap = null; resultBitmap = null; previewBitmap = null; clearBitmap = null; backupBitmap = null; tempBitmap = null; maskBitmap = null; colorLayerCopy = null;
		autoSave = true;
		brushSize = 10;
		blurAmount = 0.2f;
		maxAlpha = 1.0f;
		fitMode = 0x1;
		brushSize2 = 9; alphaPercent = 100;
		toolMode = defaultToolMode = 0x1; eraserActive = false; allModulesVisible = true; isSelectMode = false; historyIndex = 0; historyCount = 0; maxRadius = 10.0f; brushHardness = 10; brushRadius = 1.0f; blurLevel = 0; pickStage = 0; currentColor = -0x1000000; pixelCount = 46656; blurMode = false; editedVisible = true; flagZ = true; isLayerVisible = true; inUndo = false;

		undoList = new ArrayList<BrushSettings>(); redoList = new ArrayList<BrushSettings>();
		brushPaint = new Paint();
		// With PorterDuff SRC, dotPaint replaces destination pixels with its own colour and alpha
		// instead of blending.
		brushPaint.setAntiAlias(true); brushPaint.setDither(true); eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		brushPaint.setStrokeCap(Paint.Cap.ROUND); brushPaint.setStrokeJoin(Paint.Join.ROUND); brushPaint.setColor(0xff000000); brushPaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true); fillPaint.setDither(true); fillPaint.setStrokeCap(Paint.Cap.ROUND); fillPaint.setStrokeJoin(Paint.Join.ROUND); fillPaint.setColor(0xff000000); fillPaint.setStyle(Paint.Style.STROKE);
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true); dotPaint.setDither(true); dotPaint.setColor(-65536); dotPaint.setStrokeCap(Paint.Cap.ROUND); dotPaint.setStrokeJoin(Paint.Join.ROUND); dotPaint.setXfermode(eraseXfermode); dotPaint.setAlpha(0xff); dotPaint.setStrokeWidth(0.0f); dotPaint.setStyle(Paint.Style.FILL);
		// originalBitmap must already be loaded before this runs. maxRadius is one hundredth of
		// the longer side, so a 2000x1500 image gives 20.
		maxRadius = Math.max(originalBitmap.getWidth() / 100.0F, originalBitmap.getHeight() / 100.0F);
		// The floor keeps the brush radius from shrinking towards zero on images under 100 px on
		// both sides.
		if (maxRadius < 1.0f) maxRadius = 1.0f;

		// The radius grows in three bands of brushSize2+1. Up to 10 it is linear (i/80 of
		// maxRadius). From 11 to 20 it takes 7/80 per step, reaching exactly maxRadius at 20.
		// Above 20 it adds one maxRadius per step. With the default 9 and maxRadius 20 the radius
		// is 2.5.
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

		sizeSeekBar.setProgress(brushSize2); alphaSeekBar.setProgress(100); blurSeekBar.setProgress(10);

		canvasView.setImageBitmap(originalBitmap);

		workDir = Index.getFilesRoot() + "//valrivel/" + Index.currentDraftId + "/";
		dataDir = "//valrivel/" + Index.currentDraftId + "/";
		loadLayerBitmaps();

		// Any hb3 history left from an earlier session is deleted, so undo in toolMode 3 starts
		// from a fresh sequence.
		File file = new File(workDir + "/hb3/");
		if (file.exists())
		{
			App.getInstance().deleteRecursive(file);
		}
		File file2 = new File(workDir + "/data4");
		if (file2.exists()) 
		{
			try 
			{
				previewBitmap = BitmapFactory.decodeStream(new FileInputStream(file2)).copy(Bitmap.Config.ARGB_8888, true);
				if (previewBitmap != null) 
				{
					buildColorPalette();
					// autoSave is turned off only when a data4 image exists.
					autoSave = false;
					clearBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					historyIndex = 0; historyCount = 0;
					try 
					{
						// The loaded image becomes entry data0 of the hb3 history, matching
						// historyIndex and historyCount of 0.
						App.getInstance().saveBitmapPng(previewBitmap, dataDir + "/hb3/", "data0");
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
		}
		// This must come before the touch listener is built, because TouchHandler reads the fitted
		// offsets and zoom in its field initialisers.
		fitImageToView();
		canvasView.setOnTouchListener(new TouchHandler());
		try 
		{
			if (hasPendingWork) 
			{
				App.getInstance().saveBitmapPng(originalBitmap, dataDir, "data");
			}
		} 
		catch (Exception e)
		{
		}
		actionList = new ArrayList<BrushSettings>();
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
			// In toolMode 3 undo is file based. It steps historyIndex back and reloads
			// hb3/data<index>. If that file is missing, the current previewBitmap is kept.
			// clearBitmap must already exist, because it is cleared here.
			if (historyIndex < 1) { return; }
			historyIndex -= 1;
			try 
			{
				if (new File(workDir + "/hb3/data" + historyIndex).exists()) 
				{
					previewBitmap = BitmapFactory.decodeStream(
							new FileInputStream(workDir + "/hb3/data" + historyIndex)).copy(Bitmap.Config.ARGB_8888, true);
				}
				blurLevel = 0; pickStage = 0;
				new Canvas(clearBitmap).drawColor(0, PorterDuff.Mode.CLEAR);
				buildColorPalette();
				updateCountText();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			historyView.setImageBitmap(previewBitmap);
			fourthOverlayView.setImageBitmap(clearBitmap);
			historyView.setVisibility(View.VISIBLE);
			fourthOverlayView.setVisibility(View.VISIBLE);
			// The undo button is disabled at index 0. Redo becomes available once the index is
			// below historyCount.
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
				// RefreshThread sends message 16 only if idleFlag is still true more than 3 s
				// after lastActionTime. This method clears idleFlag again when it finishes.
				lastActionTime = System.currentTimeMillis();
				idleFlag = true;
				// The snapshot is taken before the last entry moves from undoList to redoList.
				Valrivel.this.saveSnapshot();
				// 从undoList中取出最后一个保存到redoList中
				redoList.add(undoList.get(undoList.size()-1));
				// 从undoList中删除最后一个
				undoList.remove(undoList.size()-1);
				byte showOldBrush;
				// The canvas is rebuilt by replaying every remaining entry in order. brushType
				// restarts at defaultToolMode and ends up following the last replayed mode that
				// falls in one of the two groups below. Other modes leave it unchanged.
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

				// actionList has to stay in step with undoList. If it is empty here, this removal
				// throws.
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
		refreshSelection();
		resetSelectMode();
		refreshButtonImages();
		resetEraserMode();
		restoreQuse();
		allModulesVisible = true;
		seekbarWanquModule.setVisibility(View.VISIBLE);
	}

	public void wcxt(View paramView)
	{
		// This does nothing unless allModulesVisible is true.
		if (!allModulesVisible) 
		{
			return;
		}
		setToolType((byte) 0x2);
	}

	public final void fitImageToView()
	{
		Matrix matrix = new Matrix();
		int bitmapWidth=originalBitmap.getWidth();
		int bitmapHeigth=originalBitmap.getHeight();
		// The integer division truncates the image ratio, while the view ratio keeps its fraction.
		// The image height must not be zero.
		double bitmapRatio=bitmapWidth*100/bitmapHeigth;
		double viewRatio=viewWidth*100.0/canvasHeight;
		// Example: a 1200x800 image (150) in a 1080x1500 view (72.0) fits by width. The scale is
		// 0.9, the drawn height is 720 and offsetY is (1500-720)/2 = 390.
		if (bitmapRatio/*原图比例*/ >= viewRatio/*视窗比例*/ ) 
		{
			// blurAmount, rotation and scaleY hold the fit scale and scaled extents here, whatever
			// their names say.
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
		// Scaling comes before translating, so the offsets stay in view pixels and are not scaled.
		matrix.postScale(blurAmount, blurAmount);
		matrix.postTranslate(offsetX, offsetY);
		// Every layer view gets the same matrix, so the drawing layers stay pixel-aligned with the
		// image under them.
		canvasView.setImageMatrix(matrix);
		editedView.setImageMatrix(matrix);
		compositeView.setImageMatrix(matrix);
		historyView.setImageMatrix(matrix);
		fourthOverlayView.setImageMatrix(matrix);
		colorLayerView.setImageMatrix(matrix);

		// These values keep the fitted state as the baseline. TouchHandler copies offsetX, offsetY
		// and maxAlpha when it is built, so this method must run before a new TouchHandler is
		// created.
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
			refreshSelectionState();
		}
		else if (toolMode == 6)
		{
			// When the last recorded entry has mode 6, wcxt runs while toolMode is still 6, before
			// the switch to 1 below.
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
			// 0 is View.VISIBLE.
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
		refreshSelection();
		resetSelectMode();
		refreshButtonImages();
		restoreQuse();
		if (this.isBlurMode)
		{
			this.refreshButtonImages();
		}
		if (this.isSelectMode)
		{
			this.resetSelectMode();
		}
		if (allModulesVisible)
		{
			refreshSelection();
		}
		// The eraser flag is not set while toolMode is 2.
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
		refreshSelection();
		restoreQuse();
	}

	public void ytcshow(View paramView)
	{
		// In toolModes 2 and 3, flagZ switches between them. Mode 3 shows a white bitmap the size
		// of the original, so the shared matrix still lines the layers up. Mode 2 brings the
		// original back and hides the layers.
		if (toolMode == 3 || toolMode == 2)
		{
			if (flagZ)
			{
				flagZ = false;
				toolMode = 3;				
				Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(-1);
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
				// 4 is View.INVISIBLE.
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
		// Both layer-choice dialogs are built first and handed to the darken and lighten
		// listeners. The colour-layer button is added only when canSaveAll is true.
		AlertDialog.Builder builder2=new AlertDialog.Builder(this)
		.setTitle("变浓")
		.setIcon(R.drawable.logosmall)
		.setMessage("请选择变浓的图层")
		.setPositiveButton("线稿层", new DarkenLineLayerListener(this))
		.setNeutralButton("取消", new ValrivelCancelListener(this));
		if(canSaveAll)
		{
			builder2.setNegativeButton("上色层",new DarkenColorLayerListener(this));
		}

		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setTitle("变淡")
		.setIcon(R.drawable.logosmall)
		.setMessage("请选择变淡的图层")
		.setPositiveButton("线稿层", new LightenLineLayerListener(this))
		.setNeutralButton("取消", new LightenCancelListener(this));
		if(canSaveAll)
		{
			builder.setNegativeButton("上色层",new LightenColorLayerListener(this));
		}

		new AlertDialog.Builder(this)
		.setTitle("浓淡调整")
		.setIcon(R.drawable.logosmall)
		.setMessage("变浓:所选图层画作浓度将会整体增大25%\r\n变淡:所选图层画作浓度将会整体减小25%\r\n提示:反复进行变浓或变淡操作会使清晰度下降、撤销缓慢，请谨慎操作")
		.setPositiveButton("变浓",new DarkenListener(this, builder2))
		.setNegativeButton("变淡",new LightenListener(this, builder))
		.setNeutralButton("取消", new ToneCancelListener(this))
		.show();
	}

	class RefreshThread extends Thread
	{
		public RefreshThread() {}

		@Override
		public void run() 
		{
			long currentTime;
			// The thread loops until running is false. Every roughly 200 ms it posts message 25
			// through the handler, and the idle check sends 16 at most once per time idleFlag is
			// set.
			while (running) 
			{
				currentTime = System.currentTimeMillis();
				if (idleFlag && currentTime - lastActionTime > 3000L) 
				{
					idleFlag = false;
					Message msg = new Message();
					msg.what = 16;
					message_handler.sendMessage(msg);
				}
				Message msgFreshDraw = new Message();
				msgFreshDraw.what = 25;
				message_handler.sendMessage(msgFreshDraw);
				App.getInstance().sleepMillis(200);
			}
		}
	}

	private final class TouchHandler implements View.OnTouchListener
	{
		public float touchStartX, touchStartY;
		public float startDistance;
		public PointF startPoint;
		public long downTime, lastMoveTime;
		public int gridX, gridY, tempX, tempY, deltaX, deltaY, touchCount, frameCount;
		public int pointerState = 0x0;
		public PointF lastMidPoint = new PointF();
		public Matrix startMatrix = new Matrix();
		public Matrix moveMatrix = new Matrix();
		public float startOffsetX /*x轴偏移*/ = offsetX;
		public float startOffsetY /*y轴偏移*/ = offsetY;
		public float startZoom /*启动缩放*/ = maxAlpha;
		public int downX=-1,downY=-1;
		public int dragMode=1, zoomMode=-1, rotateMode=1, lastAction=-1;
		public Path strokePath = new Path();
		public boolean isDrawing = false;
		/**
		 * A stroke can record at most 10000 points, stored as shorts.
		 */
		public short[] xCoords = new short[10000], yCoords = new short[10000];
		public int pointCount = 0;
		public boolean isMultiTouch=false;
		public boolean isZooming=false;
		public boolean isDragging=false;
		public long eventTime = 0L;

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
		public boolean onTouch(View view, MotionEvent event)
		{
			// Returning true consumes every touch on the canvas view.
			return true;
		}
	}
}
