/*
 * Handler that lets ValrivelResult close itself or rebuild its result from messages. Code 404
 * finishes the screen with a slide-back animation, code 2 calls generateResult, and any other code
 * is ignored.
 */
package app.valrivel.ui;

import android.os.Handler;
import android.os.Message;

import com.ixsatec.R;
import com.ixsatec.activity.ValrivelResult;

public class ResultFinishHandler extends Handler {
    public final ValrivelResult resultActivity;
    public ResultFinishHandler(ValrivelResult resultActivity) {
        this.resultActivity = resultActivity;
    }
    @Override
    public void handleMessage(Message m)
    {
        if (m.what == 404) {
            resultActivity.finish();
            resultActivity.overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright);
        } else if (m.what == 2) {
            resultActivity.generateResult();
        }
    }

}
