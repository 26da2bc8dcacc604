/*
 * Horizontal bar that paints the gradient of one color component with a round thumb at the current
 * value. component and hsv come from ColorShaderView. createShader chooses the gradient, and
 * getPosition turns hsv into the thumb's fraction along the bar. onSizeChanged builds the thumb
 * and ring paths centered at x = 0, and onDraw shifts them to the thumb position and back.
 * onSizeChanged has to run before onDraw so that bounds and paths match the view size.
 */
package com.ixsatec.pallette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;

import app.color.ColorComponent;
import app.color.ShaderFactory;
import app.color.ColorShaderView;

public class ColorShaderViewBar extends ColorShaderView {
    public Path thumbPath, ringPath;
    public Paint paint;
    /**
     * Range the thumb center is clamped to, one thumb radius in from each end.
     */
    public float minX, maxX, centerY;

    public RectF bounds;

    public ColorShaderViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        thumbPath = new Path();
        ringPath = new Path();
        bounds = new RectF();
    }

    @Override
    public Shader createShader() {
        switch (component) {
            case HUE:
                return ShaderFactory.createHueStripShader(ColorComponent.HUE, getWidth(), getHeight(), false);
            case SAT:
            case VAL:
                // The saturation or value bar runs that component from 0 to 1 at the current color.
                float[] from = hsv.clone(), to = hsv.clone();
                // The ordinal is used as the hsv index, so SAT must be constant 1 and VAL constant
                // 2.
                from[component.ordinal()] = 0;
                to[component.ordinal()] = 1;
                return new LinearGradient(0, 0, getWidth(), 0, Color.HSVToColor(from), Color.HSVToColor(to),
                        Shader.TileMode.CLAMP);
            default:
                // Reached by RED, GREEN, BLUE and any other component.
                return ShaderFactory.createRgbChannelShader(hsv, component, getWidth(), getHeight(), false);
        }
    }


    /**
     * The x position is in [0, 1]; the y position is half the view height in pixels.
     */
    public float[] getPosition(float[] buffer) {
        float result[] = buffer == null ? new float[2] : buffer;
        // Only the x fraction depends on the component.
        result[1] = 0.5f * getHeight();
        switch (component) {
            case HUE:
                result[0] = hsv[0] / 360;
                break;
            case SAT:
                result[0] = hsv[1];
                break;
            case VAL:
                result[0] = hsv[2];
                break;
            case RED:
                // A channel from 0 to 255 scaled to 0–1, for example 51 gives 0.2.
                result[0] = (float) Color.red(Color.HSVToColor(hsv)) / 0xFF;
                break;
            case GREEN:
                result[0] = (float) Color.green(Color.HSVToColor(hsv)) / 0xFF;
                break;
            case BLUE:
                result[0] = (float) Color.blue(Color.HSVToColor(hsv)) / 0xFF;
                break;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bounds, getHeight() * 0.5f, getHeight() * 0.5f, shaderPaint);
        // With width 400 and height 40 the range is 16 to 384, so a position of 0 still draws the
        // thumb at 16.
        float thumbX = MathUtils.clamp(getPosition(null)[0] * getWidth(), minX, maxX);
        // Each offset is undone right after drawing, so the stored paths stay centered at x = 0
        // for the next frame.
        thumbPath.offset(thumbX, 0);
        canvas.drawPath(thumbPath, paint);
        thumbPath.offset(-thumbX, 0);
        ringPath.offset(thumbX, 0);
        canvas.drawPath(ringPath, colorPaint);
        ringPath.offset(-thumbX, 0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        bounds.set(0, 0, w, h);
        float thumbRadius = h * 0.4f;
        minX = thumbRadius;
        maxX = w - thumbRadius;
        centerY = h * 0.5f;
        thumbPath.reset();
        // The outer circle (0.45 h) and the inner circle (0.4 h) wind in opposite directions, so
        // under the default winding fill only a white ring remains. With h = 40 that ring is 2 px
        // wide. ringPath fills the inner disc with colorPaint.
        thumbPath.addCircle(0, centerY, centerY * 0.9f, Path.Direction.CCW);
        thumbPath.addCircle(0, centerY, thumbRadius, Path.Direction.CW);
        ringPath.reset();
        ringPath.addCircle(0, centerY, thumbRadius, Path.Direction.CCW);
    }
}
