/*
 * Dialog click handler that makes the given bitmap the new original image, scales the line and
 * backup layers up to its size, saves all three into dataDir, then clears stored edit state and
 * logs an analytics event. All bitmaps are Valrivel statics shared with the editor. Saving and
 * reset share one try block: if any save throws, the deletions, editor reset, list reset and
 * analytics event are skipped and only the stack trace is printed.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.ixsatec.App;
import com.ixsatec.activity.Valrivel;
import com.ixsatec.activity.Index;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplaceSourceCopyListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;
    public final Bitmap bitmap;

    public ReplaceSourceCopyListener(Valrivel valrivel, Bitmap bitmap) {
        this.valrivel = valrivel;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // copy with the mutable flag yields a new editable ARGB_8888 bitmap, so later drawing on
        // originalBitmap leaves the passed bitmap untouched.
        Valrivel.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);// 原图改为当前图片
        // 扩张
        Valrivel.baseBitmap = App.getInstance().scaleBitmap(Valrivel.baseBitmap,
                bitmap.getWidth(), bitmap.getHeight());
        Valrivel.backupBitmap = App.getInstance().scaleBitmap(
                Valrivel.backupBitmap, bitmap.getWidth(), bitmap.getHeight());
        // 保存
        try {
            App.getInstance().saveBitmapPng(Valrivel.originalBitmap,
                    valrivel.dataDir, "data");
            App.getInstance().saveBitmapPng(Valrivel.baseBitmap, valrivel.dataDir,
                    "data2");
            App.getInstance().saveBitmapPng(Valrivel.backupBitmap,
                    valrivel.dataDir, "data6");
            File file5 = new File(Index.getFilesRoot() + "//valrivel/"
                    + Index.currentDraftId + "/", "data4");
            App.getInstance().deleteRecursive(file5);
            valrivel.initEditor();
            // A new empty list replaces the old one instead of clearing it, so other holders of
            // the previous list keep its contents.
            Valrivel.actionList = new ArrayList<>();
            File cfile = new File(valrivel.workDir + "/c.txt");
            App.getInstance().deleteRecursive(cfile);
            // 统计事件,替换原图
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("kind", "kuozhanhuoba");
            MobclickAgent.onEvent(valrivel, "tihuanyuantu", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
