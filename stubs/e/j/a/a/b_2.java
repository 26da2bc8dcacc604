package e.j.a.a;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the loading dialog library (not served on Maven Central): a plain dialog that
 * shows its hint text. a() closes it, as dismiss() does.
 */
public class b_2 extends Dialog {

    public b_2(Context context, String hint) {
        super(context);
        TextView text = new TextView(context);
        text.setText(hint);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public void a() {
        dismiss();
    }
}
