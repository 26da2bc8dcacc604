/*
 * Each dialog button press becomes a single adjustAlpha call with constant arguments on the
 * Valrivel kept from the constructor; onClick's parameters play no part.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class LightenLineLayerListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public LightenLineLayerListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes false with 1, the counterpart of DarkenLineLayerListener's true.
        valrivel.adjustAlpha(false, 1);
    }
}
