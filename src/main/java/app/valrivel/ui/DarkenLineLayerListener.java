/*
 * Each press of the dialog button it is set on calls adjustAlpha once with fixed arguments on the
 * stored Valrivel, whichever button or dialog fired it.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class DarkenLineLayerListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public DarkenLineLayerListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes true with 1; LightenLineLayerListener passes false with the same value.
        valrivel.adjustAlpha(true, 1);
    }
}
