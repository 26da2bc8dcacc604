/*
 * Dialog handler in the Set activity that copies the input text into Set.userName and, if it is
 * not empty, sets the activity state and starts a server request thread to send it.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixsatec.App;
import com.ixsatec.activity.Set;

public class SetFeedbackSendListener implements DialogInterface.OnClickListener {

    public final Set set;
    public final EditText input;

    public SetFeedbackSendListener(final Set set, final EditText input) {
        this.set = set;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        set.userName = input.getText().toString();

        // An empty entry is still stored in userName but starts no request and shows no toast.
        if (!set.userName.equals("")) {
            set.lastActivityTime = System.currentTimeMillis();
            // idleState stays 1 until SetMessageHandler resets it to 0 on message 7, 8 or 90.
            set.idleState = 1;

            set.new ServerRequestThread(2, 1076).start();
            App.getInstance().showToast(set, "正在发送中");
        }
    }
}
