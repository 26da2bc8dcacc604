package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class ValrivelToggleOneListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public ValrivelToggleOneListener(final Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes true with 1; the clear-one handler passes false with the same value.
        valrivel.adjustAlpha(true, 1);
    }
}
