/*
 * Replays a recorded drawing in an Android activity, one recorded action at a time, onto layer
 * bitmaps. The layers are a sketch layer (mapBitmap), a colour layer (baseBitmap), a guide overlay
 * (tempBitmap) and a lasso preview (lassoBitmap), shown in stacked ImageViews that share one image
 * matrix. Input arrives through static fields (strokeList, cachedBitmap, canvasWidth/Height and
 * others) that onCreate reads; onCreate may shrink the canvas, and replayStroke divides every
 * coordinate by the same sampleScale. PlaybackThread walks strokeList from replayIndex with
 * speed-dependent pauses, or houyi replays one action at a time, and both post result codes to
 * messageHandler. Freehand strokes arrive one point per call, so replayStroke keeps the last three
 * points and their settings in fields between calls, and resetStrokeState or initBitmaps clears
 * them before a new stroke.
 */
package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;
import com.umeng.analytics.MobclickAgent;

import model.BrushSettings;
import app.valrivel.ui.PlaybackHandler;
import app.util.RenderScriptBlur;
import lib.extra.core.base.ResumeHelper;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ResourceType")
public class ValrivelPlayBack extends BaseActivity {
    /**
     * Optional reference picture the size of the drawing. When present, onCreate takes
     * canvasWidth/Height from it and rescales it along with the canvas, ditu shows it under the
     * layers, and onDestroy recycles it and sets it to null.
     */
    public static Bitmap cachedBitmap = null;
    /**
     * When true, or when cachedBitmap is null, initViews hides the two background buttons and
     * drops their 40 dp banner from the height it leaves for the drawing.
     */
    public static boolean sourceLocked = false;
    /**
     * Compared against 74 in modes 16 and 17 to pick the blur strength: below 74 the opacity is
     * divided by 10 before blurRegion clamps it.
     */
    public static int deviceLevel = 0;
    public static boolean alive = false;
    public static int strokeCount = 0;
    /**
     * Actions to replay in order; replayIndex points at the next one. onDestroy swaps in a new
     * empty list, so a later launch sees an empty list unless it is filled again.
     */
    public static ArrayList<BrushSettings> strokeList = new ArrayList<>();
    /**
     * Drawing size in pixels after any downscaling in onCreate. initBitmaps allocates every layer
     * at this size, and the freehand branch ignores points outside it.
     */
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    /**
     * Values 3 and 4 make onCreate use a plain white background instead of cachedBitmap.
     */
    public static int bgMode = 0;
    public TextView houyiLabel;
    public TextView mapButtonText;
    public TextView boardButtonText;
    /**
     * Screen position of the drawing's top-left corner, used together with zoomScale.
     * TouchListener keeps tentative values during a gesture and writes them back here on finger up
     * or on a second finger down.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Offsets and scale of the fitted view, saved by fitToScreen so that a pinch ending below
     * zoomScale 1 can snap back to them.
     */
    public float savedOffsetX;
    public float savedOffsetY;
    public float lastScale;
    public float scaledWidth;
    public float scaledHeight;
    /**
     * Stacked views: mapImage shows the background, sketchImage the sketch layer, baseImage the
     * colour layer and tempImage the guide overlay; the two lasso views start hidden.
     */
    public ImageView mapImage;
    public ImageView sketchImage;
    public ImageView sketchLassoImage;
    public ImageView tempImage;
    public ImageView baseImage;
    public ImageView baseLassoImage;
    /**
     * Holds the last xfermode created; each branch that needs a blend mode builds a new one and
     * sets it on a paint.
     */
    public PorterDuffXfermode blendMode;
    /**
     * Rolling history for freehand modes 0 and 6: prev* is the oldest of the last three points,
     * start* the middle one and end* the newest. A value of -1 in any of them means no stroke is
     * in progress.
     */
    public int prevX;
    public int prevY;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    /**
     * Top-left corner in the target bitmap where snapshotBitmap was cut out; -1 means there is
     * nothing to paste back.
     */
    public int cropLeft;
    public int cropTop;
    /**
     * Widths and opacities (0–100) of the newest and the middle point: strokeWidth and alpha hold
     * the newest. For red the newest value sits in prevRed and the older one in red, while green
     * and blue keep the newest in green and blue. replayStroke reads and writes them in this
     * crossed order, so renaming one side means changing both places.
     */
    public float strokeWidth;
    public float prevStrokeWidth;
    public int alpha;
    public int prevAlpha;
    public int prevRed;
    /**
     * Screen size in pixels, copied from App in onCreate; viewHeight is the part left for the
     * drawing after the button bars, set in initViews.
     */
    public int screenWidth;
    public int red;
    public int screenHeight;
    public int blue;
    public int viewHeight;
    public int prevBlue;
    public int green;
    public int prevGreen;
    public ImageButton playButton;
    public ImageButton speedButton;
    public ImageButton undoButton;
    public TextView titleText;
    public TextView playText;
    public TextView speedText;
    /**
     * Sketch layer, shown by sketchImage. Modes 3 and 4 replace it with a new bitmap and mode 13
     * swaps it with baseBitmap, so mapCanvas is rebuilt every time it changes.
     */
    public Bitmap mapBitmap = null;
    /**
     * Colour layer, shown by baseImage and drawn through baseCanvas; it is replaced or swapped the
     * same way as mapBitmap.
     */
    public Bitmap baseBitmap = null;
    /**
     * Preview for modes 18 and 19: the growing fill is drawn here while animating, and the final
     * fill goes to a real layer.
     */
    public Bitmap lassoBitmap = null;
    /**
     * Copy of the pixels that the provisional freehand segment covered before it was drawn; the
     * next point pastes it back to erase that segment. Every non-freehand action sets it to null.
     */
    public Bitmap snapshotBitmap = null;
    /**
     * Overlay for guide marks: the eraser trail, blur circles and the three freehand control
     * points. Most actions clear it when they start.
     */
    public Bitmap tempBitmap = null;
    /**
     * Scale that fits the whole canvas into the view; fitMode records whether the width (1) or the
     * height (2) limited it.
     */
    public float fitScale = 0.2f;
    /**
     * Pinch zoom relative to the fitted scale. A value of 1 means fitted, and a gesture that
     * leaves it below 1 resets the view.
     */
    public float zoomScale = 1.0f;
    public int fitMode = 1; // 1=宽适应, 2=高适应
    public Matrix baseMatrix = new Matrix();
    public Canvas mapCanvas = null;
    public Canvas tempCanvas = null;
    public Canvas baseCanvas = null;
    public Canvas lassoCanvas = null;
    /**
     * Paint for all drawing on the layers. Its colour, width and xfermode change from action to
     * action, so each branch that draws with it sets them first; the eraser leaves it in CLEAR
     * mode.
     */
    public Paint strokePaint = null;
    /**
     * Paint for the overlay. Branches that change it put it back to red, full alpha, FILL style
     * and zero width.
     */
    public Paint guidePaint = null;
    public boolean clearedFlag = false;
    public ResumeHelper helper = null;
    /**
     * Working folder under the app files root. initBitmaps deletes it and creates it again empty,
     * and onDestroy deletes it.
     */
    public String cacheDir = "";
    public String cacheRelDir = "";
    /**
     * Cleared to stop replay. PlaybackThread checks it before each action, and the point loops
     * inside replayStroke check it together with playing.
     */
    public boolean keepRunning = true;
    /**
     * Keeps UiRefreshThread looping; onDestroy clears it.
     */
    public boolean uiActive = false;
    /**
     * Index in strokeList of the next action to replay; both auto playback and houyi advance it.
     */
    public int replayIndex = 0;
    /**
     * Ranges over 1–7. It sets the pause between actions in PlaybackThread and, for levels 1–3
     * only, the delay between points inside replayStroke.
     */
    public int speedLevel = 7;
    /**
     * playing follows the play/pause button. playThreadRunning is set for the whole of
     * PlaybackThread.run, so a play press is ignored while a paused thread is still finishing its
     * current action.
     */
    public boolean playing = false;
    public boolean playThreadRunning = false;
    /**
     * Upper limit for the guide-circle radius in freehand mode. onCreate sets it to 1% of the
     * larger original canvas side, with a minimum of 1.
     */
    public float maxRadius = 10.0f;
    /**
     * Recorded coordinates and widths are divided by this; it is above 1 only when onCreate shrank
     * the canvas.
     */
    public float sampleScale = 1.0f;
    public long strokeStartTime = 0;
    public int pendingSteps = 0;
    /**
     * True while houyi is inside replayStroke; exitPlayback waits until it is false again.
     */
    public boolean stepBusy = false;
    /**
     * Receives the codes posted from this class: action results, -2 at the end, -11 after
     * start-up, and animation codes 5, 16, 17, -18 and -19.
     */
    public Handler messageHandler = new PlaybackHandler(this);

