/*
 * Dialog handler that, on any click, calls show on the stored AlertDialog.Builder, so one prompt
 * opens another; each click builds and displays a new dialog from that builder.
 */
package app.valrivel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class ValrivelAlertDisplayListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;
    public final AlertDialog.Builder builder;

    public ValrivelAlertDisplayListener(final Valrivel valrivel, final AlertDialog.Builder builder) {
        this.valrivel = valrivel;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        builder.show();
    }
}
