/*
 * Dialog handler in the Valrivel activity that draws only the current outline bitmap onto a white
 * canvas of the same size. It saves that to the gallery, recycles it and logs an analytics save
 * event of kind gouxian.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixsatec.App;
import com.ixsatec.activity.Valrivel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SaveOutlineListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public SaveOutlineListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 创建一张空的白纸
        Bitmap bm = Bitmap.createBitmap(Valrivel.baseBitmap.getWidth(), Valrivel.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(bm);
        newCanvas.drawColor(Color.WHITE);

        Paint fgPaint = new Paint();
        fgPaint.setAlpha(255);
        // SRC_OVER lays the outline over the white fill so transparent pixels come out white; the
        // mode is also written to the activity's eraseXfermode field, replacing whatever mode it
        // held.
        valrivel.eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        fgPaint.setXfermode(valrivel.eraseXfermode);
        // src and dst are identical, so the outline is copied at 1:1 scale, e.g. 1080x1920 in and
        // 1080x1920 out.
        Rect src = new Rect(0, 0, Valrivel.baseBitmap.getWidth(), Valrivel.baseBitmap.getHeight());
        Rect dst = new Rect(0, 0, Valrivel.baseBitmap.getWidth(), Valrivel.baseBitmap.getHeight());
        newCanvas.drawBitmap(Valrivel.baseBitmap, src, dst, fgPaint);

        // The bitmap is recycled right after this call, so saveImageToGallery has to finish using
        // it before it returns.
        App.getInstance().saveImageToGallery(valrivel, bm, false);

        // 内存回收
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("kind", "gouxian");

        MobclickAgent.onEvent(valrivel, "save", map);
    }
}
