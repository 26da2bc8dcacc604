/*
 * Handler for the direct-replace choice: it loads the chosen history file into the Valrivel
 * activity, reached through the parent listener's menu handler, without saving the current drawing
 * first.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import java.io.File;

public class ReplaceDirectlyListener implements DialogInterface.OnClickListener {
    public final HistoryVersionListener parent;
    public final File file;

    public ReplaceDirectlyListener(HistoryVersionListener parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.handler.valrivel.loadHistory(file);
    }
}
