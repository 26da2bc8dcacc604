package app.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixsatec.R;

import java.util.ArrayList;

/**
 * A view that supports display and color selection simple shader-based gradients.
 */
public abstract class ColorShaderView extends View {
    /**
     * An interface that should be implemented to react to pointer events in this view.
     * The view is responsible for managing the set of {@link PointerListener}s; therefore, clients
     * are free to pass around instances as necessary.
     */
    public interface PointerListener {
        /**
         * Called whenever a pointer event occurs.
         *
         * @param x The X location within this view where the pointer event occurred.
         * @param y The Y location within this view where the pointer event occurred.
         * @param id The unique ID of the view that sent the event.
         * @return boolean {@code true} if the event is handled, else {@code false}.
         */
        boolean onPointer(float x, float y, int id);
    }

    public ColorComponent component;
    public ArrayList<PointerListener> pointerListeners = new ArrayList<>();
    public float[] hsv;
    public Paint shaderPaint;
    public Paint colorPaint;
    public boolean shaderDirty;

    public ColorShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorShaderView, 0, 0);

        try {
            // Attribute index 0 picks the component by enum ordinal and defaults to 0, which is
            // HUE. An index outside the enum throws, and the finally still recycles the array.
            final int index = a.getInteger(0, 0);
            component = ColorComponent.values()[index];
        } finally {
            a.recycle();
        }

        component = component == null ? ColorComponent.HUE : component;
        hsv = new float[] { 0f, 0f, 0f };
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setStyle(Paint.Style.FILL);
        shaderDirty = true;
    }

    /**
     * Adds a {@link PointerListener} to this view.
     *
     * @param listener The {@link PointerListener} to add.
     */
    public void addPointerListener(PointerListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per event.
        pointerListeners.add(listener);
    }

    /**
     * Creates a new view shader for this implementation.
     *
     * @return A {@link Shader} to be used when drawing this view.
     */
    public abstract Shader createShader();

    @Override
    public void invalidate() {
        // The shader is rebuilt only when marked dirty, just before the redraw is requested, so
        // createShader sees the current size and color.
        if (shaderDirty) {
            shaderPaint.setShader(createShader());
            shaderDirty = false;
        }

        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPaint(shaderPaint);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Forces a software layer for this view's drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shaders span the view's width and height, so a size change needs a new one.
        shaderDirty = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when at least one listener exists and the event's action index is 0.
        if (!(pointerListeners.isEmpty() || event.getActionIndex() != 0)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    boolean result = false;

                    // Coordinates are fractions of the view size clamped to 0..1: x 150 in a
                    // 300-wide view gives 0.5, and a drag to -20 gives 0. Every listener is
                    // called, and the result is true if any of them handled the event.
                    for (PointerListener listener : pointerListeners) {
                        result |= listener.onPointer(
                                MathUtils.clamp(event.getX() / getWidth(), 0f, 1f),
                                MathUtils.clamp(event.getY() / getHeight(), 0f, 1f),
                                getId());
                    }

                    return result;
                case MotionEvent.ACTION_CANCEL:
                default:
                    // Do nothing
            }
        }

        return false;
    }

    /**
     * Sets the HSV color for this view.
     *
     * @param hsv A vector of hue, saturation, and value values.
     */
    public void setHsv(float[] hsv) {
        // The array is cloned, so later changes by the caller do not reach this view.
        this.hsv = hsv.clone();
        colorPaint.setColor(Color.HSVToColor(hsv));
        shaderDirty = true;
        invalidate();
    }
}
