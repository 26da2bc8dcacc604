/*
 * Turns each dialog button press into one adjustAlpha call on the Valrivel given to the
 * constructor; the dialog and button index passed to onClick are not consulted.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class DarkenColourLayerListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public DarkenColourLayerListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes true with 6; LightenColourLayerListener passes false with the same value.
        valrivel.adjustAlpha(true, 6);
    }
}
