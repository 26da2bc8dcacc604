/*
 * Dialog button listener that receives a Valrivel when created and keeps it as a public final
 * field; the dialog's default handling is all a press causes.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

/**
 * The click does nothing, so valrivel is left unchanged.
 */
public class ResizeCancelListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;
    public ResizeCancelListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }
    @Override public void onClick (DialogInterface dlg, int which) {
    }
}
