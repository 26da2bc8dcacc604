package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library (no Maven artifact): a context that the
 * Java-only allocations and the blur intrinsic below run in.
 */
public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
