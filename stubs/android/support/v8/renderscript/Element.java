package android.support.v8.renderscript;

/** Stand-in for RenderScript's element: only four 8-bit channels (ARGB_8888 pixels). */
public class Element {
    /**
     * This gives a fresh element on each call, while RenderScript caches one per context.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
