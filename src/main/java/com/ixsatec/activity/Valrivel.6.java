package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageButton;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {
    public static Bitmap originalBitmap;
    /**
     * 笔画中倒数第三个点
     */
    public int pointX0;
    public int pointY0;
    /**
     * 笔画中倒数第二个点
     */
    public int pointX1;
    public int pointY1;
    public ImageButton brushButton;
    /**
     * 笔画中最后一个点
     */
    public int pointX2;
    public int pointY2;
    /**
     * 上次备份区域在画板上的左上角
     */
    public int cropLeft2;
    public int cropTop2;
    /**
     * 最后一个点与前一个点的笔触大小
     */
    public float lastWidth;
    public float prevWidth;
    /**
     * 最后一个点与前一个点的透明度（0-100）
     */
    public int lastAlpha;
    public int prevAlpha;
    /**
     * 最后一个点与前一个点的颜色分量
     */
    public int lastRed;
    public int prevRed;
    public int lastBlue;
    public int prevBlue;
    public int lastGreen;
    public int prevGreen;
    /**
     * 末段绘制前备份的画板区域，下一笔时用来还原
     */
    public Bitmap tempBitmap = null;
    public Bitmap maskBitmap = null;
    public Bitmap colorLayerCopy = null;
    /**
     * maskBitmap 的画板
     */
    public Canvas editCanvas = null;
    /**
     * colorLayerCopy 的画板
     */
    public Canvas colorLayerCopyCanvas = null;
    /**
     * 画笔
     */
    public Paint fillPaint = null;

    /**
     * Applies one pen event to maskBitmap or colorLayerCopy. Events 0, 1 and 5 draw on editCanvas,
     * and 6, 8 and 7 draw on colorLayerCopyCanvas. Returns lastPenEvent, returns 1 when a batch
     * event gets no points, and returns -1 on any Throwable.
     */
    public int _drawStroke2(final byte lastPenEvent, final short x, final short y,
                            final byte alpha, final float width, int colorrgb, final byte softness,
                            final short[] points_x, final short[] points_y) {
        try {
            // Alpha is on a 0 to 100 scale: 50 becomes 127. The drawing branches set it again
            // after setColor, because setColor also replaces the alpha.
            fillPaint.setAlpha(alpha * 255 / 100);

            Path path = new Path();
            if (lastPenEvent == 2) {
                // Dropping the backup stops a later point stroke from pasting an old region over
                // changed pixels. Each layer-wide event below does the same.
                tempBitmap = null;
            } else if (lastPenEvent == 16) {
                if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                    return 1;
                tempBitmap = null;
                resetViewState();
                for (int i = 0; i < points_x.length; i++) {
                    drawSegment(points_x[i], points_y[i], 1, width, alpha);
                }
                return lastPenEvent;
            } else if (lastPenEvent == 17) {
                if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                    return 1;
                tempBitmap = null;
                resetViewState();
                for (int i = 0; i < points_x.length; i++) {
                    drawSegment(points_x[i], points_y[i], 6, width, alpha);
                }
                return lastPenEvent;
            } else if (lastPenEvent == 3) {
                // 加深 maskBitmap 的透明度
                int[] mapInt = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
                maskBitmap.getPixels(mapInt, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                int value;
                for (int i = 0; i < maskBitmap.getHeight(); i++) {
                    for (int j = 0; j < maskBitmap.getWidth(); j++) {
                        // Example: alpha 200 becomes 250, and 220 becomes 275, which is clamped to
                        // 255. Alpha 0 stays 0. The mask keeps the RGB bits.
                        value = (mapInt[i * maskBitmap.getWidth() + j] >> 24 & 0xFF) * 5 / 4;
                        if (value > 255) {
                            value = 255;
                        } else if (value < 0) {
                            value = 0;
                        }

                        mapInt[i * maskBitmap.getWidth() + j] = (value << 24) | (mapInt[i * maskBitmap.getWidth() + j] & 0x00FFFFFF);
                    }
                }

                // A bitmap built from an int array cannot be drawn into, so a mutable copy is
                // made. The canvas is rebuilt because the old one still draws into the replaced
                // bitmap.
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
                        // Example: alpha 200 becomes 150, and 1 becomes 0.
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

                // The mutable copy and rebuilt canvas are needed for the same reason as with
                // maskBitmap.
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
                maskBitmap = colorLayerCopy;
                colorLayerCopy = tempBitmap1;

                // Each Canvas stays bound to the bitmap it was created for, so both canvases are
                // rebuilt after the swap.
                editCanvas = new Canvas(maskBitmap);
                colorLayerCopyCanvas = new Canvas(colorLayerCopy);
                tempBitmap = null;
            } else if (lastPenEvent == 14) {
                Paint paint = new Paint();
                paint.setAlpha(255);
                // The mask is scaled to the colour layer's size and drawn over it with the paint's
                // default blending.
                Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                Rect dst = new Rect(0, 0, colorLayerCopy.getWidth(), colorLayerCopy.getHeight());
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
                    // The eraser line is four times the brush width. CLEAR mode zeroes alpha and
                    // colour. This Xfermode stays on fillPaint; the drawing branches set SRC
                    // themselves.
                    fillPaint.setStrokeWidth(width * 4.0f);
                    PorterDuffXfermode m = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    fillPaint.setXfermode(m);
                    // The first pass draws a zero-length line at the first point, so a single
                    // point still erases.
                    short prevX = points_x[0];
                    short prevY = points_y[0];
                    for (int i = 0; i < points_x.length; i++) {
                        short curX = points_x[i];
                        short curY = points_y[i];
                        Canvas canvas = lastPenEvent == 1 ? editCanvas : colorLayerCopyCanvas;
                        canvas.drawLine(prevX, prevY, curX, curY, fillPaint);
                        prevX = curX;
                        prevY = curY;
                    }
                } else if (lastPenEvent == 5 || lastPenEvent == 7) {
                    // 一次性画出整条平滑曲线
                    if (points_x == null || points_y == null || points_x.length == 0 || points_y.length == 0)
                        return 1;
                    tempBitmap = null;
                    resetViewState();
                    fillPaint.setStrokeWidth(width);
                    fillPaint.setColor(colorrgb);
                    fillPaint.setAlpha(alpha * 255 / 100);
                    PorterDuffXfermode m = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                    fillPaint.setXfermode(m);
                    // All three window points start at the first point, so the early segments are
                    // degenerate and the curve begins at points[0].
                    short x0 = points_x[0];
                    short y0 = points_y[0];
                    short x1 = points_x[0];
                    short y1 = points_y[0];
                    short x2 = points_x[0];
                    short y2 = points_y[0];
                    path.reset();
                    path.moveTo(x1, y1);
                    for (int i = 1; i < points_x.length; i++) {
                        short x3 = points_x[i];
                        short y3 = points_y[i];
                        path.reset();
                        path.moveTo(x1, y1);
                        // The control points lie one eighth of the neighbour span from each end.
                        // Example: x0 0, x1 8, x2 16, x3 24 give controls at 10 and 14.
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
                    // After the loop the path holds the curve ending at the second-to-last point.
                    // A straight line joins it to the last point, which has no following point to
                    // shape a curve.
                    path.lineTo(x2, y2);
                    // This holds when only one point was given, or when the last three window
                    // points coincide.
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
                    // Colour channels are unpacked from the low 24 bits; the top byte of colorrgb
                    // is ignored.
                    int blue = colorrgb & 0xFF;
                    int green = (colorrgb & 0xFF00) >> 8;
                    int red = (colorrgb & 0xFF0000) >> 16;
                    // Points outside the mask bounds are dropped without touching the history,
                    // even when drawing on colorLayerCopy.
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight()) {
                        return lastPenEvent;
                    }

                    // 没有历史点时，全部以当前点初始化
                    if (x2 < 0 || y2 < 0 || x1 < 0 || y1 < 0 || x0 < 0 || y0 < 0) {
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
                        fillPaint.setStrokeWidth(width2);
                        fillPaint.setColor((0xFF << 24) + (red1 << 16) + (green1 << 8) + blue1);
                        fillPaint.setAlpha(alpha2 * 255 / 100);
                        if (lastPenEvent == 0) {
                            editCanvas.drawLine(x1, y1, x2, y2, fillPaint);
                        } else {
                            colorLayerCopyCanvas.drawLine(x1, y1, x2, y2, fillPaint);
                        }
                    } else {
                        path.reset();
                        path.moveTo(x1, y1);
                        path.cubicTo((x2 - x0) * curvature + x1,
                                y1 + (y2 - y0) * curvature,
                                x2 - (x - x1) * curvature,
                                y2 - (y - y1) * curvature,
                                x2, y2);

                        // Changes in width below 0.02 count as no change, and then the whole curve
                        // is drawn in one call.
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
                            PathMeasure pm = new PathMeasure(path, false);
                            float length = pm.getLength();
                            // Example: a length of 60 gives 12 pieces, within the range 5 to 25.
                            // When the colour changes, 60/2 gives 30 pieces, within the range 10
                            // to 100.
                            int quality = (int) length / 5;
                            if (quality < 5) {
                                quality = 5;
                            } else if (quality > 25) {
                                quality = 25;
                            }

                            // A colour change needs more pieces, so that each colour step stays
                            // small.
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
                        // This tail ends at the current point. Its control points use x1 and x2
                        // because nothing after x is known yet.
                        float p1y = y2 + (y - y1) * curvature;
                        float p2x = x - (x - x2) * curvature;
                        float p2y = y - (y - y2) * curvature;
                        path.reset();
                        path.moveTo(x2, y2);
                        path.cubicTo(x2 + (x - x1) * curvature, p1y, p2x, p2y, x, y);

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
                        // These starting values are only replaced once the sampled points go below
                        // or above them.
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

                        // The box is padded on each side by the larger of the rounded-up width and
                        // a third of its span, so the thick stroke fits inside. Example: width 6
                        // and a span of 30 by 12 give padding 10 in x and 6 in y.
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
                        // The box is clamped to the mask bitmap and kept at least 1 by 1, so the
                        // crop stays inside the bitmap and has a positive size.
                        int w = right - left;
                        int h = bottom - top;
                        if (w < 1) {
                            w = 1;
                        }
                        if (h < 1) {
                            h = 1;
                        }
                        cropLeft2 = left;
                        cropTop2 = top;
                        if (lastPenEvent == 0) {
                            // The cut-out is copied into its own mutable bitmap so the tail drawn
                            // next cannot change the backup. Layer 0 backs up from maskBitmap and
                            // the other mode from colorLayerCopy, the same layer that is restored
                            // above.
                            tempBitmap = Bitmap.createBitmap(maskBitmap, left, top, w, h).copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            tempBitmap = Bitmap.createBitmap(colorLayerCopy, left, top, w, h).copy(Bitmap.Config.ARGB_8888, true);
                        }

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
                return lastPenEvent;
            }

            // Events 2, 3, 4 and 11 to 15 reach this point.
            resetViewState();
            return lastPenEvent;
        } catch (Throwable e) {
            return -1;
        }
    }
}
