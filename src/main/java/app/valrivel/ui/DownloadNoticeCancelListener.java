/*
 * Dialog button callback holding the Set activity passed in; pressing the button leaves any
 * dismissal to the dialog itself.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Set;

/**
 * Click does nothing; the stored set reference is never read.
 */
public class DownloadNoticeCancelListener implements DialogInterface.OnClickListener {

    public final Set set;

    public DownloadNoticeCancelListener(final Set set) {
        this.set = set;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