    /**
     * Replays one recorded action. It returns its mode, or 1 when a point-based action has empty
     * point arrays, or -1 when a running playback is stopped mid-action or anything throws. Modes:
     * 0/6 freehand point, 1/8 eraser, 5/7 smoothed polyline, 9/10 and 16/17 blur, 18/19 lasso
     * fill, 3/4/11/12 alpha change, 13 swap, 14/15 copy, 2 end of line. In each pair the first
     * mode targets mapBitmap and the second baseBitmap. With animate set, speeds 1–3 post progress
     * messages and sleep between points.
     */
    public int replayStroke(byte mode, short x, short y, byte opacity, float brushSize, int brushColor, byte r, short[] xPoints, short[] yPoints, boolean animate) {
        try {
            // 按采样比例缩放坐标与笔宽
            short curX = (short) (x / this.sampleScale);
            short curY = (short) (y / this.sampleScale);
            // The brush width shrinks by the same factor, so strokes keep their proportion to the
            // canvas.
            brushSize /= this.sampleScale;
            short[] pointsX = null;
            // The point arrays are copied before scaling, so the BrushSettings in strokeList stay
            // unchanged for a later replay.
            if (xPoints != null) {
                pointsX = new short[xPoints.length];
                for (int i = 0; i < xPoints.length; i++) {
                    pointsX[i] = (short) (xPoints[i] / this.sampleScale);
                }
            }
            short[] pointsY = null;
            if (yPoints != null) {
                pointsY = new short[yPoints.length];
                for (int i = 0; i < yPoints.length; i++) {
                    pointsY[i] = (short) (yPoints[i] / this.sampleScale);
                }
            }
            // Opacity is a percentage: 50 becomes 50*255/100 = 127 after integer division.
            this.strokePaint.setAlpha((opacity * 255) / 100);
            Path path = new Path();
            // Mode 2 only clears the overlay and the snapshot, then falls through to
            // resetStrokeState below, so the next freehand point starts a new stroke.
            if (mode == 2) {
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 18 || mode == 19) {
                // Without points there is nothing to fill, and the caller gets 1 rather than the
                // mode.
                if (pointsX == null || pointsY == null || pointsX.length == 0 || pointsY.length == 0) {
                    return 1;
                }
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                Paint rectPaint = new Paint();
                rectPaint.setStyle(Paint.Style.FILL);
                rectPaint.setColor(brushColor);
                rectPaint.setAlpha((opacity * 255) / 100);
                Path rectPath = new Path();
                // Even-odd filling leaves the overlapping parts of a self-crossing lasso outline
                // unfilled.
                rectPath.setFillType(Path.FillType.EVEN_ODD);
                rectPath.reset();
                // Midpoint smoothing. Each interior point adds a quadratic curve controlled by the
                // previous point and ending halfway to the current point, and the last point is
                // joined by a straight line. With points A, B, C, D the path is A, a curve
                // controlled by A to mid(A,B), a curve controlled by B to mid(B,C), then a line to
                // D. With one or two points the loop adds nothing and only the final line remains.
                int lastX = pointsX[0];
                int lastY = pointsY[0];
                rectPath.moveTo(lastX, lastY);
                for (int i = 1; i < pointsX.length - 1; i++) {
                    // Aborts only while playing is set. Pausing through bofang clears playing
                    // first, so an action in progress finishes and the thread stops before the
                    // next one. exitPlayback leaves playing set, so it makes this return -1 at
                    // once.
                    if (!this.keepRunning && this.playing) {
                        return -1;
                    }
                    int pointX = pointsX[i];
                    int pointY = pointsY[i];
                    rectPath.quadTo(lastX, lastY, (lastX + pointX) / 2, (lastY + pointY) / 2);
                    // Only animated replay at speeds 1–3 shows the lasso growing. The preview is
                    // wiped and refilled with the partial outline, -18 or -19 is posted, and the
                    // thread sleeps 50, 35 or 25 ms.
                    if (animate && this.speedLevel <= 3) {
                        this.lassoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        this.lassoCanvas.drawPath(rectPath, rectPaint);
                        if (mode == 18) {
                            Message msg = new Message();
                            msg.what = -18;
                            this.messageHandler.sendMessage(msg);
                        } else if (mode == 19) {
                            Message msg2 = new Message();
                            msg2.what = -19;
                            this.messageHandler.sendMessage(msg2);
                        }
                        int animDelay = 50;
                        if (this.speedLevel == 1) {
                            animDelay = 50;
                        } else if (this.speedLevel == 2) {
                            animDelay = 35;
                        } else if (this.speedLevel == 3) {
                            animDelay = 25;
                        }
                        if (animDelay > 0) {
                            App.getInstance().sleepMillis(animDelay);
                        }
                    }
                    lastX = pointX;
                    lastY = pointY;
                }
                rectPath.lineTo(pointsX[pointsX.length - 1], pointsY[pointsY.length - 1]);
                rectPath.close();
                // The closed fill lands on the sketch layer for 18 and on the colour layer for 19.
                if (mode == 18) {
                    this.mapCanvas.drawPath(rectPath, rectPaint);
                } else {
                    this.baseCanvas.drawPath(rectPath, rectPaint);
                }
                return mode;
            } else if (mode == 9) {
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                blurRegion(curX, curY, 1, brushSize, 2.0f);
                return mode;
            } else if (mode == 10) {
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                blurRegion(curX, curY, 6, brushSize, 2.0f);
                return mode;
            } else if (mode == 16) {
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                if (pointsX == null || pointsY == null || pointsX.length == 0 || pointsY.length == 0) {
                    return 1;
                }
                this.guidePaint.setAlpha(200);
                this.guidePaint.setColor(-1118482);
                for (int i = 0; i < pointsX.length; i++) {
                    if (!this.keepRunning && this.playing) {
                        return -1;
                    }
                    // Integer division and then the 2–20 clamp in blurRegion: opacity 45 gives
                    // strength 4 below level 74 and strength 20 at or above it.
                    if (deviceLevel < 74) {
                        blurRegion(pointsX[i], pointsY[i], 1, brushSize, opacity / 10);
                    } else {
                        blurRegion(pointsX[i], pointsY[i], 1, brushSize, opacity);
                    }
                    this.tempCanvas.drawCircle(pointsX[i], pointsY[i], brushSize, this.guidePaint);
                    // Here the delay is 50 ms at speed 1 only; speeds 2 and 3 post the message
                    // without sleeping.
                    if (animate && this.speedLevel <= 3) {
                        Message msg3 = new Message();
                        msg3.what = 16;
                        this.messageHandler.sendMessage(msg3);
                        int delay = 0;
                        if (this.speedLevel == 1) {
                            delay = 50;
                        }
                        if (delay > 0) {
                            App.getInstance().sleepMillis(delay);
                        }
                    }
                }
                this.guidePaint.setAlpha(255);
                this.guidePaint.setColor(Color.RED);
                return mode;
            } else if (mode == 17) {
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                if (pointsX == null || pointsY == null || pointsX.length == 0 || pointsY.length == 0) {
                    return 1;
                }
                this.guidePaint.setAlpha(200);
                this.guidePaint.setColor(-1118482);
                for (int i = 0; i < pointsX.length; i++) {
                    if (!this.keepRunning && this.playing) {
                        return -1;
                    }
                    if (deviceLevel < 74) {
                        blurRegion(pointsX[i], pointsY[i], 6, brushSize, opacity / 10);
                    } else {
                        blurRegion(pointsX[i], pointsY[i], 6, brushSize, opacity);
                    }
                    this.tempCanvas.drawCircle(pointsX[i], pointsY[i], brushSize, this.guidePaint);
                    if (animate && this.speedLevel <= 3) {
                        Message msg4 = new Message();
                        msg4.what = 17;
                        this.messageHandler.sendMessage(msg4);
                        int delay2 = 50;
                        if (this.speedLevel == 1) {
                            delay2 = 50;
                        } else if (this.speedLevel == 2) {
                            delay2 = 25;
                        } else if (this.speedLevel == 3) {
                            delay2 = 12;
                        }
                        if (delay2 > 0) {
                            App.getInstance().sleepMillis(delay2);
                        }
                    }
                }
                this.guidePaint.setAlpha(255);
                this.guidePaint.setColor(Color.RED);
                return mode;
            } else if (mode == 3) {
                int[] pixels = new int[this.mapBitmap.getWidth() * this.mapBitmap.getHeight()];
                this.mapBitmap.getPixels(pixels, 0, this.mapBitmap.getWidth(), 0, 0, this.mapBitmap.getWidth(), this.mapBitmap.getHeight());
                for (int i = 0; i < this.mapBitmap.getHeight(); i++) {
                    for (int j = 0; j < this.mapBitmap.getWidth(); j++) {
                        // Masking with 255 after the shift keeps the sign bit out, so the alpha
                        // read here is always in 0–255.
                        int alpha = ((pixels[(this.mapBitmap.getWidth() * i) + j] >> 24) & 255) * 5 / 4;
                        if (alpha > 255) {
                            alpha = 255;
                        } else if (alpha < 0) {
                            alpha = 0;
                        }
                        pixels[(this.mapBitmap.getWidth() * i) + j] = (alpha << 24) | (pixels[(this.mapBitmap.getWidth() * i) + j] & 16777215);
                    }
                }
                // The rebuilt pixels become a new mutable bitmap, so mapCanvas is created again
                // for it. Views that still show the old bitmap need setImageBitmap again, as houyi
                // does.
                this.mapBitmap = Bitmap.createBitmap(pixels, this.mapBitmap.getWidth(), this.mapBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                this.mapCanvas = new Canvas(this.mapBitmap);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 4) {
                int[] pixels = new int[this.mapBitmap.getWidth() * this.mapBitmap.getHeight()];
                this.mapBitmap.getPixels(pixels, 0, this.mapBitmap.getWidth(), 0, 0, this.mapBitmap.getWidth(), this.mapBitmap.getHeight());
                for (int i = 0; i < this.mapBitmap.getHeight(); i++) {
                    for (int j = 0; j < this.mapBitmap.getWidth(); j++) {
                        int alpha = ((pixels[(this.mapBitmap.getWidth() * i) + j] >> 24) & 255) * 3 / 4;
                        if (alpha > 255) {
                            alpha = 255;
                        } else if (alpha < 0) {
                            alpha = 0;
                        }
                        pixels[(this.mapBitmap.getWidth() * i) + j] = (alpha << 24) | (pixels[(canvasWidth * i) + j] & 16777215);
                    }
                }
                this.mapBitmap = Bitmap.createBitmap(pixels, this.mapBitmap.getWidth(), this.mapBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                this.mapCanvas = new Canvas(this.mapBitmap);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 11) {
                int[] pixels = new int[this.baseBitmap.getWidth() * this.baseBitmap.getHeight()];
                this.baseBitmap.getPixels(pixels, 0, this.baseBitmap.getWidth(), 0, 0, this.baseBitmap.getWidth(), this.baseBitmap.getHeight());
                for (int i = 0; i < this.baseBitmap.getHeight(); i++) {
                    for (int j = 0; j < this.baseBitmap.getWidth(); j++) {
                        int alpha = ((pixels[(this.baseBitmap.getWidth() * i) + j] >> 24) & 255) * 5 / 4;
                        if (alpha > 255) {
                            alpha = 255;
                        } else if (alpha < 0) {
                            alpha = 0;
                        }
                        pixels[(this.baseBitmap.getWidth() * i) + j] = (alpha << 24) | (pixels[(this.baseBitmap.getWidth() * i) + j] & 16777215);
                    }
                }
                this.baseBitmap = Bitmap.createBitmap(pixels, this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                this.baseCanvas = new Canvas(this.baseBitmap);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 12) {
                int[] pixels = new int[this.baseBitmap.getWidth() * this.baseBitmap.getHeight()];
                this.baseBitmap.getPixels(pixels, 0, this.baseBitmap.getWidth(), 0, 0, this.baseBitmap.getWidth(), this.baseBitmap.getHeight());
                for (int i = 0; i < this.baseBitmap.getHeight(); i++) {
                    for (int j = 0; j < this.baseBitmap.getWidth(); j++) {
                        int alpha = ((pixels[(this.baseBitmap.getWidth() * i) + j] >> 24) & 255) * 3 / 4;
                        if (alpha > 255) {
                            alpha = 255;
                        } else if (alpha < 0) {
                            alpha = 0;
                        }
                        pixels[(this.baseBitmap.getWidth() * i) + j] = (alpha << 24) | (pixels[(this.baseBitmap.getWidth() * i) + j] & 16777215);
                    }
                }
                this.baseBitmap = Bitmap.createBitmap(pixels, this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                this.baseCanvas = new Canvas(this.baseBitmap);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 13) {
                Bitmap temp = this.mapBitmap;
                this.mapBitmap = this.baseBitmap;
                this.baseBitmap = temp;
                this.mapCanvas = new Canvas(this.mapBitmap);
                this.baseCanvas = new Canvas(this.baseBitmap);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 14) {
                Paint tempPaint = new Paint();
                tempPaint.setAlpha(255);
                Rect src3 = new Rect(0, 0, this.mapBitmap.getWidth(), this.mapBitmap.getHeight());
                Rect dst3 = new Rect(0, 0, this.baseBitmap.getWidth(), this.baseBitmap.getHeight());
                this.baseCanvas.drawBitmap(this.mapBitmap, src3, dst3, tempPaint);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 15) {
                Paint tempPaint2 = new Paint();
                tempPaint2.setAlpha(255);
                Rect src4 = new Rect(0, 0, this.baseBitmap.getWidth(), this.baseBitmap.getHeight());
                Rect dst4 = new Rect(0, 0, this.mapBitmap.getWidth(), this.mapBitmap.getHeight());
                this.mapCanvas.drawBitmap(this.baseBitmap, src4, dst4, tempPaint2);
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (mode == 1 || mode == 8) {
                if (pointsX == null || pointsY == null || pointsX.length == 0 || pointsY.length == 0) {
                    return 1;
                }
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                float cha = brushSize * 4.0f;
                this.strokePaint.setStrokeWidth(cha);
                this.blendMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                this.strokePaint.setXfermode(this.blendMode);
                this.guidePaint.setStyle(Paint.Style.STROKE);
                this.guidePaint.setColor(-1118482);
                this.guidePaint.setAlpha(200);
                this.guidePaint.setStrokeWidth(cha);
                // The loop starts at index 0 with the previous point set to the first one, so the
                // first drawLine has zero length and each later one joins two consecutive points.
                int lastX = pointsX[0];
                int lastY = pointsY[0];
                for (int i = 0; i < pointsX.length; i++) {
                    if (!this.keepRunning && this.playing) {
                        return -1;
                    }
                    int pointX = pointsX[i];
                    int pointY = pointsY[i];
                    if (mode == 1) {
                        this.mapCanvas.drawLine(lastX, lastY, pointX, pointY, this.strokePaint);
                    } else {
                        this.baseCanvas.drawLine(lastX, lastY, pointX, pointY, this.strokePaint);
                    }
                    this.tempCanvas.drawLine(lastX, lastY, pointX, pointY, this.guidePaint);
                    if (animate && this.speedLevel <= 3) {
                        Message msg6 = new Message();
                        msg6.what = 5;
                        this.messageHandler.sendMessage(msg6);
                        int delay4 = 20;
                        if (this.speedLevel == 1) {
                            delay4 = 20;
                        } else if (this.speedLevel == 2) {
                            delay4 = 10;
                        } else if (this.speedLevel == 3) {
                            delay4 = 5;
                        }
                        if (delay4 > 0) {
                            App.getInstance().sleepMillis(delay4);
                        }
                    }
                    lastX = pointX;
                    lastY = pointY;
                }
                // The guide paint goes back to its defaults. strokePaint keeps the CLEAR xfermode
                // until the next drawing branch sets SRC.
                this.guidePaint.setStyle(Paint.Style.FILL);
                this.guidePaint.setStrokeWidth(0.0f);
                this.guidePaint.setAlpha(255);
                this.guidePaint.setColor(Color.RED);
                return mode;
            } else if (mode == 5 || mode == 7) {
                if (pointsX == null || pointsY == null || pointsX.length == 0 || pointsY.length == 0) {
                    return 1;
                }
                this.snapshotBitmap = null;
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetStrokeState();
                this.strokePaint.setStrokeWidth(brushSize);
                this.strokePaint.setColor(brushColor);
                this.strokePaint.setAlpha((opacity * 255) / 100);
                this.blendMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                this.strokePaint.setXfermode(this.blendMode);
                // 平滑曲线：前一点、起点、终点
                int beforeX = pointsX[0];
                int beforeY = pointsY[0];
                int fromX = pointsX[0];
                int fromY = pointsY[0];
                int toX = pointsX[0];
                int toY = pointsY[0];
                path.reset();
                path.moveTo(fromX, fromY);
                for (int i = 1; i < pointsX.length; i++) {
                    if (!this.keepRunning && this.playing) {
                        return -1;
                    }
                    int nextX = pointsX[i];
                    int nextY = pointsY[i];
                    path.reset();
                    path.moveTo(fromX, fromY);
                    path.cubicTo((toX - beforeX) / 8.0f + fromX, (toY - beforeY) / 8.0f + fromY, toX - (nextX - fromX) / 8.0f, toY - (nextY - fromY) / 8.0f, toX, toY);
                    // The curve built on the last pass is not drawn here; after the loop a
                    // straight tail to the final point is added to it and it is drawn once.
                    if (i != pointsX.length - 1) {
                        if (mode == 5) {
                            this.mapCanvas.drawPath(path, this.strokePaint);
                        } else {
                            this.baseCanvas.drawPath(path, this.strokePaint);
                        }
                    }
                    if (animate && this.speedLevel <= 3) {
                        Message msg9 = new Message();
                        msg9.what = 5;
                        this.messageHandler.sendMessage(msg9);
                        int delay7 = 0;
                        if (this.speedLevel == 1) {
                            delay7 = 20;
                        } else if (this.speedLevel == 2) {
                            delay7 = 10;
                        } else if (this.speedLevel == 3) {
                            delay7 = 5;
                        }
                        if (delay7 > 0) {
                            App.getInstance().sleepMillis(delay7);
                        }
                    }
                    beforeX = fromX;
                    beforeY = fromY;
                    fromX = toX;
                    fromY = toY;
                    toX = nextX;
                    toY = nextY;
                }
                // At this point the path holds the last curve plus a straight tail to the final
                // point. When all three rolling points are the same, as with a one-point list, a
                // single point is drawn instead.
                path.lineTo(toX, toY);
                Canvas target = mode == 5 ? this.mapCanvas : this.baseCanvas;
                if (toX == fromX && toX == beforeX && toY == fromY && toY == beforeY) {
                    target.drawPoint(toX, toY, this.strokePaint);
                } else {
                    target.drawPath(path, this.strokePaint);
                }
                return mode;
            } else if (mode == 0 || mode == 6) {
                // Defaults for this branch; the width, colour and alpha of each segment are set
                // again below before drawing.
                this.strokePaint.setStrokeWidth(brushSize);
                this.strokePaint.setColor(brushColor);
                this.strokePaint.setAlpha((opacity * 255) / 100);
                this.blendMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                this.strokePaint.setXfermode(this.blendMode);
                this.guidePaint.setStyle(Paint.Style.FILL);
                this.guidePaint.setStrokeWidth(0.0f);
                this.guidePaint.setAlpha(255);
                this.guidePaint.setColor(Color.RED);
                Canvas target = mode == 0 ? this.mapCanvas : this.baseCanvas;
                // 之前记录的三个点及其笔宽、透明度、颜色
                int x0 = this.prevX;
                int y0 = this.prevY;
                int x1 = this.startX;
                int y1 = this.startY;
                int x2 = this.endX;
                int y2 = this.endY;
                float width1 = this.strokeWidth;
                float width0 = this.prevStrokeWidth;
                int alpha1 = this.alpha;
                int alpha0 = this.prevAlpha;
                int red1 = this.prevRed;
                int red0 = this.red;
                int blue1 = this.blue;
                int blue0 = this.prevBlue;
                int green1 = this.green;
                int green0 = this.prevGreen;
                // The new colour is split into channels; its alpha byte is ignored because opacity
                // supplies the alpha.
                int newBlue = brushColor & 0xff;
                int newGreen = (brushColor & 0xff00) >> 8;
                int newRed = (brushColor & 0xff0000) >> 16;
                // Points outside the canvas are ignored without touching the history, so the
                // stroke carries on from the last point inside it.
                if (curX < 0 || curX >= canvasWidth || curY < 0 || curY >= canvasHeight) {
                    return mode;
                }
                // A -1 anywhere means a new stroke, so all three points and both sets of settings
                // are taken from the current point.
                if (x2 < 0 || y2 < 0 || x1 < 0 || y1 < 0 || x0 < 0 || y0 < 0) {
                    // 新笔画：所有记录点都取当前点
                    alpha1 = opacity;
                    alpha0 = alpha1;
                    y1 = curY;
                    y2 = y1;
                    y0 = y2;
                    red0 = newRed;
                    red1 = red0;
                    width1 = brushSize;
                    width0 = brushSize;
                    x1 = curX;
                    x0 = x1;
                    x2 = x0;
                    blue0 = newBlue;
                    blue1 = blue0;
                    green0 = newGreen;
                    green1 = green0;
                }
                float fromX = x1;
                float fromY = y1;
                float toX = x2;
                float toY = y2;
                // Tangent factor from the recorded r: r = 10 gives 0.2, and r = 0 gives straight
                // segments because the control points sit on the end points.
                float tension = r / 50.0f;
                // 恢复上一段绘制前保存的区域
                if (this.snapshotBitmap != null && this.cropLeft >= 0 && this.cropTop >= 0) {
                    Rect src = new Rect(0, 0, this.snapshotBitmap.getWidth(), this.snapshotBitmap.getHeight());
                    int left = this.cropLeft;
                    int top = this.cropTop;
                    if (left >= 0 && top >= 0) {
                        Rect dst = new Rect(left, top, this.snapshotBitmap.getWidth() + left, this.snapshotBitmap.getHeight() + top);
                        Paint restorePaint = new Paint();
                        restorePaint.setAlpha(255);
                        this.blendMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                        restorePaint.setXfermode(this.blendMode);
                        target.drawBitmap(this.snapshotBitmap, src, dst, restorePaint);
                    }
                }
                // When the middle and newest points are the same, a zero-length line is drawn with
                // the stored width, colour and opacity.
                if (x1 == x2 && y1 == y2) {
                    this.strokePaint.setStrokeWidth(width1);
                    this.strokePaint.setColor((red0 << 16) + (green0 << 8) + blue0 - 16777216);
                    this.strokePaint.setAlpha(alpha1 * 255 / 100);
                    target.drawLine(fromX, fromY, toX, toY, this.strokePaint);
                } else {
                    path.reset();
                    path.moveTo(fromX, fromY);
                    // Final shape of the middle segment: its end tangent now uses the real next
                    // point (curX, curY) instead of the guess made on the previous call.
                    path.cubicTo((x2 - x0) * tension + fromX, fromY + (y2 - y0) * tension, toX - (curX - x1) * tension, toY - (curY - y1) * tension, toX, toY);
                    float widthDelta = width1 - width0;
                    // If width (within 0.02), opacity and colour are unchanged, one drawPath is
                    // enough. Otherwise the segment is cut into short lines whose settings are
                    // interpolated.
                    if (Math.abs(widthDelta) < 0.02f && alpha1 == alpha0 && red1 == red0 && green1 == green0 && blue1 == blue0) {
                        this.strokePaint.setStrokeWidth(width1);
                        this.strokePaint.setColor((red0 << 16) + (green0 << 8) + blue0 - 16777216);
                        this.strokePaint.setAlpha(alpha1 * 255 / 100);
                        target.drawPath(path, this.strokePaint);
                    } else {
                        // 分段绘制，使笔宽、颜色和透明度渐变
                        PathMeasure measure = new PathMeasure(path, false);
                        float length = measure.getLength();
                        int lengthInt = (int) length;
                        // A 60 px segment gets 60/5 = 12 pieces, inside the 5–25 range. A colour
                        // change needs finer steps: 60/2 = 30, inside the 10–100 range.
                        int steps = lengthInt / 5;
                        if (steps < 5) {
                            steps = 5;
                        } else if (steps > 25) {
                            steps = 25;
                        }
                        if (red1 != red0 || green1 != green0 || blue1 != blue0) {
                            steps = lengthInt / 2;
                            if (steps < 10) {
                                steps = 10;
                            } else if (steps > 100) {
                                steps = 100;
                            }
                        }
                        float[] tan = new float[2];
                        float[] from = new float[2];
                        float[] to = new float[2];
                        // k runs up to steps inclusive. The last piece asks for a distance past
                        // the end, which PathMeasure pins to the length, so that piece collapses
                        // onto the end point.
                        for (int k = 0; k <= steps; k++) {
                            measure.getPosTan(length * k / steps, from, tan);
                            measure.getPosTan((k + 1) * length / steps, to, tan);
                            this.strokePaint.setStrokeWidth(width0 + k * widthDelta / steps);
                            // Shift binds looser than +, so each channel is interpolated first and
                            // then shifted. Subtracting 16777216 (0x1000000) sets the alpha byte
                            // to 0xFF in 32-bit arithmetic, and setAlpha then replaces it.
                            int color = ((red1 - red0) * k / steps + red0 << 16)
                                    + ((green1 - green0) * k / steps + green0 << 8)
                                    + (blue0 + (blue1 - blue0) * k / steps) - 16777216;
                            this.strokePaint.setColor(color);
                            this.strokePaint.setAlpha((alpha0 + (alpha1 - alpha0) * k / steps) * 255 / 100);
                            target.drawLine(from[0], from[1], to[0], to[1], this.strokePaint);
                        }
                    }
                }
                // A repeated point ends the provisional part: no snapshot is kept, and a
                // zero-length line is drawn with the current settings.
                if (x2 == curX && y2 == curY) {
                    this.snapshotBitmap = null;
                    this.strokePaint.setStrokeWidth(brushSize);
                    this.strokePaint.setColor(brushColor);
                    this.strokePaint.setAlpha((opacity * 255) / 100);
                    target.drawLine(toX, toY, curX, curY, this.strokePaint);
                } else {
                    // Provisional segment from the middle point to the current one. Its start
                    // tangent continues the previous segment, but its end tangent uses only the
                    // chord from x2, because the next point is not known yet.
                    float control1X = toX + (curX - x1) * tension;
                    float control1Y = toY + (curY - y1) * tension;
                    float endPointX = curX;
                    float control2X = endPointX - (curX - x2) * tension;
                    float endPointY = curY;
                    float control2Y = endPointY - (curY - y2) * tension;
                    path.reset();
                    path.moveTo(toX, toY);
                    path.cubicTo(control1X, control1Y, control2X, control2Y, endPointX, endPointY);
                    PathMeasure measure = new PathMeasure(path, false);
                    float length = measure.getLength();
                    int lengthInt = (int) length;
                    int steps = lengthInt / 5;
                    if (steps < 5) {
                        steps = 5;
                    } else if (steps > 25) {
                        steps = 25;
                    }
                    if (red1 != newRed || green1 != newGreen || blue1 != newBlue) {
                        steps = lengthInt / 2;
                        if (steps < 10) {
                            steps = 10;
                        } else if (steps > 100) {
                            steps = 100;
                        }
                    }
                    float[] pos = new float[2];
                    float[] tan = new float[2];
                    // The path is sampled at the same step positions to find its bounding box.
                    float minY = 10000.0f;
                    float maxX = 0.0f;
                    float minX = 10000.0f;
                    float maxY = 0.0f;
                    for (int k = 0; k <= steps; k++) {
                        measure.getPosTan(k * length / steps, pos, tan);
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
                    // 保存这段曲线所覆盖的区域，下一段绘制前用于恢复
                    float spanX = maxX - minX;
                    float spanY = maxY - minY;
                    // The padding is the larger of the rounded-up brush width and a third of the
                    // span. With minX 100, maxX 130 and brush 4 the span is 30 and the padding 10,
                    // so the crop runs from 90 to 140 before it is clamped to the bitmap.
                    int left = (int) (minX - Math.max(Math.ceil(brushSize), Math.abs(spanX) / 3.0f));
                    int top = (int) (minY - Math.max(Math.ceil(brushSize), Math.abs(spanY) / 3.0f));
                    int right = (int) (maxX + Math.max(Math.ceil(brushSize), Math.abs(spanX) / 3.0f));
                    int bottom = (int) (maxY + Math.max(Math.ceil(brushSize), Math.abs(spanY) / 3.0f));
                    if (left < 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }
                    if (right >= this.mapBitmap.getWidth()) {
                        right = this.mapBitmap.getWidth() - 1;
                    }
                    if (bottom >= this.mapBitmap.getHeight()) {
                        bottom = this.mapBitmap.getHeight() - 1;
                    }
                    // Width and height are kept at 1 or more, because createBitmap rejects sizes
                    // of zero.
                    int cropWidth = right - left;
                    int cropHeight = bottom - top;
                    if (cropWidth < 1) {
                        cropWidth = 1;
                    }
                    if (cropHeight < 1) {
                        cropHeight = 1;
                    }
                    this.cropLeft = left;
                    this.cropTop = top;
                    // The snapshot is taken before the provisional curve is drawn, so the next
                    // call restores exactly the pixels it covers. Mode 0 cuts it from the sketch
                    // layer and mode 6 from the colour layer.
                    this.snapshotBitmap = Bitmap.createBitmap(mode == 0 ? this.mapBitmap : this.baseBitmap, left, top, cropWidth, cropHeight).copy(Bitmap.Config.ARGB_8888, true);
                    // The provisional segment shades from the middle point's settings to the
                    // current ones, with the same single-path shortcut when nothing changes.
                    float deltaWidth = brushSize - width1;
                    if (Math.abs(deltaWidth) < 0.02f && opacity == alpha1 && newRed == red1 && newGreen == green1 && newBlue == blue1) {
                        this.strokePaint.setStrokeWidth(brushSize);
                        this.strokePaint.setColor(brushColor);
                        this.strokePaint.setAlpha((opacity * 255) / 100);
                        target.drawPath(path, this.strokePaint);
                    } else {
                        // Here k stops below steps, unlike the loop for the middle segment.
                        for (int k = 0; k < steps; k++) {
                            float[] from = new float[2];
                            float[] to = new float[2];
                            measure.getPosTan(length * k / steps, from, tan);
                            measure.getPosTan((k + 1) * length / steps, to, tan);
                            this.strokePaint.setStrokeWidth(width1 + k * deltaWidth / steps);
                            int color = ((newRed - red1) * k / steps + red1 << 16)
                                    + ((newGreen - green1) * k / steps + green1 << 8)
                                    + ((newBlue - blue1) * k / steps + blue1) - 16777216;
                            this.strokePaint.setColor(color);
                            this.strokePaint.setAlpha((alpha1 + (opacity - alpha1) * k / steps) * 255 / 100);
                            target.drawLine(from[0], from[1], to[0], to[1], this.strokePaint);
                        }
                    }
                }
                // The overlay is redrawn with circles at the three points. Each radius is six
                // times that point's width, capped at maxRadius: width 2 gives 12 unless maxRadius
                // is smaller.
                this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.tempCanvas.drawCircle(fromX, fromY, Math.min(6.0f * width0, this.maxRadius), this.guidePaint);
                this.tempCanvas.drawCircle(toX, toY, Math.min(width1 * 6.0f, this.maxRadius), this.guidePaint);
                this.tempCanvas.drawCircle(curX, curY, Math.min(6.0f * brushSize, this.maxRadius), this.guidePaint);
                // The history moves on one step: the middle point becomes the oldest and the
                // current point the newest. The crossed red fields are written in the same order
                // they were read.
                this.prevX = x1;
                this.prevY = y1;
                this.startX = x2;
                this.startY = y2;
                this.endX = curX;
                this.endY = curY;
                this.strokeWidth = brushSize;
                this.prevStrokeWidth = width1;
                this.alpha = opacity;
                this.prevAlpha = alpha1;
                this.prevRed = newRed;
                this.red = red1;
                this.green = newGreen;
                this.prevGreen = green1;
                this.blue = newBlue;
                this.prevBlue = blue1;
                return mode;
            } else {
                return mode;
            }
            // Reached by modes 2, 3, 4 and 11–15: after a layer-wide change the freehand history
            // is dropped, so no later point is joined across it.
            resetStrokeState();
            return mode;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Blurs a circular patch around (x, y) on the sketch layer (toolType 1) or the colour layer
     * (toolType 6) and returns whether anything was drawn; other tool types return true without
     * drawing. Strength is clamped to 2–20. The radius is 1.5 times size, at least 1, and is then
     * shrunk so the square fits the bitmap: at x = 3 a radius of 6 becomes 3. Drawing in SRC_ATOP
     * keeps transparent pixels transparent.
     */
    public boolean blurRegion(int x, int y, int toolType, float size, float strength) {
        if (strength < 2.0f) {
            strength = 2.0f;
        } else if (strength > 20.0f) {
            strength = 20.0f;
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        int radius = (int) Math.max(1.0f, size * 3.0f / 2.0f);
        if (x - radius < 0) {
            radius = x;
        }
        if (y - radius < 0) {
            radius = y;
        }
        if (x + radius >= this.mapBitmap.getWidth()) {
            radius = (this.mapBitmap.getWidth() - x) - 1;
        }
        if (y + radius >= this.mapBitmap.getHeight()) {
            radius = (this.mapBitmap.getHeight() - y) - 1;
        }
        // A point on the very edge leaves a radius of 0, and nothing is drawn.
        if (radius < 1) {
            return false;
        }
        if (toolType == 1) {
            Bitmap blurTemp = Bitmap.createBitmap(this.mapBitmap, x - radius, y - radius, (radius * 2) + 1, (radius * 2) + 1).copy(Bitmap.Config.ARGB_8888, true);
            // If RenderScript throws, this patch falls back to App.blurBitmap, and RenderScript is
            // switched off for every later call.
            if (RenderScriptBlur.renderScript != null) {
                try {
                    blurTemp = RenderScriptBlur.blur(blurTemp, strength);
                } catch (Throwable th) {
                    blurTemp = App.getInstance().blurBitmap(blurTemp, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else {
                blurTemp = App.getInstance().blurBitmap(blurTemp, 3, false);
            }
            // The blurred square is masked to a circle before it is drawn back, so the blur does
            // not show as a box.
            Bitmap blurTemp2 = App.getInstance().toCircleBitmap(blurTemp, radius);
            Rect src = new Rect(0, 0, blurTemp2.getWidth(), blurTemp2.getHeight());
            Rect dst = new Rect(x - radius, y - radius, x + radius, y + radius);
            this.mapCanvas.drawBitmap(blurTemp2, src, dst, paint);
            return true;
        } else if (toolType != 6) {
            return true;
        } else {
            Bitmap blurTemp3 = Bitmap.createBitmap(this.baseBitmap, x - radius, y - radius, (radius * 2) + 1, (radius * 2) + 1).copy(Bitmap.Config.ARGB_8888, true);
            if (RenderScriptBlur.renderScript != null) {
                try {
                    blurTemp3 = RenderScriptBlur.blur(blurTemp3, strength);
                } catch (Throwable th2) {
                    blurTemp3 = App.getInstance().blurBitmap(blurTemp3, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else {
                blurTemp3 = App.getInstance().blurBitmap(blurTemp3, 3, false);
            }
            Bitmap blurTemp4 = App.getInstance().toCircleBitmap(blurTemp3, radius);
            Rect src2 = new Rect(0, 0, blurTemp4.getWidth(), blurTemp4.getHeight());
            Rect dst2 = new Rect(x - radius, y - radius, x + radius, y + radius);
            this.baseCanvas.drawBitmap(blurTemp4, src2, dst2, paint);
            return true;
        }
    }

    /**
     * Back button handler; onKeyDown also calls it.
     */
    public void back(View v) {
        exitPlayback();
    }

    /**
     * Play/pause toggle. Pausing clears playing and keepRunning, so the thread finishes its
     * current action and stops. Pressing play after the last action restarts from empty layers
     * through initBitmaps.
     */
    public void bofang(View v) {
        if (this.playing) {
            this.playing = false;
            this.playButton.setImageResource(R.drawable.bf_xml);
            this.playText.setText("播放");
            this.keepRunning = false;
            return;
        } else if (this.playThreadRunning) {
            return;
        } else {
            this.playing = true;
            this.playButton.setImageResource(R.drawable.zanting_xml);
            this.playText.setText("暂停");
            if (this.replayIndex >= strokeList.size()) {
                initBitmaps();
            }
            this.keepRunning = true;
            new PlaybackThread().start();
        }
    }

    /**
     * Walks strokeList from replayIndex to the end, replays each action with animation, posts its
     * result, and then waits according to speedLevel.
     */
    class PlaybackThread extends Thread { // 自动回放后台线程
        PlaybackThread() {
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            playThreadRunning = true;
            // keepRunning is checked before each action; a stop returns here without posting -2.
            for (int index = replayIndex; index < strokeList.size(); index++) {
                if (!keepRunning) {
                    playThreadRunning = false;
                    return;
                }
                // Modes outside 0–19 are skipped but still counted in replayIndex.
                if (strokeList.get(index).mode >= 0 && strokeList.get(index).mode <= 19) {
                    long now = System.currentTimeMillis();
                    // The BrushSettings fields map to the parameters in order: width and height
                    // are the point, style the opacity, scale the brush size, count the colour,
                    // level the tangent value, and points and offsets the x and y arrays.
                    int step = replayStroke(strokeList.get(index).mode, strokeList.get(index).width, strokeList.get(index).height, strokeList.get(index).style, strokeList.get(index).scale, strokeList.get(index).count, strokeList.get(index).level, strokeList.get(index).points, strokeList.get(index).offsets, true);
                    replayIndex++;
                    // No result is posted once stopping, so the handler gets nothing for an
                    // interrupted action.
                    if (keepRunning) {
                        Message msg = new Message();
                        msg.what = step;
                        messageHandler.sendMessage(msg);
                    }
                    // The pause is the time left of a per-level budget of 1000, 500, 250, 125, 62,
                    // 31 or 1 ms. An action that took 40 ms at level 3 is followed by a 210 ms
                    // sleep, and one that overran gets no sleep.
                    int delay = (int) (System.currentTimeMillis() - now);
                    int gap = 1000 - delay;
                    if (speedLevel == 2) {
                        gap = 500 - delay;
                    } else if (speedLevel == 3) {
                        gap = 250 - delay;
                    } else if (speedLevel == 4) {
                        gap = 125 - delay;
                    } else if (speedLevel == 5) {
                        gap = 62 - delay;
                    } else if (speedLevel == 6) {
                        gap = 31 - delay;
                    } else if (speedLevel == 7) {
                        gap = 1 - delay;
                    }
                    if (gap > 0) {
                        App.getInstance().sleepMillis(gap);
                    }
                } else {
                    replayIndex++;
                }
            }
            // -2 is posted only after the whole list has been replayed.
            Message msg2 = new Message();
            msg2.what = -2;
            messageHandler.sendMessage(msg2);
            playThreadRunning = false;
        }
    }

    /**
     * Shows the reference picture under the layers and highlights its button; without a cached
     * bitmap it does nothing.
     */
    public void ditu(View v) {
        if (cachedBitmap != null) {
            this.mapImage.setImageBitmap(cachedBitmap);
            this.boardButtonText.setBackgroundResource(R.drawable.buttonbackgroundtrans);
            this.mapButtonText.setBackgroundResource(R.drawable.bg_pink);
            this.boardButtonText.setTextColor(-363882);
            this.mapButtonText.setTextColor(Color.WHITE);
            this.mapImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops playback and leaves the activity. Clearing keepRunning first stops a running
     * PlaybackThread, mid-action when playing is still set. The loop then waits in 10 ms steps
     * while houyi is inside replayStroke.
     */
    public void exitPlayback() {
        this.keepRunning = false;
        while (this.stepBusy) {
            App.getInstance().sleepMillis(10);
        }
        resetPendingFlag();
        finish();
        overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright);
    }

    /**
     * Starts the replay from empty layers: the freehand history is set to -1, the cache folder is
     * recreated empty, four canvas-sized bitmaps are allocated, the three layer views are bound to
     * them, and replayIndex goes back to 0.
     */
    public void initBitmaps() {
        this.prevX = -1;
        this.prevY = -1;
        this.startX = -1;
        this.startY = -1;
        this.endX = -1;
        this.endY = -1;
        this.cropLeft = -1;
        this.cropTop = -1;
        this.strokeWidth = 0.0f;
        this.prevStrokeWidth = 0.0f;
        this.alpha = 0;
        this.prevAlpha = 0;
        this.prevRed = 0;
        this.red = 0;
        this.green = 0;
        this.prevGreen = 0;
        this.blue = 0;
        this.prevBlue = 0;
        File cacheDirFile = new File(this.cacheDir);
        App.getInstance().deleteRecursive(cacheDirFile);
        cacheDirFile.mkdirs();
        // createBitmap throws for a zero width or height, so canvasWidth and canvasHeight must be
        // set before this runs.
        this.mapBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        this.mapCanvas = new Canvas(this.mapBitmap);
        this.mapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.snapshotBitmap = null;
        this.tempBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        this.tempCanvas = new Canvas(this.tempBitmap);
        this.tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.baseBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        this.baseCanvas = new Canvas(this.baseBitmap);
        this.baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.lassoBitmap = Bitmap.createBitmap(this.mapBitmap.getWidth(), this.mapBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.lassoCanvas = new Canvas(this.lassoBitmap);
        // lassoBitmap is not bound to a view here; only its canvas is drawn into.
        this.sketchImage.setImageBitmap(this.mapBitmap);
        this.baseImage.setImageBitmap(this.baseBitmap);
        this.tempImage.setImageBitmap(this.tempBitmap);
        this.replayIndex = 0;
    }

    /**
     * Scales the canvas to fit the view and centres it on the other axis. With a 900×900 canvas,
     * screenWidth 1080 and viewHeight 1500 the width limits: fitScale 1.2, scaledHeight 1080,
     * offsetY (1500−1080)/2 = 210. The matrix goes to all six views and is kept for the snap-back
     * after zooming out.
     */
    public final void fitToScreen() {
        Matrix matrix = new Matrix();
        int drawableWidth = canvasWidth;
        int drawableHeight = canvasHeight;
        int viewWidth = this.screenWidth;
        // This ratio uses integer division, so 1000×750 gives 133 rather than 133.3; the view
        // ratio is computed in double.
        double drawableRatio = (drawableWidth * 100) / drawableHeight;
        double viewRatio = (viewWidth * 100.0) / this.viewHeight;
        if (drawableRatio >= viewRatio) { // 绘图比视图更宽 -> 以宽适应
            this.fitScale = (float) viewWidth / drawableWidth;
            this.fitMode = 1;
            this.scaledHeight = drawableHeight * this.fitScale;
            this.offsetX = 0.0f;
            this.offsetY = (this.viewHeight - this.scaledHeight) / 2.0f;
        } else { // 绘图比视图更高 -> 以高适应
            this.fitScale = (float) this.viewHeight / drawableHeight;
            this.fitMode = 2;
            this.scaledWidth = drawableWidth * this.fitScale;
            this.offsetX = (viewWidth - this.scaledWidth) / 2.0f;
            this.offsetY = 0.0f;
        }
        // Scale first, then translate, so the offsets are in screen pixels.
        matrix.postScale(this.fitScale, this.fitScale);
        matrix.postTranslate(this.offsetX, this.offsetY);
        this.mapImage.setImageMatrix(matrix);
        this.sketchImage.setImageMatrix(matrix);
        this.tempImage.setImageMatrix(matrix);
        this.baseImage.setImageMatrix(matrix);
        this.sketchLassoImage.setImageMatrix(matrix);
        this.baseLassoImage.setImageMatrix(matrix);
        // Saved so that TouchListener can return to the fitted view when zoomScale drops below 1.
        this.baseMatrix.set(matrix);
        this.lastScale = this.fitScale;
        this.savedOffsetX = this.offsetX;
        this.savedOffsetY = this.offsetY;
        this.zoomScale = 1.0f;
    }

    /**
     * Clears the freehand history to -1, so the next mode 0/6 point starts a new stroke, and
     * forgets the snapshot position. Unlike initBitmaps it keeps the layers and replayIndex.
     */
    public void resetStrokeState() {
        this.prevX = -1;
        this.prevY = -1;
        this.startX = -1;
        this.startY = -1;
        this.endX = -1;
        this.endY = -1;
        this.strokeWidth = 0.0f;
        this.prevStrokeWidth = 0.0f;
        this.alpha = 0;
        this.prevAlpha = 0;
        this.cropLeft = -1;
        this.cropTop = -1;
        this.prevRed = 0;
        this.red = 0;
        this.green = 0;
        this.prevGreen = 0;
        this.blue = 0;
        this.prevBlue = 0;
    }

    /**
     * Replays exactly one action, but only once the paused playback thread has ended, so it never
     * draws with it. It runs without animation and updates the views and title itself. After the
     * last action it posts -2, the same as the end of auto playback.
     */
    public void houyi(View v) {
        if (this.playing || this.playThreadRunning) {
            App.getInstance().showToast(this, "请先暂停才能后移~~");
        } else if (this.replayIndex < strokeList.size()) {
            this.stepBusy = true;
            int step = replayStroke(strokeList.get(this.replayIndex).mode, strokeList.get(this.replayIndex).width, strokeList.get(this.replayIndex).height, strokeList.get(this.replayIndex).style, strokeList.get(this.replayIndex).scale, strokeList.get(this.replayIndex).count, strokeList.get(this.replayIndex).level, strokeList.get(this.replayIndex).points, strokeList.get(this.replayIndex).offsets, false);
            this.replayIndex++;
            this.stepBusy = false;
            // A return of 1 comes from the eraser and also from any point-based action with empty
            // point arrays, so both show the eraser toast. Modes 0, 5, 6, 7, 8, 18 and 19 show no
            // toast.
            if (step == 2) {
                App.getInstance().showShortToast(this, "结束线条", 1000);
            } else if (step == 1) {
                App.getInstance().showShortToast(this, "使用橡皮", 1000);
            } else if (step == 3) {
                App.getInstance().showShortToast(this, "线稿层变浓", 1000);
            } else if (step == 4) {
                App.getInstance().showShortToast(this, "线稿层变淡", 1000);
            } else if (step == 9 || step == 10) {
                App.getInstance().showShortToast(this, "模糊工具", 1000);
            } else if (step == 11) {
                App.getInstance().showShortToast(this, "上色层变浓", 1000);
            } else if (step == 12) {
                App.getInstance().showShortToast(this, "上色层变淡", 1000);
            } else if (step == 13) {
                App.getInstance().showShortToast(this, "对调图层", 1000);
            } else if (step == 14) {
                App.getInstance().showShortToast(this, "复制线稿层到上色层", 1000);
            } else if (step == 15) {
                App.getInstance().showShortToast(this, "复制上色层到线稿层", 1000);
            } else if (step == 16 || step == 17) {
                App.getInstance().showShortToast(this, "模糊工具", 1000);
            } else if (step == -1) {
                App.getInstance().showToast(this, "播放出错，自动退出");
                finish();
                overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright);
            }
            this.sketchImage.setImageBitmap(this.mapBitmap);
            this.sketchImage.setVisibility(View.VISIBLE);
            this.baseImage.setImageBitmap(this.baseBitmap);
            this.baseImage.setVisibility(View.VISIBLE);
            this.tempImage.setImageBitmap(this.tempBitmap);
            this.tempImage.setVisibility(View.VISIBLE);
            this.sketchLassoImage.setVisibility(View.GONE);
            this.baseLassoImage.setVisibility(View.GONE);
            // After the third of ten actions the title reads 作品回放:第3笔(共10笔).
            this.titleText.setText("作品回放:第" + this.replayIndex + "笔(共" + strokeList.size() + "笔)");
            if (this.replayIndex == strokeList.size()) {
                Message msg = new Message();
                msg.what = -2;
                this.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Binds the views and gives all six layer ImageViews the size screenWidth × viewHeight.
     * viewHeight subtracts 125 dp, plus 40 dp when the background buttons are shown: on a 2000 px
     * screen at 3 px per dp that is 2000 − 120 − 375 = 1505. Needs screenWidth and screenHeight to
     * be set, and must run before fitToScreen.
     */
    public void initViews() {
        this.playButton = findViewById(R.id.bofang);
        this.speedButton = findViewById(R.id.kuaijin);
        this.undoButton = findViewById(R.id.houyi);
        this.playText = findViewById(R.id.tv_bf);
        this.houyiLabel = findViewById(R.id.tv_houyi);
        this.speedText = findViewById(R.id.tv_kuaijin);
        this.mapButtonText = findViewById(R.id.ditu);
        this.boardButtonText = findViewById(R.id.zuotuban);
        int bannerHeight = App.getInstance().dpToPx(this, 40.0f);
        if (cachedBitmap == null || sourceLocked) {
            FrameLayout huatu22Layout = findViewById(R.id.huatu22);
            FrameLayout huatu23Layout = findViewById(R.id.huatu23);
            this.boardButtonText.setVisibility(View.GONE);
            this.mapButtonText.setVisibility(View.GONE);
            bannerHeight = 0;
        }
        this.titleText = findViewById(R.id.title);
        this.titleText.setText("回放(共" + strokeList.size() + "笔)");
        this.viewHeight = (this.screenHeight - bannerHeight) - App.getInstance().dpToPx(this, 125.0f);
        this.mapImage = findViewById(R.id.imageview);
        this.sketchImage = findViewById(R.id.imageview2);
        this.sketchLassoImage = findViewById(R.id.imageview2lasso);
        this.tempImage = findViewById(R.id.imageview3);
        this.baseImage = findViewById(R.id.imageview6);
        this.baseLassoImage = findViewById(R.id.imageview6lasso);
        // One LayoutParams object is shared by all six views, so they always have the same size.
        ViewGroup.LayoutParams params = this.mapImage.getLayoutParams();
        params.width = this.screenWidth;
        params.height = this.viewHeight;
        this.mapImage.setLayoutParams(params);
        this.mapImage.setMaxWidth(params.width);
        this.mapImage.setMaxHeight(params.height);
        this.sketchImage.setLayoutParams(params);
        this.sketchImage.setMaxWidth(params.width);
        this.sketchImage.setMaxHeight(params.height);
        this.sketchLassoImage.setLayoutParams(params);
        this.sketchLassoImage.setMaxWidth(params.width);
        this.sketchLassoImage.setMaxHeight(params.height);
        this.tempImage.setLayoutParams(params);
        this.tempImage.setMaxWidth(params.width);
        this.tempImage.setMaxHeight(params.height);
        this.baseImage.setLayoutParams(params);
        this.baseImage.setMaxWidth(params.width);
        this.baseImage.setMaxHeight(params.height);
        this.baseLassoImage.setLayoutParams(params);
        this.baseLassoImage.setMaxWidth(params.width);
        this.baseLassoImage.setMaxHeight(params.height);
        this.sketchLassoImage.setVisibility(View.GONE);
        this.baseLassoImage.setVisibility(View.GONE);
    }

    /**
     * Clears clearedFlag; exitPlayback calls it just before finishing.
     */
    public void resetPendingFlag() {
        if (this.clearedFlag) {
            this.clearedFlag = false;
        }
    }

    /**
     * Steps speedLevel through 1 to 7 and back to 1, updating the icon and label. Levels 1–3 also
     * animate inside each action, and level 7 leaves almost no pause between actions.
     */
    public void kuaijin(View v) {
        this.speedLevel++;
        if (this.speedLevel > 7) {
            this.speedLevel = 1;
        }
        if (this.speedLevel == 1) {
            this.speedButton.setImageResource(R.drawable.kuaijin1_xml);
            this.speedText.setText("快进");
        } else if (this.speedLevel == 2) {
            this.speedButton.setImageResource(R.drawable.kuaijin2_xml);
            this.speedText.setText("快进×2");
        } else if (this.speedLevel == 3) {
            this.speedButton.setImageResource(R.drawable.kuaijin4_xml);
            this.speedText.setText("快进×4");
        } else if (this.speedLevel == 4) {
            this.speedButton.setImageResource(R.drawable.kuaijin8_xml);
            this.speedText.setText("快进×8");
        } else if (this.speedLevel == 5) {
            this.speedButton.setImageResource(R.drawable.kuaijin16_xml);
            this.speedText.setText("快进×16");
        } else if (this.speedLevel == 6) {
            this.speedButton.setImageResource(R.drawable.kuaijin32_xml);
            this.speedText.setText("快进×32");
        } else if (this.speedLevel == 7) {
            this.speedButton.setImageResource(R.drawable.kuaijinwuxian_xml);
            this.speedText.setText("最快速");
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sets up the activity in order: screen size, paints, canvas size, views, optional
     * downscaling, speed display, layers, background, fit, touch handling and blur engine, then
     * starts the helper threads. initBitmaps needs the final canvas size, and fitToScreen needs
     * both the views and the canvas size, so this order has to be kept.
     */
    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_gougaoplayback);
        if (App.getInstance().screenHeight == 1917) {
            App.getInstance().updateScreenSize(this);
        }
        this.screenWidth = App.getInstance().screenWidth;
        this.screenHeight = App.getInstance().screenHeight;
        App.restartIfMainInactive();
        App.getInstance().addActivity(this);
        alive = true;
        this.snapshotBitmap = null;
        this.mapBitmap = null;
        this.tempBitmap = null;
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.blendMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint = new Paint();
        this.guidePaint.setAntiAlias(true);
        this.guidePaint.setDither(true);
        this.guidePaint.setColor(Color.RED);
        this.guidePaint.setStrokeCap(Paint.Cap.ROUND);
        this.guidePaint.setStrokeJoin(Paint.Join.ROUND);
        this.guidePaint.setXfermode(this.blendMode);
        this.guidePaint.setAlpha(255);
        this.guidePaint.setStrokeWidth(0.0f);
        this.guidePaint.setStyle(Paint.Style.FILL);
        // Without a cached picture, canvasWidth and canvasHeight keep the values already held in
        // the static fields.
        if (cachedBitmap != null) {
            canvasWidth = cachedBitmap.getWidth();
            canvasHeight = cachedBitmap.getHeight();
        }
        // Computed from the size before downscaling: a 2000×1500 canvas gives 20.
        this.maxRadius = Math.max(canvasWidth / 100.0f, canvasHeight / 100.0f);
        if (this.maxRadius < 1.0f) {
            this.maxRadius = 1.0f;
        }

        initViews();
        this.cacheDir = Index.getFilesRoot() + "//gougaobf/";
        this.cacheRelDir = "//gougaobf/";
        // More than 5000 actions on a canvas above 490000 px shrink it to about 490000 px;
        // otherwise any canvas above 810000 px shrinks to about 810000 px. For 1400×1400 (1960000
        // px, few actions) sampleScale is √(1960000/810000) ≈ 1.556, and the canvas becomes about
        // 900×900.
        if ((canvasWidth * canvasHeight > 490000) && (strokeList.size() > 5000)) {
            this.sampleScale = (float) Math.sqrt((canvasHeight * canvasWidth) / 490000.0f);
            canvasWidth = (int) (canvasWidth / this.sampleScale);
            canvasHeight = (int) (canvasHeight / this.sampleScale);
            // The reference picture is rescaled to the new canvas size so that it still lines up
            // with the layers.
            if (cachedBitmap != null) {
                cachedBitmap = App.getInstance().scaleBitmap(cachedBitmap, (double) canvasWidth, (double) canvasHeight);
            }
        } else if ((canvasWidth * canvasHeight) <= 810000) {
            this.sampleScale = 1.0f;
        } else {
            this.sampleScale = (float) Math.sqrt((canvasHeight * canvasWidth) / 810000.0f);
            canvasWidth = (int) (canvasWidth / this.sampleScale);
            canvasHeight = (int) (canvasHeight / this.sampleScale);
            if (cachedBitmap != null) {
                cachedBitmap = App.getInstance().scaleBitmap(cachedBitmap, (double) canvasWidth, (double) canvasHeight);
            }
        }

        // Always starts at the fastest speed, so at creation only the last branch below runs.
        this.speedLevel = 7;
        if (this.speedLevel == 1) {
            this.speedButton.setImageResource(R.drawable.kuaijin1_xml);
            this.speedText.setText("快进");
        } else if (this.speedLevel == 2) {
            this.speedButton.setImageResource(R.drawable.kuaijin2_xml);
            this.speedText.setText("快进×2");
        } else if (this.speedLevel == 3) {
            this.speedButton.setImageResource(R.drawable.kuaijin4_xml);
            this.speedText.setText("快进×4");
        } else if (this.speedLevel == 4) {
            this.speedButton.setImageResource(R.drawable.kuaijin8_xml);
            this.speedText.setText("快进×8");
        } else if (this.speedLevel == 5) {
            this.speedButton.setImageResource(R.drawable.kuaijin16_xml);
            this.speedText.setText("快进×16");
        } else if (this.speedLevel == 6) {
            this.speedButton.setImageResource(R.drawable.kuaijin32_xml);
            this.speedText.setText("快进×32");
        } else if (this.speedLevel == 7) {
            this.speedButton.setImageResource(R.drawable.kuaijinwuxian_xml);
            this.speedText.setText("最快速");
        }
        initBitmaps();
        Bitmap bgBitmap = cachedBitmap;
        // A white background replaces the picture when there is none or when bgMode is 3 or 4.
        if ((bgBitmap == null) || (bgMode == 3) || (bgMode == 4)) {
            bgBitmap = Bitmap.createBitmap(this.mapBitmap.getWidth(), this.mapBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(bgBitmap).drawColor(Color.WHITE);
        }
        this.mapImage.setImageBitmap(bgBitmap);
        fitToScreen();
        this.sketchImage.setOnTouchListener(new TouchListener()); // 设置触摸监听器
        // With a cached picture this at once replaces the background just set with a white one and
        // selects the board button; the picture is shown only after ditu.
        zuotuban(null);
        MobclickAgent.onEvent(this, "gougaobf");
        // If RenderScript cannot start, a dialog is shown and blurRegion uses App.blurBitmap from
        // then on.
        if (RenderScriptBlur.renderScript == null) {
            try {
                RenderScriptBlur.initRenderScript(this);
            } catch (Throwable th2) {
                App.getInstance().showDialog(this, "模糊功能启动失败！");
                RenderScriptBlur.renderScript = null;
            }
        }
        new DelayThread().start(); // 500ms后通知界面
        // Set before UiRefreshThread starts so that its loop runs; onDestroy clears it.
        this.uiActive = true;
        new UiRefreshThread().start(); // 界面存活期间循环等待
    }

    class DelayThread extends Thread { // 延时500ms后发送消息的后台线程
        DelayThread() {
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            App.getInstance().sleepMillis(500);
            Message msg = new Message();
            // This code reaches messageHandler about half a second after onCreate.
            msg.what = -11;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Recycles each bitmap this activity holds plus the static cachedBitmap, empties the static
     * action list, stops the loops by clearing keepRunning and uiActive, and deletes the cache
     * folder.
     */
    @Override // android.app.Activity
    public void onDestroy() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (this.snapshotBitmap != null && !this.snapshotBitmap.isRecycled()) {
            this.snapshotBitmap.recycle();
            this.snapshotBitmap = null;
        }
        if (this.mapBitmap != null && !this.mapBitmap.isRecycled()) {
            this.mapBitmap.recycle();
            this.mapBitmap = null;
        }
        if (this.tempBitmap != null && !this.tempBitmap.isRecycled()) {
            this.tempBitmap.recycle();
            this.tempBitmap = null;
        }
        if (this.baseBitmap != null && !this.baseBitmap.isRecycled()) {
            this.baseBitmap.recycle();
            this.baseBitmap = null;
        }
        if (this.lassoBitmap != null && !this.lassoBitmap.isRecycled()) {
            this.lassoBitmap.recycle();
            this.lassoBitmap = null;
        }
        // A new empty list replaces the old one rather than clearing it.
        strokeList = new ArrayList<>();
        App.getInstance().removeActivity(this);
        alive = false;
        this.keepRunning = false;
        this.uiActive = false;
        File cacheDirFile = new File(this.cacheDir);
        App.getInstance().deleteRecursive(cacheDirFile);
        super.onDestroy();
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a Back key press (code 4, action 0 = down) is taken over; everything else goes to
        // the default handling.
        if (keyCode != 4 || event.getAction() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        back(null);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // pendingCount goes up on each resume and down on each pause, never below zero.
        if (App.pendingCount > 0) {
            App.pendingCount--;
        }
    }

    @Override
    public void onResume() {
        App.restartIfMainInactive();
        super.onResume();
        App.getInstance().setScreenBrightness(this);
        if (this.helper != null) {
            this.helper.resume();
        }
        MobclickAgent.onResume(this);
        App.pendingCount++;
    }

    /**
     * Puts a white background under the layers and highlights the board button; without a cached
     * picture it does nothing.
     */
    public void zuotuban(View v) {
        if (cachedBitmap != null) {
            this.boardButtonText.setBackgroundResource(R.drawable.bg_pink);
            this.mapButtonText.setBackgroundResource(R.drawable.buttonbackgroundtrans);
            this.boardButtonText.setTextColor(Color.WHITE);
            this.mapButtonText.setTextColor(-363882);
            Bitmap whiteBitmap = Bitmap.createBitmap(this.mapBitmap.getWidth(), this.mapBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(whiteBitmap).drawColor(Color.WHITE);
            this.mapImage.setImageBitmap(whiteBitmap);
        }
    }

    class UiRefreshThread extends Thread { // 界面存活期间每50ms循环一次
        UiRefreshThread() {
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            // Sleeps in 50 ms steps until onDestroy clears uiActive.
            while (uiActive) {
                long now = System.currentTimeMillis();
                App.getInstance().sleepMillis(50);
            }
        }
    }

    /**
     * Pans and pinch-zooms the stacked layers. Only sketchImage receives touches, but every event
     * writes the same matrix to all six views. During a gesture the new offsets and scale are held
     * in startOffsetX/Y and startScale, and are copied into the activity fields on finger up or on
     * a second finger down.
     */
    private final class TouchListener implements View.OnTouchListener { // 触摸监听器（处理缩放、平移等）
        // 触摸模式：0 = 无操作，1 = 拖动，2 = 缩放
        int touchMode = 0;

        // 初始触摸起始点
        PointF startPoint = new PointF();

        // 当前变换矩阵
        Matrix matrix = new Matrix();

        // 保存的之前矩阵
        Matrix savedMatrix = new Matrix();

        // 手势过程中的偏移量 & 缩放
        float startOffsetX = offsetX;
        /**
         * Initialised from the activity fields when onCreate creates the listener, after
         * fitToScreen.
         */
        float startOffsetY = offsetY;
        float startScale = ValrivelPlayBack.this.zoomScale;

        // 缩放时两指中点
        PointF midPoint;

        // 两点触的初始距离
        float prevDistance;

        // 触摸时间
        long upTime;
        long downTime;

        /**
         * Distance between the first two pointers; it needs an event with two of them, as in the
         * pinch cases.
         */
        private float getSpacing(MotionEvent event) {
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        private PointF getMidPoint(MotionEvent event) {
            float midX = (event.getX(1) + event.getX(0)) / 2.0f;
            float midY = (event.getY(1) + event.getY(0)) / 2.0f;
            return new PointF(midX, midY);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = (ImageView) v;
            // Masking with 255 drops the pointer index bits, leaving codes 0 down, 1 up, 2 move, 5
            // second pointer down and 6 pointer up.
            switch (event.getAction() & 255) {
                case 0: // FingerDown
                    touchMode = 1;
                    // A drag starts from whatever matrix the view shows now.
                    savedMatrix.set(view.getImageMatrix());
                    startPoint.set(event.getX(), event.getY());
                    matrix.set(savedMatrix);
                    startOffsetX = offsetX;
                    startOffsetY = offsetY;
                    startScale = zoomScale;
                    downTime = System.currentTimeMillis();
                    break;
                case 1: // FingerUp
                    upTime = System.currentTimeMillis();
                    // The tentative offsets and scale from the gesture become the activity's
                    // current ones.
                    offsetY = startOffsetY;
                    offsetX = startOffsetX;
                    zoomScale = startScale;
                    if (touchMode == 1) {
                        long quickTapDuration = upTime - downTime;
                    }
                    // Pinching from 200 px apart to 100 px gives factor 0.5; on release zoomScale
                    // is below 1, so the fitted matrix and offsets come back.
                    if (ValrivelPlayBack.this.zoomScale < 1.0f) {
                        matrix.set(ValrivelPlayBack.this.baseMatrix);
                        offsetX = ValrivelPlayBack.this.savedOffsetX;
                        offsetY = ValrivelPlayBack.this.savedOffsetY;
                        zoomScale = 1.0f;
                        startScale = 1.0f;
                    }
                    touchMode = 0;
                    break;
                case 2: // Move
                    if (touchMode == 1) { // 单指拖动
                        // The drag is measured from the down point and applied to savedMatrix, so
                        // moves do not add up: the matrix is always start plus the total movement.
                        float moveX = event.getX() - startPoint.x;
                        float moveY = event.getY() - startPoint.y;
                        matrix.set(savedMatrix);
                        matrix.postTranslate(moveX, moveY);
                        startOffsetX = offsetX + moveX;
                        startOffsetY = offsetY + moveY;
                    } else if (touchMode == 2) { // 两指触摸（缩放）
                        // Spacings of 10 px or less are ignored, and the matrix stays as it was.
                        float spacing = getSpacing(event);
                        if (spacing > 10.0f) {
                            // The factor is relative to the spacing at the second finger down and
                            // is applied to savedMatrix: 150 px now against 100 px at the start
                            // gives 1.5.
                            float scaleFactor = spacing / prevDistance;
                            startScale = ValrivelPlayBack.this.zoomScale * scaleFactor;
                            matrix.set(savedMatrix);
                            matrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                            // Scaling about midpoint m moves the image origin to m − (m −
                            // offset)·factor: with m = 500, offset 100 and factor 2 it goes to
                            // −300.
                            startOffsetX = midPoint.x - ((midPoint.x - ValrivelPlayBack.this.offsetX) * scaleFactor);
                            startOffsetY = midPoint.y - ((midPoint.y - ValrivelPlayBack.this.offsetY) * scaleFactor);
                            // The drift of the two fingers' midpoint then pans the image as well.
                            PointF curMid = getMidPoint(event);
                            float moveX = curMid.x - midPoint.x;
                            float moveY = curMid.y - midPoint.y;
                            matrix.postTranslate(moveX, moveY);
                            startOffsetX += moveX;
                            startOffsetY += moveY;
                        }
                    }
                    break;
                case 5: // FingerDown2
                    // A second finger closer than 10 px to the first cancels the gesture instead
                    // of starting a pinch.
                    prevDistance = getSpacing(event);
                    if (prevDistance > 10.0f) {
                        touchMode = 2;
                        midPoint = getMidPoint(event);
                        // The drag so far is committed, so the pinch starts from where the image
                        // is now.
                        offsetY = startOffsetY;
                        offsetX = startOffsetX;
                        zoomScale = startScale;
                        savedMatrix.set(view.getImageMatrix());
                        break;
                    } else {
                        touchMode = 0;
                        break;
                    }
                // Lifting one of two fingers ends the gesture; the remaining finger does nothing
                // until the next first-finger down.
                case 6:
                    touchMode = 0;
                    break;
                default:
                    break;
            }
            // 应用变换
            mapImage.setImageMatrix(matrix);
            sketchImage.setImageMatrix(matrix);
            tempImage.setImageMatrix(matrix);
            baseImage.setImageMatrix(matrix);
            sketchLassoImage.setImageMatrix(matrix);
            baseLassoImage.setImageMatrix(matrix);
            // Returning true consumes every touch event on sketchImage.
            return true;
        }
    }

}
