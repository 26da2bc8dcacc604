/*
 * Dialog button listener that swaps the drawing's base image for a given bitmap. It scales that
 * bitmap to the size of the current static Valrivel.originalBitmap, shows it on the canvas, saves
 * it as a PNG named data in dataDir, and logs an analytics event.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.ixsatec.App;
import com.ixsatec.activity.Valrivel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ReplaceBitmapClickListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;
    public final Bitmap bitmap;
    public ReplaceBitmapClickListener(Valrivel valrivel, Bitmap bitmap) {
        this.valrivel = valrivel;
        this.bitmap = bitmap;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        // originalBitmap must already be set, because its width and height give the target size.
        // The replaced bitmap is visible to every user of this static field.
        Valrivel.originalBitmap = App.getInstance().scaleBitmap(bitmap, Valrivel.originalBitmap.getWidth(), Valrivel.originalBitmap.getHeight());
        valrivel.canvasView.setImageBitmap(Valrivel.originalBitmap);
        // A failed save is only logged. The canvas already shows the new image and the analytics
        // event is still sent.
        try {
            App.getInstance().saveBitmapPng(Valrivel.originalBitmap, valrivel.dataDir, "data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event carries a single kind attribute alongside the event id.
        Map<String, String> map2 = new HashMap<>();
        map2.put("kind", "kuozhanyuantu");
        MobclickAgent.onEvent(valrivel,"tihuanyuantu", map2);
    }
}
