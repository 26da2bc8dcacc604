package app.color;

import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;

/**
 * This utility class holds methods to create simple gradient shaders that can be used to color
 * various views.
 */
@SuppressWarnings("WeakerAccess")
public class ShaderFactory {
    /**
     * Factory method that creates a new {@link Shader} to display and color spectrum.
     *
     * @param hsvColor Hue of the color.
     * @param component The {@link ColorComponent} to use to create shader.
     * @param w Defines the right ending point that this shader will draw.
     * @param h Defines the bottom ending point that this shader will draw.
     * @return A {@link Shader} object containing the resulting gradient. null if the argument
     * "component" is RED, GREEN or BLUE
     */
    public static Shader createSatValShader(float hsvColor, ColorComponent component, int w, int h) {
        // hsvColor is a hue in degrees. Only HUE, SAT and VAL build a shader; RED, GREEN and BLUE
        // get null.
        switch (component) {
            case SAT:
            case VAL:
            case HUE:
                // Horizontal: white on the left, the hue at full saturation and value on the
                // right.
                LinearGradient lgX = new LinearGradient(0, 0, w, 0, 0xffffffff,
                        Color.HSVToColor(new float[] { hsvColor, 1f, 1f }), Shader.TileMode.CLAMP);
                // Vertical: white at the top, black at the bottom. MULTIPLY makes the top-right
                // corner the pure hue and the whole bottom edge black.
                LinearGradient lgY = new LinearGradient(0, 0, 0, h, 0xffffffff, 0xff000000,
                        Shader.TileMode.CLAMP);
                return new ComposeShader(lgY, lgX, PorterDuff.Mode.MULTIPLY);
            default:
                return null;
        }
    }

    /**
     * Factory method that creates a new {@link Shader} to display and color to be used when
     * Hue is the {@link ColorComponent}.
     *
     * @param component The {@link ColorComponent} to use to create shader.
     * @param w Defines the right ending point that this shader will draw.
     * @param h Defines the bottom ending point that this shader will draw.
     * @param vertical {@code true} to create a vertical shader.
     * @return A {@link Shader} object containing the resulting gradient. null if the argument
     * "component" is RED, GREEN or BLUE
     */
    public static Shader createHueStripShader(ColorComponent component, int w, int h, boolean vertical) {
        switch (component) {
            case SAT:
            case VAL:
            case HUE:
                // 181 stops at hue i*2 cover 0 to 360 degrees in 2-degree steps. 360 wraps to the
                // same hue as 0, so the strip starts and ends alike. Saturation and value stay at
                // 0.75 and 0.95.
                int colorArr[] = new int[181];
                float hsv[] = { 0, .75f, .95f };

                for (int i = 0; i < colorArr.length; i++) {
                    hsv[0] = i * 2;
                    colorArr[i] = Color.HSVToColor(hsv);
                }

                // Vertical runs top to bottom over h; otherwise the gradient runs left to right
                // over w.
                int[] pointAry =  vertical
                        ? new int[] { 0, h }
                        : new int[] { w, 0 };
                return new LinearGradient(0, 0, pointAry[0], pointAry[1], colorArr, null,
                        Shader.TileMode.CLAMP);
            default:
                return null;
        }
    }

    /**
     * Factory method that creates a new {@link Shader} to display and color different
     * component types and red, green, or blue.
     *
     * @param hsvColor Hus, saturation, and value, stored in an array, of the "to" color.
     * @param component The {@link ColorComponent} to use to create shader.
     * @param w Defines the right ending point that this shader will draw.
     * @param h Defines the bottom ending point that this shader will draw.
     * @param vertical {@code true} to create a vertical shader.
     * @return A {@link Shader} object containing the resulting gradient.
     */
    public static Shader createRgbChannelShader(float[] hsvColor, ColorComponent component, int w, int h, boolean vertical) {
        int fromColor = Color.HSVToColor(hsvColor);
        int toColor = Color.HSVToColor(hsvColor);

        // Both ends start from the same color and differ only in the chosen channel: cleared to 0
        // at the start, set to 255 at the end, alpha untouched. For example, hue 0 at full
        // saturation and value is 0xFFFF0000; GREEN yields 0xFFFF0000 to 0xFFFFFF00.
        final int rMask = 0x00FF0000;
        final int gMask = 0x0000FF00;
        final int bMask = 0x000000FF;

        switch (component) {
            case RED:
                fromColor = fromColor & ~(rMask);
                toColor = toColor | rMask;
                break;
            case GREEN:
                fromColor = fromColor & ~(gMask);
                toColor = toColor | gMask;
                break;
            // Every component other than RED and GREEN, including HUE, SAT and VAL, takes the blue
            // path.
            default: // BLUE:
                fromColor = fromColor & ~(bMask);
                toColor = toColor | bMask;
                break;
        }

        int[] pointAry = vertical
                ? new int[] { 0, h }
                : new int[] { w, 0 };
        return new LinearGradient(0, 0, pointAry[0], pointAry[1], fromColor, toColor,
                Shader.TileMode.CLAMP);
    }
}
