/*
 * Per press, makes one adjustAlpha call on the Valrivel supplied at construction, with arguments
 * fixed in the code rather than taken from the dialog.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class LightenColourLayerListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public LightenColourLayerListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes false with 6, the counterpart of DarkenColourLayerListener's true.
        valrivel.adjustAlpha(false, 6);
    }
}
