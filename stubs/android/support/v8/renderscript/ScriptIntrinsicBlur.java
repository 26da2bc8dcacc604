package android.support.v8.renderscript;

/**
 * Stand-in for RenderScript's blur intrinsic: a separable Gaussian blur (sigma = radius / 3, as
 * RenderScript takes it) of each channel, done in Java.
 */
public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    /**
     * The element is not checked here, unlike RenderScript, which accepts only U8 or U8_4 elements
     * for this intrinsic.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Any radius is kept here, while RenderScript's intrinsic throws unless the radius is above 0
     * and at most 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void forEach(Allocation out) {
        int w = input.type.x, h = input.type.y, r = (int) Math.ceil(radius);
        float sigma = radius / 3f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, r, 1, w);
        pass(tmp, out.pixels, h, w, kernel, r, w, 1);
    }

    /** Convolves `lines` lines of `len` pixels; pixels are `step` apart, lines `lineStep` apart. */
    private static void pass(int[] src, int[] dst, int len, int lines, float[] kernel, int r, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int c = src[l * lineStep + Math.min(len - 1, Math.max(0, i + k)) * step];
                    float f = kernel[k + r];
                    a += (c >>> 24) * f;
                    red += ((c >> 16) & 0xFF) * f;
                    g += ((c >> 8) & 0xFF) * f;
                    b += (c & 0xFF) * f;
                }
                dst[l * lineStep + i * step] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }

    /** Nothing native to free here: the collector reclaims the Java arrays. */
    public void destroy() {
    }
}
