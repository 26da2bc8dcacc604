package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

/**
 * Empty click handler: it keeps the Valrivel reference but performs no action on click.
 */
public class ValrivelCancelListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;

    public ValrivelCancelListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
