package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the loading dialog library (not served on Maven Central): a plain dialog that
 * shows its hint text.
 */
public class ZLoadingDialog extends Dialog {
    private final TextView text;

    /**
     * No loading animation is drawn, only the hint text.
     */
    public ZLoadingDialog(Context context) {
        super(context);
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public ZLoadingDialog setHintText(String hint) {
        text.setText(hint);
        return this;
    }
}
