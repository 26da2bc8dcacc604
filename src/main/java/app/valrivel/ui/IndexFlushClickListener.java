/*
 * Dialog button listener that calls App.rateApp on click. It ignores the dialog and button
 * arguments and never reads the stored Index.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Index;

public class IndexFlushClickListener implements DialogInterface.OnClickListener {
    public final Index index;

    public IndexFlushClickListener(Index index) {
        this.index = index;
    }
    @Override public void onClick (DialogInterface dlg, int sum) {
        App.getInstance().rateApp();
    }

}
