/*
 * Blurs a bitmap with the RenderScript blur intrinsic and returns a new bitmap with the input's
 * size and config. All calls share one static RenderScript context. initRenderScript must run
 * before blur, which otherwise throws IllegalStateException.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {

    public static RenderScript renderScript;
    
    /**
     * @param radius  between 0 and 25 exclusive, other values fall back to 1.5
     */
    public static Bitmap blur(Bitmap bmpOriginal, float radius) {
        if (renderScript == null) throw new IllegalStateException(
                RenderScriptBlur.class.getSimpleName() + " did not initialize.");

        // Out-of-range radii are replaced, not clamped, so 30 becomes 1.5 rather than 25, and 0
        // also becomes 1.5.
        if (radius <= 0 || radius >= 25) radius = 1.5f;
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bmpOriginal);
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());

        // U8_4 means four 8-bit channels per pixel, which is the element type the intrinsic is
        // created with here.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setInput(tmpIn);
        blurScript.setRadius(radius);
        blurScript.forEach(tmpOut);

        // The result is sized and configured like the input, so the output allocation's data fits
        // it for copyTo.
        Bitmap bmpResult = Bitmap.createBitmap(
                bmpOriginal.getWidth(), bmpOriginal.getHeight(), bmpOriginal.getConfig());
        tmpOut.copyTo(bmpResult);
        // The allocations and the script hold native memory, so each call frees its own.
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        return bmpResult;
    }

    public static void initRenderScript(Context context) {
        // The application context is used so the shared RenderScript is not tied to a single
        // Activity.
        renderScript = RenderScript.create(context.getApplicationContext());
    }

}
