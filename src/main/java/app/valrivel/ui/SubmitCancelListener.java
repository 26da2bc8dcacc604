/*
 * Holds the Valrivel passed at construction for use as a dialog button callback; a press adds
 * nothing beyond the dialog's own handling.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

/**
 * Click has no effect here; the stored activity is never read.
 */
public class SubmitCancelListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public SubmitCancelListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
