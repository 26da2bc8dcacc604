/*
 * Handler for Entry that acts only on message code 7. Unless the entry was skipped, it records the
 * back button's size as the app's base dimensions, refreshes the screen size and opens the index.
 */
package app.valrivel.ui;

import android.os.Handler;
import android.os.Message;

import com.ixsatec.App;
import com.ixsatec.activity.Entry;

public class EntryPlayHandler extends Handler {
    public final Entry entry;

    public EntryPlayHandler(Entry entry) {
        this.entry = entry;
    }
    @Override
    public void handleMessage(Message m)
    {
        if (m.what == 7) {
            // When skipped is set, the message does nothing, so openIndex is not reached by this
            // path.
            if (!entry.skipped) {

                // Any Throwable while reading the button size is swallowed, so updateScreenSize
                // and openIndex still run with whatever base size the app already held.
                try{
                    if(entry.backButton!=null){
                        App.getInstance().baseHeight = entry.backButton.getHeight();
                        App.getInstance().baseWidth = entry.backButton.getWidth();
                    }
                }catch(Throwable t){

                }
                App.getInstance().updateScreenSize(entry);//更新
                entry.openIndex();
            }
        }
    }

}
