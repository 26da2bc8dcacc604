package android.support.v8.renderscript;

import android.graphics.Bitmap;

/** Stand-in for RenderScript's allocation: the pixels of a 2D ARGB image, kept in Java. */
public class Allocation {
    final Type type;
    final int[] pixels;

    Allocation(Type type) {
        this.type = type;
        pixels = new int[type.x * type.y];
    }

    /**
     * The rs argument is ignored here; in the support library the allocation belongs to that
     * context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation(new Type(b.getWidth(), b.getHeight()));
        b.getPixels(a.pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return a;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }

    /** Nothing native to free here: the collector reclaims the Java arrays. */
    public void destroy() {
    }
}
