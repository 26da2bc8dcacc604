/*
 * Handles the work menu of the drawing screen: the tapped index 0 to 8 picks one action on the
 * Valrivel activity, such as submitting, saving, history versions, contrast, picking a new source
 * image or swapping layers. Branches that need a follow-up dialog only build it into alert, and a
 * single show at the end displays it, so each click opens at most one such dialog. Any other index
 * matches no branch and does nothing. Shared drawing state lives in Valrivel statics such as
 * baseBitmap, backupBitmap, actionList and totalStrokes.
 */
package app.valrivel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.activity.Valrivel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class WorkMenuListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;

    public WorkMenuListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays null for branches that act directly; only the info branch and the history branch
        // with files present set it.
        AlertDialog.Builder alert = null;
        if (which == 0) {
            // 投稿
            valrivel.showSubmitDialog();

        } else if (which == 1) {
            // 作品信息
            String time = "未知";
            long init = 0;
            // workDir is joined to start with no separator, so it must already end with a slash;
            // if start is missing, init stays 0 and the time stays 未知.
            File file = new File(valrivel.workDir + "start");
            if (file.exists()) {
                init = file.lastModified();
            }
            // File.lastModified returns 0 on error, so this check also keeps the 未知 text in that
            // case.
            if (init > 0) {
                Date date2 = new Date(init);
                SimpleDateFormat sf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                time = sf2.format(date2);
            }
            String dt;
            // useTime is read as milliseconds: 5400000 gives 1小时30分钟, and anything under
            // 3600000 gives minutes only.
            if (Valrivel.useTime < 3600000) {
                // Integer division truncates: 119999 ms shows 1分钟, and anything under 60000 shows
                // 0分钟.
                dt = Valrivel.useTime / (1000 * 60) + "分钟";
            } else {
                dt = Valrivel.useTime / (1000 * 60 * 60) + "小时"
                        + Valrivel.useTime % (1000 * 60 * 60) / (1000 * 60) + "分钟";
            }
            // The stroke count read from the action folder is clamped to at least 0, then the
            // in-memory actionList size is added: 40 stored plus 5 pending gives 45.
            Valrivel.totalStrokes = App.getInstance().readFirstNumber(
                    new File(valrivel.workDir + "action/"));
            if (Valrivel.totalStrokes < 0) {
                Valrivel.totalStrokes = 0;
            }
            if (Valrivel.actionList != null) {
                Valrivel.totalStrokes = Valrivel.totalStrokes + Valrivel.actionList.size();
            }
            // The size line reads baseBitmap, so it must be non-null when this menu entry is
            // chosen.
            alert = new AlertDialog.Builder(valrivel)
                    .setTitle("作品信息")
                    .setIcon(R.drawable.logosmall)
                    .setMessage(
                            "创建时间:"
                                    + time
                                    + "\r\n尺寸:"
                                    + Valrivel.baseBitmap.getWidth()
                                    + "×"
                                    + Valrivel.baseBitmap.getHeight()
                                    + "(宽×高)\r\n总笔数:"
                                    + Valrivel.totalStrokes
                                    + "\r\n作画持续时长:"
                                    + dt)
                    .setPositiveButton("ok", new InfoOkListener(this));
        } else if (which == 2) {
            valrivel.stopGuide();

        } else if (which == 3) {
            // 保存作品
            valrivel.showSaveDialog();
        } else if (which == 4) {
            // 历史版本
            File baseDir = new File(valrivel.workDir + "history/");
            if (!baseDir.exists()) {
                App.getInstance().showDialog(valrivel, "没有可用历史记录!");
            } else {
                // Each history entry with no same-named partner in history6/ is deleted, so only
                // paired entries are offered.
                File[] fs5 = baseDir.listFiles();
                for (File file5 : fs5) {
                    File file6 = new File(valrivel.workDir + "history6/" + file5.getName());
                    if (!file6.exists()) {
                        App.getInstance().deleteRecursive(file5);
                    }
                }
                // The folder is listed again after the deletions, so removed entries are not shown
                // and an emptied folder gets the no-history message.
                File[] files = baseDir.listFiles();
                if (files.length <= 0) {
                    App.getInstance().showDialog(valrivel, "没有可用历史记录!");
                } else {
                    String[] items = new String[files.length];
                    // Newest first puts the latest file at row 0; labels count down, so with 3
                    // files the rows read 版本3, 版本2, 版本1.
                    Arrays.sort(files, new NewestFirstComparator(this));
                    for (int i = 0; i < files.length; i++) {
                        long modified = files[i].lastModified();
                        Date date = new Date(modified);
                        SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH:mm");
                        String time3 = format.format(date);
                        items[i] = "版本" + (files.length - i) + "  创建时间:" + time3;
                    }
                    // HistoryVersionListener receives the same sorted array, so a row index maps
                    // straight to its file.
                    alert = new AlertDialog.Builder(valrivel)
                            .setTitle("请选择历史版本:替换后不可撤销")
                            .setIcon(R.drawable.logosmall)
                            .setItems(items, new HistoryVersionListener(this, files));
                }
            }
        } else if (which == 5) {
            // 暂存
            valrivel.saveHistory();
            App.getInstance().showDialog(valrivel, "历史线稿保存成功!");
        } else if (which == 6) {
            // 调对比度
            valrivel.showToneDialog();
        } else if (which == 7) {
            // 替换原图
            Intent getAlbum = new Intent(Intent.ACTION_PICK);
            getAlbum.setType("image/*"); // 设置要查看的类型
            // The picked image comes back to valrivel with request code 2.
            valrivel.startActivityForResult(getAlbum, 2);
        } else if (which == 8) {
            // The swap is allowed only while canSaveAll is set; otherwise a toast says it needs
            // coloring mode.
            if (valrivel.canSaveAll) {
                // 交换上色图层和线稿图层
                Bitmap temp = Valrivel.baseBitmap;
                Valrivel.baseBitmap = Valrivel.backupBitmap;
                Valrivel.backupBitmap = temp;
                // Both canvases are rebuilt because a Canvas draws into the bitmap it was created
                // with; without this, mainCanvas would keep drawing into what is now the backup
                // layer.
                valrivel.mainCanvas = new Canvas(Valrivel.baseBitmap);
                valrivel.overlayCanvas2 = new Canvas(Valrivel.backupBitmap);
                // Views are refreshed only for layers currently marked visible.
                if (valrivel.editedVisible) {
                    valrivel.editedView.setImageBitmap(Valrivel.baseBitmap);
                    valrivel.editedView.setVisibility(View.VISIBLE);
                }
                if (valrivel.isLayerVisible) {
                    valrivel.colorLayerView.setImageBitmap(Valrivel.backupBitmap);
                    valrivel.colorLayerView.setVisibility(View.VISIBLE);
                }
                // Records the swap with action code 13 once both bitmaps and canvases are in
                // place.
                valrivel.recordAction((byte) 13);
                App.getInstance().showToast(valrivel, "对调线稿层与上色层");
            } else {
                App.getInstance().showToast(valrivel, "上色模式下才能操作");
            }
        }
        // 弹出alertdialog
        if (alert != null) {
            alert.show();
        }
    }
}
