package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ixsatec.App;

import model.BrushSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * 勾稿Activity
 */
@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {
    public static Bitmap originalBitmap;
    // 线稿层位图
    public static Bitmap baseBitmap;
    // 上色层位图
    public static Bitmap backupBitmap;
    public static Bitmap previewBitmap;
    public static boolean hasPendingWork;
    public static boolean canSave;
    public static int brushSize = 10;
    public static int historyIndex;
    public static int historyCount;
    // 动作列表
    public static ArrayList<BrushSettings> actionList = new ArrayList<>();
    /**
     * The saved* fields hold the TouchHandler's point, width, alpha and colour history between
     * touches.
     */
    public int savedPrevX;
    public ImageButton paletteButton;
    public ImageButton undoButton;
    public int savedPrevY;
    public ImageButton redoButton;
    public ImageButton eraserButton;
    public int savedLastX;
    public ImageButton penButton;
    public ImageButton brushButton;
    public int savedLastY;
    public ImageButton brushButton2;
    public ImageButton finishButton;
    /**
     * cropLeft and cropTop give the top-left pixel where backupBitmap2 is drawn back.
     */
    public int cropLeft;
    public ImageButton extractButton;
    public int cropTop;
    public float savedLastWidth;
    public float savedPrevWidth;
    public int savedLastAlpha;
    public int savedPrevAlpha;
    public SeekBar seekBar;
    public int savedLastRed;
    public int savedPrevRed;
    public float offsetX;
    public float offsetY;
    public int savedLastBlue;
    public float baseOffsetX;
    public int savedPrevBlue;
    public float baseOffsetY;
    public float density;
    public int savedLastGreen;
    public int savedPrevGreen;
    public int viewWidth;
    public int viewHeight;
    public int viewOffset;
    public int savedPrevPrevX;
    public int savedPrevPrevY;
    // 抬笔时保存的区域，下次抬笔时用于还原
    public Bitmap backupBitmap2 = null;
    // 笔迹提示层位图
    public Bitmap resultBitmap = null;
    public Bitmap clearBitmap = null;
    public Bitmap tempBitmap = null;
    public Bitmap maskBitmap = null;
    public Bitmap extraBitmap = null;
    // 线稿层绘图
    public Canvas mainCanvas = null;
    // 笔迹提示层绘图
    public Canvas overlayCanvas = null;
    // 上色层绘图
    public Canvas overlayCanvas2 = null;
    public Canvas editCanvas = null;
    public Canvas colorLayerCopyCanvas = null;
    /**
     * Scale factor used when ACTION_UP rebuilds the view matrix.
     */
    public float blurAmount = 0.2F;
    /**
     * Current zoom factor; a touch maps to pixel (x - offsetX) / maxAlpha / density.
     */
    public float maxAlpha = 1.0F;
    // 基础大小矩阵
    public Matrix baseMatrix = new Matrix();
    public Paint brushPaint = null;
    public Paint dotPaint = null;
    public int alphaPercent = 100;
    // 1：线稿层，6：上色层
    public int toolMode = 1;
    public int lastToolMode = 1;
    public boolean eraserActive = false;
    public float maxRadius = 10.0F;
    public int brushHardness = 10;
    public float brushRadius = 1.0F;
    public int blurLevel = 0;
    public String workDir = "";
    public int eraseCounter = 0;
    public boolean blurMode = false;
    public boolean allModulesVisible = true;
    public boolean isSelectMode = false;
    public boolean lineLayerVisible = true;
    public boolean colorLayerVisible = true;
    public boolean inUndo = false;
    public boolean isBlurMode = false;
    public int actionCount = 0;
    public ArrayList<BrushSettings> undoList = new ArrayList<>();
    public ArrayList<BrushSettings> redoList = new ArrayList<>();
    public boolean adjustMode = false;
    /**
     * Opaque black (0xFF000000).
     */
    public int brushColor = -16777216;

    /**
     * 刷新线程
     */
    class RefreshThread extends Thread {
        public RefreshThread() {}

        @Override
        public void run() {
            // Posts message 25 every 200 ms while running. Message 16 is posted once after 3000 ms
            // without action; clearing idleFlag stops it repeating until the flag is set again.
            while (running) {
                long time = System.currentTimeMillis();
                if (idleFlag && time - lastActionTime > 3000L) {
                    idleFlag = false;
                    Message message = new Message();
                    message.what = 16;
                    messageHandler.sendMessage(message);
                }
                Message message = new Message();
                message.what = 25;
                messageHandler.sendMessage(message);
                App.getInstance().sleepMillis(200);
            }
        }
    }

    /**
     * Handles drawing, erasing, filling, panning and pinch zoom. Points are in bitmap pixels.
     * prevPrev, prev and last are the three most recent points of the stroke, with width, alpha
     * and colour kept for the last two.
     */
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
        public float startOffsetX;
        public float startOffsetY;
        public float startZoom;
        public int lastX;
        public int lastY;
        public int prevX;
        public int prevY;
        public int prevPrevX;
        public int prevPrevY;
        public Path path;
        public boolean isDrawing;
        public short[] xCoords;
        public short[] yCoords;
        public int pointCount;
        public boolean isMultiTouch;
        public boolean isZooming;
        public boolean isDragging;
        public long strokeTime;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // isZooming is true only while a touch event is being handled; every return path
            // clears it.
            isZooming = true;
            // While inUndo is set, touches are consumed and ignored.
            if (inUndo) {
                isZooming = false;
                return true;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Lifting one of two fingers ends the pinch. The remaining finger neither pans nor
                // draws until the next ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    pointerState = 0;
                    break;

                case MotionEvent.ACTION_DOWN: {
                    strokeTime = System.currentTimeMillis();
                    pointerState = 1;
                    moveMatrix.set(getBackgroundView(Valrivel.this).getImageMatrix());
                    lastMidPoint.set(event.getX(), event.getY());
                    startMatrix.set(moveMatrix);
                    startOffsetX = offsetX;
                    startOffsetY = offsetY;
                    startZoom = maxAlpha;
                    downTime = System.currentTimeMillis();
                    // Alpha percent to 0..255: 100 gives 255, 50 gives 127.
                    brushPaint.setAlpha(alphaPercent * 255 / 100);
                    isMultiTouch = false;
                    // A hidden target layer turns the touch into a pan. isDragging sends
                    // ACTION_MOVE to the panning branch and keeps ACTION_UP from drawing.
                    if (toolMode == 6 && !colorLayerVisible) {
                        App.getInstance().showToast(Valrivel.this,
                                "\u4e0a\u8272\u5c42\u88ab\u9690\u85cf\uff0c\u4e0d\u53ef\u7ed8\u753b\uff0c\u8bf7\u5148\u8bbe\u7f6e\u53ef\u89c1");
                        isDragging = true;
                    } else if (toolMode != 1 || lineLayerVisible) {
                        isDragging = false;
                    } else {
                        App.getInstance().showToast(Valrivel.this,
                                "\u7ebf\u7a3f\u5c42\u88ab\u9690\u85cf\uff0c\u4e0d\u53ef\u7ed8\u753b\uff0c\u8bf7\u5148\u8bbe\u7f6e\u53ef\u89c1");
                        isDragging = true;
                    }
                    if (!isDragging && !adjustMode) {
                        if (isBlurMode) {
                            pointCount = 0;
                            // The point arrays must hold at least 10000 entries. -100 marks unused
                            // slots, and pointCount restarts at 0 for the new stroke.
                            for (int i = 0; i < 10000; i++) {
                                xCoords[i] = -100;
                                yCoords[i] = -100;
                            }
                        } else if (eraserActive) {
                            // The eraser is four times the brush radius and clears pixels, so
                            // radius 3 erases a 12 px wide line. dotPaint traces the path on the
                            // hint layer in the same width.
                            brushPaint.setStrokeWidth(brushRadius * 4.0F);
                            Valrivel.setBrushXfermode(Valrivel.this, new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            brushPaint.setXfermode(Valrivel.getBrushXfermode(Valrivel.this));
                            dotPaint.setStyle(Paint.Style.STROKE);
                            dotPaint.setColor(-1118482);
                            dotPaint.setAlpha(200);
                            dotPaint.setStrokeWidth(brushRadius * 4.0F);
                            // Screen to bitmap pixels: subtract the pan offset, then divide by the
                            // zoom and the density. With x 400, offsetX 100, maxAlpha 1.5 and
                            // density 2 the point is pixel 100.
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
                            if (toolMode == 1 && lastToolMode == 6) {
                                // wcxt(null) is called only when the newest undo entry is a tap
                                // stroke on the layer being left: type 6 when leaving mode 6, type
                                // 0 when leaving mode 1.
                                if (undoList != null && undoList.size() > 0
                                        && undoList.get(undoList.size() - 1).type == 6) {
                                    wcxt(null);
                                }
                                lastToolMode = toolMode;
                            } else if (toolMode == 6 && lastToolMode == 1) {
                                if (undoList != null && undoList.size() > 0
                                        && undoList.get(undoList.size() - 1).type == 0) {
                                    wcxt(null);
                                }
                                lastToolMode = toolMode;
                            }
                            brushPaint.setStrokeWidth(brushRadius);
                            brushPaint.setColor(brushColor);
                            brushPaint.setAlpha(alphaPercent * 255 / 100);
                            Valrivel.setBrushXfermode(Valrivel.this, new PorterDuffXfermode(PorterDuff.Mode.SRC));
                            brushPaint.setXfermode(Valrivel.getBrushXfermode(Valrivel.this));
                            dotPaint.setStyle(Paint.Style.FILL);
                            dotPaint.setStrokeWidth(0.0F);
                            dotPaint.setAlpha(255);
                            dotPaint.setColor(-65536);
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
                            Valrivel.setBrushXfermode(Valrivel.this, new PorterDuffXfermode(PorterDuff.Mode.SRC));
                            brushPaint.setXfermode(Valrivel.getBrushXfermode(Valrivel.this));
                            // Select mode starts the path and all three history points at the
                            // touch point, and records it as the first point.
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
                    lastToolMode = toolMode;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance = spacing(event);
                    // Fingers closer than 10 px do not start a pinch. This also keeps spacing /
                    // startDistance from dividing by a near-zero value.
                    if (startDistance > 10.0F) {
                        pointerState = 2;
                        startPoint = midPoint(event);
                        // Commits any pan already made by the first finger, so the pinch scales
                        // from the current position.
                        offsetY = startOffsetY;
                        offsetX = startOffsetX;
                        maxAlpha = startZoom;
                        moveMatrix.set(getBackgroundView(Valrivel.this).getImageMatrix());
                    } else {
                        pointerState = 0;
                    }
                    break;

                case MotionEvent.ACTION_UP: {
                    lastMoveTime = System.currentTimeMillis();
                    // The pending pan and zoom from this gesture become the committed offsetX,
                    // offsetY and maxAlpha.
                    offsetY = startOffsetY;
                    offsetX = startOffsetX;
                    maxAlpha = startZoom;
                    // Zoomed out below 0.2: the view snaps back to baseMatrix, the base offsets
                    // and zoom 1.
                    if (maxAlpha < 0.2F) {
                        startMatrix.set(baseMatrix);
                        offsetX = baseOffsetX;
                        offsetY = baseOffsetY;
                        maxAlpha = 1.0F;
                        startZoom = 1.0F;
                    } else {
                        // Otherwise the matrix is rebuilt from scratch: first the scale blurAmount
                        // × maxAlpha, then the offset. With blurAmount 0.2 at zoom 2 the bitmap is
                        // drawn at scale 0.4.
                        startMatrix = new Matrix();
                        startMatrix.postScale(blurAmount * maxAlpha, blurAmount * maxAlpha);
                        startMatrix.postTranslate(offsetX, offsetY);
                    }
                    // Drawing is committed only for a single-finger touch, or for a drag that
                    // already drew in ACTION_MOVE (isMultiTouch).
                    if (!isDragging && !adjustMode && (pointerState == 1 || isMultiTouch)) {
                        if (blurMode) {
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            if (sx >= 0 && sx < originalBitmap.getWidth() && sy >= 0
                                    && sy < originalBitmap.getHeight()) {
                                showColorLayerDialog(sx, sy);
                            }
                        } else if (isBlurMode) {
                            // Only a tap shorter than 300 ms applies blurAt. alphaPercent / 10
                            // turns 0..100 into 0..10, and the recorded action stores the same
                            // value. When blurAt returns false the handler returns at once, with
                            // no action recorded and no matrix update.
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
                            // The final eraser segment is drawn only while pointerState is 1. The
                            // hint trace is cleared either way, and dotPaint goes back to the
                            // tap-marker settings.
                            if (pointerState == 1) {
                                if (toolMode == 1) {
                                    mainCanvas.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    getLineLayerView(Valrivel.this).setImageBitmap(baseBitmap);
                                    getLineLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    overlayCanvas2.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    getColorLayerView(Valrivel.this).setImageBitmap(backupBitmap);
                                    getColorLayerView(Valrivel.this).setVisibility(View.VISIBLE);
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
                            overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            dotPaint.setStyle(Paint.Style.FILL);
                            dotPaint.setStrokeWidth(0.0F);
                            dotPaint.setAlpha(255);
                            dotPaint.setColor(-65536);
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
                                // Channels are split from brushColor. Its alpha byte is dropped,
                                // because the stroke alpha comes from alphaPercent.
                                int brushBlue = cr & 0xff;
                                int brushGreen = (cr & 0xff00) >> 8;
                                int brushRed = (cr & 0xff0000) >> 16;
                                // A negative coordinate anywhere in the three-point history means
                                // there is no curve to continue. All points collapse onto the tap,
                                // and the width, alpha and colour history take the current brush,
                                // so this tap draws a single point.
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
                                // Handle length as a fraction of the spacing to the neighbouring
                                // points. brushHardness 10 gives 0.2, so with lastX - prevPrevX =
                                // 50 the first control point lies 10 px from prevX. Both handles
                                // use the same value.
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
                                        Valrivel.setBrushXfermode(Valrivel.this,
                                                new PorterDuffXfermode(PorterDuff.Mode.SRC));
                                        paint.setXfermode(Valrivel.getBrushXfermode(Valrivel.this));
                                        if (toolMode == 1)
                                            mainCanvas.drawBitmap(backupBitmap2, r1, r2, paint);
                                        else if (toolMode == 6)
                                            overlayCanvas2.drawBitmap(backupBitmap2, r1, r2, paint);
                                    }
                                }

                                // 重新绘制上一段
                                if (prevX == lastX && prevY == lastY) {
                                    brushPaint.setStrokeWidth(lastStrokeWidth);
                                    // Rebuilds an opaque ARGB colour from the stored channels.
                                    // Subtracting 16777216 (0x1000000) sets the alpha byte to
                                    // 0xFF, so red 255, green 0, blue 0 gives 0xFFFF0000. setAlpha
                                    // then applies the stroke's own alpha.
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
                                    // When width (within 0.02), alpha and colour are the same at
                                    // both ends, one drawPath is enough. Otherwise the curve is
                                    // cut into pieces so that each piece can take an interpolated
                                    // paint.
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
                                        // Number of straight pieces for a segment whose paint
                                        // changes along it. Without a colour change it is one
                                        // piece per 5 px, kept within 5..25. A colour change needs
                                        // finer steps: one per 2 px, kept within 10..100. A 60 px
                                        // curve gets 12 pieces, or 30 when the colour changes.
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
                                        // Piece i takes the value i/steps of the way from the
                                        // prev* settings to the last* settings. Integer division
                                        // rounds down: red going from 0 to 255 over 12 steps gives
                                        // 21 at i = 1.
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
                                    // The tap landed on the same pixel as the last one. No area is
                                    // saved, so the next tap restores nothing, and only a point is
                                    // drawn.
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
                                    // These start values assume every sampled coordinate lies
                                    // between 0 and 10000.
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
                                    // Area around the new curve: its sampled extent, padded on
                                    // each side by the larger of ceil(brushRadius) and a third of
                                    // the span, then clamped into the bitmap. Samples at x
                                    // 100..160 with radius 5 are padded by 20, giving 80..180.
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
                                    // Keeps right and bottom inside the bitmap so the crop in
                                    // Bitmap.createBitmap stays within its source. Width and
                                    // height are forced to at least 1 because createBitmap rejects
                                    // a zero size.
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
                                    // The copy is taken from the bitmap behind the canvas of the
                                    // current layer, so the restore puts back the same layer.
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
                                overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                overlayCanvas.drawCircle(prevX, prevY, Math.min(prevStrokeWidth, maxRadius), dotPaint);
                                overlayCanvas.drawCircle(lastX, lastY, Math.min(lastStrokeWidth, maxRadius), dotPaint);
                                overlayCanvas.drawCircle(sx, sy, Math.min(brushRadius, maxRadius), dotPaint);
                                // Shifts the history one step: this tap becomes last, and the old
                                // last becomes prev. The next tap bends its curve from these
                                // values.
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
                                // Outer copies of the history. They outlive this touch and are
                                // read back on the next ACTION_DOWN, so the tap curve continues
                                // across touches.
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
                                    getLineLayerView(Valrivel.this).setImageBitmap(baseBitmap);
                                    getLineLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    getColorLayerView(Valrivel.this).setImageBitmap(backupBitmap);
                                    getColorLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                }
                            }
                        } else if ((toolMode == 1 || toolMode == 6) && isSelectMode) {
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            isDrawing = true;
                            if (pointerState == 1) {
                                // Select mode lags one point behind. Each curve ends at
                                // lastX,lastY, with handles one eighth of the spacing to the
                                // neighbouring points: lastX - prevPrevX = 16 puts the first
                                // control point 2 px from prevX. On lift, a straight line to the
                                // release point finishes the stroke.
                                float cpX1 = prevX + (lastX - prevPrevX) / 8.0F;
                                float cpY1 = (lastY - prevPrevY) / 8.0F + prevY;
                                path.reset();
                                path.moveTo(prevX, prevY);
                                path.cubicTo(cpX1, cpY1, lastX - (sx - prevX) / 8.0F, lastY - (sy - prevY) / 8.0F,
                                        lastX, lastY);
                                path.lineTo(sx, sy);
                                if (toolMode == 1) {
                                    // A touch that never moved draws a single point instead of a
                                    // zero-length path.
                                    if (sx == lastX && sx == prevX && sy == lastY && sy == prevY) {
                                        mainCanvas.drawPoint(sx, sy, brushPaint);
                                    } else {
                                        mainCanvas.drawPath(path, brushPaint);
                                    }
                                    getLineLayerView(Valrivel.this).setImageBitmap(baseBitmap);
                                    getLineLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    if (sx == lastX && sx == prevX && sy == lastY && sy == prevY) {
                                        overlayCanvas2.drawPoint(sx, sy, brushPaint);
                                    } else {
                                        overlayCanvas2.drawPath(path, brushPaint);
                                    }
                                    getColorLayerView(Valrivel.this).setImageBitmap(backupBitmap);
                                    getColorLayerView(Valrivel.this).setVisibility(View.VISIBLE);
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
                                // blurLevel 1 fills with fillRegion and 2 with fillArea. Either
                                // runs only for a tap under 400 ms inside the original bitmap.
                                if (blurLevel == 1) {
                                    fillRegion(sx, sy);
                                } else if (blurLevel == 2) {
                                    fillArea(sx, sy);
                                }
                            }
                        }

                        // 记录本次动作
                        if (isDrawing) {
                            actionCount++;
                            int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                            int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                            int actionType;
                            // Action type by layer and tool. On the line layer: 16 blur, 1 eraser,
                            // 0 tap, 5 select. On the colour layer: 17, 8, 6 and 7 in the same
                            // order. Anything else is 2.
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
                            // Tap strokes (types 0 and 6) keep the hint points and backupBitmap2,
                            // because the next tap continues the curve. Every other action drops
                            // them and refreshes the layers.
                            if (actionType != 0 && actionType != 6) {
                                backupBitmap2 = null;
                                overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                getOverlayView(Valrivel.this).setImageBitmap(resultBitmap);
                                refreshLayers();
                            }
                            strokeTime = System.currentTimeMillis() - strokeTime;
                            BrushSettings action;
                            // Types 0, 6 and 2 store only the end point. The others copy the
                            // recorded points into arrays of exactly pointCount entries. Types 16
                            // and 17 also store alpha / 10 and the stroke duration in ms.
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
                            // A new action invalidates everything that could be redone.
                            redoList.clear();
                            updateUndoRedoButtons();
                            // The change directory is created on first use; after that its
                            // timestamp is refreshed to mark a modification.
                            File file = new File(workDir + "change");
                            if (!file.exists()) {
                                file.mkdirs();
                            } else {
                                file.setLastModified(System.currentTimeMillis());
                            }
                            // History upkeep. Every 200th action saves a checkpoint. Otherwise
                            // compactHistory is called at 70 or more undo entries. Above 50
                            // entries, it is called while the running count of points in type 16
                            // and 17 entries is over 30.
                            if (actionCount % 200 == 0) {
                                saveCheckpoint();
                            } else if (undoList.size() >= 70) {
                                compactHistory();
                            } else if (undoList.size() > 50) {
                                int total = 0;
                                for (int i = 0; i < undoList.size(); i++) {
                                    if ((undoList.get(i).type == 16 || undoList.get(i).type == 17)
                                            && undoList.get(i).xPoints != null) {
                                        total += undoList.get(i).xPoints.length;
                                    }
                                    if (total > 30) {
                                        compactHistory();
                                    }
                                }
                            }
                        }
                        // Ends the stroke; the next draw needs a new ACTION_DOWN.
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
                                // Moves in the first 100 ms after touch-down are ignored, and the
                                // handler returns before the matrix update.
                                if (lastMoveTime - downTime < 100L) {
                                    isZooming = false;
                                    return true;
                                }
                                isDrawing = true;
                                int sx = (int) ((event.getX() - offsetX) / maxAlpha / density);
                                int sy = (int) ((event.getY() - offsetY) / maxAlpha / density);
                                if (toolMode == 1) {
                                    mainCanvas.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    getLineLayerView(Valrivel.this).setImageBitmap(baseBitmap);
                                    getLineLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    overlayCanvas2.drawLine(lastX, lastY, sx, sy, brushPaint);
                                    getColorLayerView(Valrivel.this).setImageBitmap(backupBitmap);
                                    getColorLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                }
                                overlayCanvas.drawLine(lastX, lastY, sx, sy, dotPaint);
                                prevX = lastX;
                                prevY = lastY;
                                lastX = sx;
                                lastY = sy;
                                getOverlayView(Valrivel.this).setImageBitmap(resultBitmap);
                                getOverlayView(Valrivel.this).setVisibility(View.VISIBLE);
                                if (pointCount < 10000) {
                                    xCoords[pointCount] = (short) sx;
                                    yCoords[pointCount] = (short) sy;
                                    pointCount++;
                                }
                                // Marks that this drag has drawn, so ACTION_UP records it.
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
                                    getLineLayerView(Valrivel.this).setImageBitmap(baseBitmap);
                                    getLineLayerView(Valrivel.this).setVisibility(View.VISIBLE);
                                } else if (toolMode == 6) {
                                    overlayCanvas2.drawPath(path, brushPaint);
                                    getColorLayerView(Valrivel.this).setImageBitmap(backupBitmap);
                                    getColorLayerView(Valrivel.this).setVisibility(View.VISIBLE);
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
                        float spacing = spacing(event);
                        if (spacing > 10.0F) {
                            // The zoom keeps startPoint fixed on screen: new offset = p - (p -
                            // offset) × zoom. With p 200, offset 100 and zoom 2 the offset becomes
                            // 0. Any drift of the midpoint is then added as a pan.
                            float zoom = spacing / startDistance;
                            startZoom = maxAlpha * zoom;
                            startMatrix.set(moveMatrix);
                            startMatrix.postScale(zoom, zoom, startPoint.x, startPoint.y);
                            startOffsetX = startPoint.x - (startPoint.x - offsetX) * zoom;
                            startOffsetY = startPoint.y - (startPoint.y - offsetY) * zoom;
                            PointF midPoint = midPoint(event);
                            float dx = midPoint.x - startPoint.x;
                            float dy = midPoint.y - startPoint.y;
                            startMatrix.postTranslate(dx, dy);
                            startOffsetX += dx;
                            startOffsetY += dy;
                        }
                    }
                    break;
            }

            // All six layer views take the same matrix so the layers stay aligned.
            getBackgroundView(Valrivel.this).setImageMatrix(startMatrix);
            getLineLayerView(Valrivel.this).setImageMatrix(startMatrix);
            getOverlayView(Valrivel.this).setImageMatrix(startMatrix);
            getAuxLayerView(Valrivel.this).setImageMatrix(startMatrix);
            getTopLayerView(Valrivel.this).setImageMatrix(startMatrix);
            getColorLayerView(Valrivel.this).setImageMatrix(startMatrix);
            isZooming = false;
            return true;
        }
    }
}
