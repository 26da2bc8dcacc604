/*
 * Dialog click handler that scales the given bitmap to the current original image's width and
 * height, makes it the new original, shows it on the canvas view and saves it as data in dataDir.
 * Unlike the canvas-resizing handlers, the drawing layers keep their size. A failed save is only
 * printed, and the analytics event still fires.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.ixsatec.App;
import com.ixsatec.activity.Valrivel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CompressSourceListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;
    public final Bitmap bitmap;

    public CompressSourceListener(Valrivel valrivel, Bitmap bitmap) {
        this.valrivel = valrivel;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // originalBitmap must already be set, because its width and height are read before it is
        // replaced.
        Valrivel.originalBitmap = App.getInstance().scaleBitmap(bitmap,
                Valrivel.originalBitmap.getWidth(), Valrivel.originalBitmap.getHeight());// 原图按原图缩小
        valrivel.canvasView.setImageBitmap(Valrivel.originalBitmap);
        // 保存
        try {
            App.getInstance().saveBitmapPng(Valrivel.originalBitmap,
                    valrivel.dataDir, "data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 统计事件,替换原图
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("kind", "yasuoyuantu");
        MobclickAgent.onEvent(valrivel, "tihuanyuantu", map);
    }
}
