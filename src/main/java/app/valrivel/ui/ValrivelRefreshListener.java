/*
 * Dialog handler that clears the Valrivel drawing canvas on any click, whichever button or row the
 * which value names.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class ValrivelRefreshListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public ValrivelRefreshListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        valrivel.clearCanvas();
    }
}
