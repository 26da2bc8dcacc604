/*
 * Item action handler for the local draft list that, when Index is in mode -5, opens the tapped
 * draft for editing. It debounces taps through a click time shared on Index, parses the item's
 * data as a draft id, decodes that draft's stored image for the Valrivel activity, shows a loading
 * dialog and starts Valrivel for a result.
 */
package app.valrivel.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import app.galdarex.LocalItemAdapter;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.activity.Valrivel;
import com.ixsatec.activity.Index;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PaperDeleteListener implements LocalItemAdapter.OnItemActionListener {

    public final Index index;

    public PaperDeleteListener(final Index index) {
        this.index = index;
    }

    @Override
    public void onItemAction(View item, int position, String data) {
        try {
            // Locking on index makes the read, compare and write of lastClickTime one step; a tap
            // within 1000 ms of the last one returns early, e.g. a tap at 1400 ms after one at 600
            // ms gives 800, which is under 1000.
            synchronized (index) {
                long nowTime = System.currentTimeMillis();

                if (Math.abs(nowTime - index.lastClickTime) < 1000) {
                    return;
                }

                index.lastClickTime = nowTime;
            }

            // A non-numeric data string throws NumberFormatException, which the outer catch turns
            // into an error toast.
            int appId = Integer.parseInt(data);

            if (index.mode == -5) {
                Index.currentDraftId = appId;

                File file = new File(Index.getFilesRoot() + "//valrivel/" + Index.currentDraftId + "/data");

                // If the draft has no data file, nothing happens and no feedback is shown.
                if (file.exists()) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        // The decoded bitmap goes into a static field for the Valrivel activity to
                        // pick up.
                        Valrivel.originalBitmap = BitmapFactory.decodeStream(in);
                        Valrivel.hasPendingWork = false;

                        if (null != index.loadingDialog) {
                            index.loadingDialog.dismiss();
                        }

                        index.loadingDialog = App.getInstance().createLoadingDialog(index, index.loadingDialog, "正在加载~~<（￣▽￣）>");

                        Intent gerenIntent = new Intent(index, Valrivel.class);
                        // Request code 4 identifies this launch when the result comes back to
                        // Index.
                        index.startActivityForResult(gerenIntent, 4);
                        index.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Throwable ignored) {
            App.getInstance().showToast(index, "编号出错！");
        }
    }
}
