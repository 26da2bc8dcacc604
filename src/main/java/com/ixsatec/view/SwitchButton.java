/*
 * Draws a two-state switch entirely in onDraw from one boolean; switchOn and switchOff set it and
 * call invalidate, so the next frame repaints the track and the knob.
 */
package com.ixsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch that only shows its state: a track, pink when on and grey when off, with
 * the knob at the matching end. The screen that holds it sets the state.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean on;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchOn() {
        on = true;
        invalidate();
    }

    public void switchOff() {
        on = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(on ? 0xFFE91E63 : 0xFFBDBDBD);
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob's radius is half the height less 2 pixels, leaving a 2-pixel rim, and its
        // centre sits half a height in from the matching end: for a 100×40 view, x=80 when on and
        // x=20 when off.
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
