package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class ValrivelToggleSixListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public ValrivelToggleSixListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes true with 6; the clear-six handler passes false with the same value.
        valrivel.adjustAlpha(true, 6);
    }
}
