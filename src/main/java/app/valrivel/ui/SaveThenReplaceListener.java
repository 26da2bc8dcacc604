/*
 * Handler for the save-first choice: it stores the current drawing as a history entry, then loads
 * the chosen file. The save runs before the load, so the new entry holds the drawing as it was
 * before replacement.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import java.io.File;

public class SaveThenReplaceListener implements DialogInterface.OnClickListener {
    public final HistoryVersionListener parent;
    public final File file;

    public SaveThenReplaceListener(HistoryVersionListener parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.handler.valrivel.saveHistory();
        parent.handler.valrivel.loadHistory(file);
    }
}
