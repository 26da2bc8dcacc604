/*
 * List-choice handler that maps the tapped row to a pickColor code and forwards it, with the
 * stored mode and index, to the Valrivel activity.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class ValrivelChoiceListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;
    public final int mode;
    public final int index;

    public ValrivelChoiceListener(final Valrivel valrivel, final int mode, final int index) {
        this.valrivel = valrivel;
        this.mode = mode;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 passes 1, row 1 passes 6 and row 2 passes 2; any other which value, such as a
        // button constant, is ignored.
        if (which == 0) {
            valrivel.pickColor(1, mode, index);
        } else if (which == 1) {
            valrivel.pickColor(6, mode, index);
        } else if (which == 2) {
            valrivel.pickColor(2, mode, index);
        }
    }
}
