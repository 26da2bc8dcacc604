/*
 * Click handler that shows a prepared AlertDialog builder, so one dialog's button can open the
 * next. Each click calls show again, which builds and shows a new dialog from the same builder.
 */
package app.valrivel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixsatec.activity.Valrivel;

public class ShowBuilderListener implements DialogInterface.OnClickListener {
    public final Valrivel valrivel;
    public final AlertDialog.Builder builder;

    public ShowBuilderListener(Valrivel valrivel, AlertDialog.Builder builder) {
        this.valrivel = valrivel;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        builder.show();
    }
}
