/*
 * Handles two message codes posted to Valrivel. Code 16 shows an undo-lag toast. Code 25
 * recomputes the static totalStrokes from the saved action folder plus the in-memory actionList
 * and writes it to the gxAddSum label.
 */
package app.valrivel.ui;

import android.os.Handler;
import android.os.Message;

import com.ixsatec.App;
import com.ixsatec.activity.Valrivel;

import java.io.File;

/**
 * Stroke-count and undo-lag messages for Valrivel.
 */
public class ValrivelMessageHandler extends Handler {
    public final Valrivel valrivel;
    public ValrivelMessageHandler(Valrivel valrivel) {
        this.valrivel = valrivel;
    }
    @Override
    public void handleMessage(Message m)
    {
        if (m.what == 16) {
            App.getInstance().showToast(valrivel,"撤销卡顿，建议退出重进勾线（撤销列表将清空）");
        } else if (m.what == 25) {
            // A negative value from readFirstNumber is raised to 0 so the total never drops below
            // the list size.
            int i=App.getInstance().readFirstNumber(new File(valrivel.workDir+"action/"));
            if(i<0)    i=0;//安全
            // Example: a stored count of 12 with 3 listed actions gives 15. A null actionList
            // leaves just the stored count.
            Valrivel.totalStrokes = Valrivel.actionList!=null?i+Valrivel.actionList.size():i;

            valrivel.gxAddSum.setText("累计" + Valrivel.totalStrokes + "笔");
        }
    }

}
