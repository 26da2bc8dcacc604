package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageButton;

/**
 * Holds two full-size layers plus a temporary marker layer drawn through overlayCanvas. baseBitmap
 * and backupBitmap are static, so every instance draws into the same pair of layers.
 */
@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {

    public static Bitmap originalBitmap;
    /**
     * Shared by all instances. mainCanvas is bound to one bitmap, so it must be rebuilt whenever
     * this reference changes.
     */
    public static Bitmap baseBitmap;//图层一
    /**
     * Shared by all instances. overlayCanvas2 must be rebuilt whenever this reference changes.
     */
    public static Bitmap backupBitmap;//图层二

    //最近三个触点：startX2/startY2 -> prevEndX/prevEndY -> lastEndX/lastEndY
    public int prevEndX;
    public int prevEndY;
    public ImageButton imageButton;
    public int lastEndX;
    public int lastEndY;
    //backupBitmap2 在图层上的左上角坐标
    public int cropLeft;
    public int cropTop;
    //最近两次的笔宽
    public float prevX;
    public float prevScale;
    //最近两次的透明度
    public int alpha;
    public int prevAlpha;
    //最近两次的红色分量
    public int countE;
    public int countG;
    //最近两次的蓝色分量
    public int countM;
    public int countO;
    //最近两次的绿色分量
    public int countQ;
    public int blue;
    /**
     * The shown code only ever sets this to SRC.
     */
    public PorterDuffXfermode eraseXfermode;
    public int startX2;
    public int startY2;
    //末段预画之前的图层局部备份
    public Bitmap backupBitmap2 = null;
    public Canvas mainCanvas = null;
    public Canvas overlayCanvas = null;
    public Canvas overlayCanvas2 = null;
    public Paint brushPaint = null;
    public Paint dotPaint = null;
    /**
     * Caps the radius of the touch markers on the temporary layer.
     */
    public float maxRadius = 10.0F;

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
            // Draws into layer one (mainCanvas on baseBitmap) or layer two (overlayCanvas2 on
            // backupBitmap), depending on mode. brushPaint is shared between calls, so each
            // drawing branch sets its own width, colour and xfermode. setColor also resets alpha,
            // which is why alpha is set again after each colour. Example: alphaPercent 50 gives
            // 50*255/100 = 127 with integer division.
            brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
            Path path = new Path();
            if (mode == 2) {
                //清空临时bitmap
                backupBitmap2 = null;
                // Every mode except 0 and 6 drops the tail backup and the history this way. The
                // next 0 or 6 touch then starts a new stroke instead of joining the old one.
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 16) {
                if (xs != null && ys != null && xs.length != 0 && ys.length != 0) {
                    backupBitmap2 = null;
                    //清空临时bitmap
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    //清除历史坐标
                    resetEditState();
                    // Only xs.length drives the loop, so ys must be at least as long as xs. A
                    // shorter ys throws, and the call returns -1.
                    for (int i = 0; i < xs.length; i++) {
                        blurAt(xs[i], ys[i], 1, width, alphaPercent, false);
                    }
                } else {
                    // Modes 1, 5, 7, 8, 16 and 17 return 1 without drawing when either array is
                    // null or empty. Nothing is cleared in that case.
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
                // getPixels returns non-premultiplied ARGB ints, so only the top byte changes
                // below and RGB stays as it is.
                baseBitmap.getPixels(pixels, 0, baseBitmap.getWidth(), 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                // 处理整个图像
                for (int m = 0; m < baseBitmap.getHeight(); m++) {
                    for (int n = 0; n < baseBitmap.getWidth(); n++) {
                        // 取出每一个像素的透明度
                        int alpha = (pixels[baseBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        // >> 24 sign-extends, hence the & 0xFF. Example: 200 becomes 250, and 210
                        // becomes 262.5, which is clamped to 255. 0 stays 0, so fully transparent
                        // pixels stay transparent.
                        double c2 = 1.25;
                        double ab = ((double) alpha * c2);
                        alpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[baseBitmap.getWidth() * m + n] = (pixels[baseBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((alpha) << 24);

                    }
                }
                Bitmap bitmap2 = Bitmap.createBitmap(pixels, baseBitmap.getWidth(), baseBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // createBitmap from an int array gives an immutable bitmap. The mutable copy is
                // needed because a Canvas can only wrap a mutable bitmap.
                baseBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);

                // The old canvas still targets the replaced bitmap, so it must be rebuilt before
                // any further drawing on layer one.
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
                        int alpha = (pixels[baseBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        // Example: 255 becomes 191.25, truncated to 191. Mode 3 then gives 238,
                        // not 255, so the two modes do not cancel exactly.
                        double c2 = 0.75;
                        double ab = ((double) alpha * c2);
                        alpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[baseBitmap.getWidth() * m + n] = (pixels[baseBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((alpha) << 24);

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
                backupBitmap.getPixels(pixels, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
                for (int m = 0; m < backupBitmap.getHeight(); m++) {
                    for (int n = 0; n < backupBitmap.getWidth(); n++) {
                        // 取出每一个像素的透明度
                        int alpha = (pixels[backupBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        double c2 = 1.25;
                        double ab = ((double) alpha * c2);
                        alpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[backupBitmap.getWidth() * m + n] = (pixels[backupBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((alpha) << 24);
                    }
                }
                Bitmap bitmap2 = Bitmap.createBitmap(pixels, backupBitmap.getWidth(), backupBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                backupBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
                // The old canvas still targets the replaced bitmap, so layer two's canvas is
                // rebuilt here.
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
                        int alpha = (pixels[backupBitmap.getWidth() * m + n] >> 24) & 0xFF;

                        double c2 = 0.75;
                        double ab = ((double) alpha * c2);
                        alpha = (ab > 255) ? 255 : (ab < 0) ? 0 : (int) ab;
                        // 高 8 位是 alpha，低 24 位是 rgb
                        pixels[backupBitmap.getWidth() * m + n] = (pixels[backupBitmap.getWidth() * m + n] & 0x00FFFFFF)
                                | ((alpha) << 24);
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
                baseBitmap = backupBitmap;
                backupBitmap = temp;
                // Both canvases follow the swapped bitmaps, so mainCanvas always draws into
                // baseBitmap and overlayCanvas2 into backupBitmap.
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
                // The default SRC_OVER blend draws layer one over layer two rather than replacing
                // it. Transparent pixels of layer one leave layer two unchanged. Differing sizes
                // are stretched to fit the rects.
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
                // Same blend as mode 14: layer two is drawn over layer one, not copied in place of
                // it.
                mainCanvas.drawBitmap(backupBitmap, src, dst, paint);
                backupBitmap2 = null;
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                resetEditState();
            } else if (mode == 1 || mode == 8) {
                if (xs != null && ys != null && xs.length != 0 && ys.length != 0) {
                    //清空临时bitmap
                    backupBitmap2 = null;
                    overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    //清除历史坐标
                    resetEditState();
                    // The eraser is four times the given width; for example, width 5 clears a
                    // 20-pixel line.
                    brushPaint.setStrokeWidth(width * 4);//笔宽
                    // CLEAR zeroes every covered pixel whatever the colour or alpha. It stays on
                    // brushPaint until a later 0, 5, 6 or 7 call sets SRC.
                    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    brushPaint.setXfermode(xfermode);
                    // Starting at the first point makes the first drawLine zero length. Each later
                    // line joins two consecutive points.
                    short tx = xs[0], ty = ys[0];
                    for (int i = 0; i < xs.length; i++) {
                        short x1 = xs[i];
                        short y1 = ys[i];
                        Canvas canvas;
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
                    brushPaint.setStrokeWidth(width);//笔宽
                    brushPaint.setColor(color);//颜色
                    brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
                    // SRC replaces covered pixels, alpha included, instead of blending. A
                    // half-transparent stroke therefore also lowers the alpha of what was under
                    // it.
                    eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                    brushPaint.setXfermode(eraseXfermode);

                    // before, from and to all start at the first point. Each pass builds the cubic
                    // from "from" to "to", but it is drawn one pass late, once next is known.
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
                        // Each control arm is one eighth of the chord between that end's
                        // neighbours. Example: before (0,0), from (0,0), to (80,0) and next
                        // (160,0) give controls (10,0) and (60,0).
                        path.cubicTo(fromX + (toX - beforeX) / 8.0F, (toY - beforeY) / 8.0F + fromY,
                                toX - (nextX - fromX) / 8.0F, toY - (nextY - fromY) / 8.0F, toX, toY);
                        // The segment built on the last pass stays in path and is drawn together
                        // with the straight tail below, so it is not drawn twice.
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
                    // The final point has no next neighbour, so a straight line joins it to the
                    // curve just built.
                    path.lineTo(toX, toY);
                    Canvas canvas;
                    if (mode == 5) {
                        canvas = mainCanvas;
                    } else {
                        canvas = overlayCanvas2;
                    }
                    //最后三个点重合时只画一个点
                    if (toX == fromX && toX == beforeX && toY == fromY && toY == beforeY) {
                        // When the last three points coincide, including a single-point input, the
                        // path has no length, so a point is drawn instead.
                        canvas.drawPoint(toX, toY, brushPaint);
                    } else {
                        canvas.drawPath(path, brushPaint);
                    }
                } else {
                    return 1;
                }
            } else if (mode == 0 || mode == 6) {
                // Modes 0 and 6 take one touch per call. The segment between the two previous
                // touches is drawn for good, now that its next neighbour (this touch) is known.
                // The segment up to this touch is drawn provisionally and redrawn on the next
                // call.
                brushPaint.setStrokeWidth(width);//笔宽
                brushPaint.setColor(color);//颜色
                brushPaint.setAlpha(alphaPercent * 255 / 100);//透明度
                eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                brushPaint.setXfermode(eraseXfermode);

                // 触点标记
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setStrokeWidth(0);
                dotPaint.setAlpha(0xff);
                dotPaint.setColor(Color.RED);
                int startX21 = startX2;
                int startY21 = startY2;
                int lastEndX1 = prevEndX;
                int lastEndY1 = prevEndY;
                int endX2 = lastEndX;
                int endY2 = lastEndY;
                float scale1 = prevX;
                float scale2 = prevScale;
                int alpha1 = alpha;
                int alpha2 = prevAlpha;
                int countE1 = countE;
                int countG1 = countG;
                int countM1 = countM;
                int countO1 = countO;
                int countQ1 = countQ;
                int blue1 = blue;
                // The alpha byte of color is ignored; alpha comes only from alphaPercent.
                int prevColorGreen = (color & 0x00ff00) >> 8;
                int prevColorBlue = color & 0x0000ff;
                int prevColorRed = (color & 0xff0000) >> 16;

                // A touch outside layer one draws nothing and leaves the history unchanged. Mode 6
                // is checked against baseBitmap too, so both layers are assumed to be the same
                // size.
                if (touchX >= 0 && touchX < baseBitmap.getWidth() && touchY >= 0 && touchY < baseBitmap.getHeight()) {

                    //没有历史触点时，全部用当前值
                    if (endX2 < 0 || endY2 < 0 || lastEndX1 < 0 || lastEndY1 < 0 || startX21 < 0 || startY21 < 0) {
                        // A negative history coordinate means there is no earlier touch. All three
                        // points and every width, alpha and colour pair then take the current
                        // values, so both segments below become zero-length lines.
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
                    // curve is a byte, so offset spans about -2.56 to 2.54. For example, curve 10
                    // makes each control arm 0.2 of the neighbour chord.
                    float offset = curve / 50f;
                    //把上一次预画末段之前备份的局部图还原回图层
                    if (backupBitmap2 != null && cropLeft >= 0 && cropTop >= 0) {
                        // Pasting the saved region back with SRC restores its pixels exactly,
                        // alpha included. This undoes the provisional tail from the previous call.
                        // It must run before the final segment is drawn, or the restore would
                        // overwrite that segment.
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
                        // Coincident ends give a zero-length line at the older width and colour.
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
                        path.moveTo(lastEndX1, lastEndY1);
                        // Each control point follows the chord between its end's two neighbours.
                        // Example: start (0,0), prevEnd (10,0), lastEnd (20,0), touch (30,0) and
                        // offset 0.2 give controls (14,0) and (16,0).
                        path.cubicTo((endX2 - startX21) * offset + lastEndX1, (endY2 - startY21) * offset + lastEndY1,
                                endX2 - (touchX - lastEndX1) * offset, endY2 - (touchY - lastEndY1) * offset, endX2, endY2);
                        // Width, alpha and colour run from the older values (scale2, alpha2,
                        // countG/blue/countO) at prevEnd to the newer ones (scale1, alpha1,
                        // countE/countQ/countM) at lastEnd.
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
                            PathMeasure mPathMeasure = new PathMeasure(path, false);
                            float mPathLen = mPathMeasure.getLength();
                            //贝塞尔曲线计算，点阵越多，精度越高
                            int steps = (int) mPathLen / 5;
                            // Sample count is length/5 clamped to 5..25; for example, 60 px gives
                            // 12.
                            if (steps < 5) {
                                steps = 5;
                            } else if (steps > 25) {
                                steps = 25;
                            }
                            // A colour change uses finer steps: length/2 clamped to 10..100. For
                            // example, 60 px gives 30.
                            if (countE1 != countG1 || countQ1 != blue1 || countM1 != countO1) {
                                steps = (int) mPathLen / 2;
                                if (steps < 10) {
                                    steps = 10;
                                } else if (steps > 100) {
                                    steps = 100;
                                }
                            }
                            float[] mapPoint = new float[2];
                            float[] mForward = new float[2];
                            float[] mForwardNext = new float[2];
                            //采样法画线，笔宽、颜色、透明度逐段渐变
                            for (int j = 0; j <= steps; j++) {
                                // PathMeasure clamps distances past the length to the end, so the
                                // pass with j == steps draws a zero-length line at lastEnd.
                                mPathMeasure.getPosTan(mPathLen * (float) j / steps, mForward, mapPoint);
                                mPathMeasure.getPosTan((float) (j + 1) * mPathLen / steps, mForwardNext, mapPoint);
                                brushPaint.setStrokeWidth((float) j * widthDelta / steps + scale2);//笔宽
                                // Integer interpolation: red going from 0 to 255 over 10 steps
                                // gives 127 at j = 5.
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
                        // When lastEnd equals the touch there is no tail to back up, so the next
                        // call restores nothing.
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
                        float endX = touchX;
                        float endY = touchY;
                        // The tail's second control uses only its own chord, since no later touch
                        // is known yet.
                        float control2X = endX - (touchX - endX2) * offset;
                        float control2Y = endY - (touchY - endY2) * offset;
                        //清空原来的路径
                        path.reset();
                        path.moveTo(endX2, endY2);
                        // The first control mirrors the final segment's second control around
                        // lastEnd in the same direction, so the two segments meet smoothly.
                        path.cubicTo(endX2 + (touchX - lastEndX1) * offset, endY2 + (touchY - lastEndY1) * offset,
                                control2X, control2Y, endX, endY);

                        PathMeasure mPathMeasure = new PathMeasure(path, false);
                        float mPathLen = mPathMeasure.getLength();
                        //贝塞尔曲线计算，点阵越多，精度越高
                        int steps = (int) mPathLen / 5;
                        if (steps < 5) {
                            steps = 5;
                        } else if (steps > 25) {
                            steps = 25;
                        }
                        // Compares the previous colour with the new one, unlike the check for the
                        // final segment.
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
                        // Minima start at 10000 and maxima at 0, and each sampled point inside
                        // that range replaces them.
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
                        // Padding is the larger of the rounded-up width and a third of the box
                        // size. Example: a 30 x 6 box with width 4 gives 10 px horizontally and 4
                        // px vertically.
                        double hPadding = Math.max(Math.ceil(width), Math.abs(maxY - minY) / 3.0F);
                        int left = (int) (minX - wPadding);
                        int top = (int) (minY - hPadding);
                        int right = (int) (maxX + wPadding);
                        int bottom = (int) (maxY + hPadding);
                        // The crop must stay inside the source bitmap, or createBitmap throws.
                        // Layer one's bounds are used for both layers.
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
                        // createBitmap rejects a zero width or height.
                        if (cropWidth < 1) {
                            cropWidth = 1;
                        }
                        if (cropHeight < 1) {
                            cropHeight = 1;
                        }
                        // Saved before the tail is drawn, so the next call restores exactly this
                        // region.
                        cropLeft = left;
                        cropTop = top;
                        // The backup holds the layer as it was before the tail, in its own mutable
                        // pixels.
                        backupBitmap2 = mode == 0 ? Bitmap.createBitmap(baseBitmap, left, top, cropWidth, cropHeight).copy(Bitmap.Config.ARGB_8888, true) : Bitmap.createBitmap(backupBitmap, left, top, cropWidth, cropHeight).copy(Bitmap.Config.ARGB_8888, true);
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
                            // j < steps, so the last sub-line starts one step short of the new
                            // width and colour. The next call redraws this tail with the full
                            // range.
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
                    // Each marker's radius is that point's width, capped at maxRadius.
                    overlayCanvas.drawCircle(lastEndX1, lastEndY1, Math.min(scale2, maxRadius), dotPaint);
                    overlayCanvas.drawCircle(endX2, endY2, Math.min(scale1, maxRadius), dotPaint);
                    overlayCanvas.drawCircle(touchX, touchY, Math.min(width, maxRadius), dotPaint);

                    //历史值依次后移
                    this.startX2 = lastEndX1;
                    this.startY2 = lastEndY1;
                    this.prevEndX = endX2;
                    this.prevEndY = endY2;
                    this.lastEndX = touchX;
                    this.lastEndY = touchY;

                    this.prevX = width;
                    this.prevScale = scale1;

                    this.alpha = alphaPercent;
                    this.prevAlpha = alpha1;

                    this.countE = prevColorRed;
                    this.countG = countE1;
                    this.countQ = prevColorGreen;
                    this.blue = countQ1;
                    this.countM = prevColorBlue;
                    this.countO = countM1;
                }
            }
            // A mode with no branch draws nothing and still returns mode.
            return mode;
        } catch (Throwable e) {
            // Any Throwable, including OutOfMemoryError from full-layer pixel arrays, returns -1.
            // Fields changed before the failure keep their new values.
            return -1;
        }
    }
}
