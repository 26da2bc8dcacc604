package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

/**
 * The click does nothing, so valrivel is left unchanged.
 */
public class ValrivelCancelListener2 implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;
    public ValrivelCancelListener2(Valrivel valrivel) {
        this.valrivel = valrivel;
    }
    @Override public void onClick (DialogInterface dlg, int sum) {
    }
}
