/*
 * Click handler for the history version list: it turns the tapped row into a file and opens a
 * second dialog asking whether to save the current drawing first or replace it directly.
 */
package app.valrivel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixsatec.R;

import java.io.File;

public class HistoryVersionListener implements DialogInterface.OnClickListener {
    public final WorkMenuListener handler;
    public final File[] files;

    public HistoryVersionListener(WorkMenuListener handler, File[] files) {
        this.handler = handler;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index; files must be in the same order as the list labels, which
        // WorkMenuListener ensures by sorting files before building them.
        File file = files[which];
        new AlertDialog.Builder(handler.valrivel).setTitle("替换暂存")
                .setIcon(R.drawable.logosmall)
                .setMessage("替换之前，是否先将当前画作保存为历史线稿？（防止替换出错无法回到当前状态）")
                .setPositiveButton("是", new SaveThenReplaceListener(this, file))
                .setNegativeButton("直接替换", new ReplaceDirectlyListener(this, file))
                .show();
    }
}
