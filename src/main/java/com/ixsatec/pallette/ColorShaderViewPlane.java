/*
 * Square gradient surface whose x and y axes map two color components, with a circular marker at
 * the current color. createShader builds the saturation/value shader for the current hue whatever
 * the component. getPosition maps hsv to x and y fractions for each component, and onDraw draws
 * the superclass content and then the marker.
 */
package com.ixsatec.pallette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import app.color.ColorComponent;
import app.color.ShaderFactory;
import app.color.ColorShaderView;

public class ColorShaderViewPlane extends ColorShaderView {
    /**
     * Reused by onDraw so that drawing allocates no new array.
     */
    public float position[];
    public Paint strokePaint;

    public ColorShaderViewPlane(Context context, AttributeSet attrs) {
        super(context, attrs);
        position = new float[2];
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.WHITE);
    }

    @Override
    public Shader createShader() {
        switch (component) {
            // default shares the HUE branch, so every component gets the saturation/value shader.
            default:
            case HUE:
                return ShaderFactory.createSatValShader(hsv[0], ColorComponent.HUE, getWidth(), getHeight());
        }
    }

    /**
     * @param buffer pre-allocated buffer, or null
     * @return current positions of the pointer on the x- and y-axis
     */
    public float[] getPosition(float[] buffer) {
        float result[] = buffer == null ? new float[2] : buffer;
        // Every case gives fractions in [0, 1]; the RGB cases divide channels 0–255 by 255.
        switch (component) {
            case HUE: {
                result[0] = hsv[1]; // S
                result[1] = hsv[2]; // V
                break;
            }
            case SAT: {
                result[0] = hsv[2];
                result[1] = hsv[0] / 360;
                break;
            }
            case VAL: {
                result[0] = hsv[0] / 360;
                result[1] = hsv[1];
                break;
            }
            case RED: {
                result[0] = (float) Color.green(Color.HSVToColor(hsv)) / 0xFF;
                result[1] = (float) Color.blue(Color.HSVToColor(hsv)) / 0xFF;
                break;
            }
            case GREEN: {
                result[0] = (float) Color.blue(Color.HSVToColor(hsv)) / 0xFF;
                result[1] = (float) Color.red(Color.HSVToColor(hsv)) / 0xFF;
                break;
            }
            case BLUE: {
                result[0] = (float) Color.red(Color.HSVToColor(hsv)) / 0xFF;
                result[1] = (float) Color.green(Color.HSVToColor(hsv)) / 0xFF;
                break;
            }
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getPosition(position);
        // y is flipped so that a fraction of 1 sits at the top. With height 600 and value 0.25 the
        // marker is at y = 450. It is a 30 px circle filled with colorPaint, then outlined by the
        // 2 px white stroke.
        canvas.drawCircle(position[0] * getWidth(), (1 - position[1]) * getHeight(), 30, colorPaint);
        canvas.drawCircle(position[0] * getWidth(), (1 - position[1]) * getHeight(), 30, strokePaint);
    }
}
