/*
 * Handler for the Index activity that reacts only to message code 27 by opening the draft list;
 * every other message is ignored.
 */
package app.valrivel.ui;

import android.os.Handler;
import android.os.Message;

import com.ixsatec.activity.Index;

public class MessageHandler extends Handler {

    public final Index index;

    public MessageHandler(final Index index) {
        this.index = index;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 27) {
            index.openDraftList();
        }
    }
}
