/*
 * Draws one anti-aliased rounded rectangle filled with its current color, which starts as opaque
 * black. onSizeChanged works out the inset rectangle and the corner radius, onDraw only paints
 * them, and setColor invalidates the view so the next draw uses the new color.
 */
package app.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ColorView extends View {
    public Paint paint;
    public RectF rect;
    public float radius;

    public ColorView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // rect is only assigned in onSizeChanged, so drawing relies on a size having been set
        // first.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // inset and corner radius are a twentieth of the width
        float strokeWidth = w / 20f;
        // For w = 100 and h = 100, the inset is 5, rect is (5, 5, 95, 95) and the radius is 5.
        rect = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        radius = strokeWidth;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

}
