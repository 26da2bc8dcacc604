/*
 * Dialog button listener whose click runs no code of its own. It can fill a button slot that needs
 * no action.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Index;

public class IndexNoopClickListener implements DialogInterface.OnClickListener {
    public final Index index;

    public IndexNoopClickListener(Index index) {
        this.index = index;
    }
    @Override public void onClick (DialogInterface dlg, int which) {

    }

}
