/*
 * Dialog button listener that opens the privacy policy on its Index, whichever button index is
 * passed.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Index;

public class IndexActionClickListener implements DialogInterface.OnClickListener {
    public final Index index;

    public IndexActionClickListener(Index index) {
        this.index = index;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        index.showPrivacyPolicy();
    }

}
