/*
 * Runs on its own thread to show a short toast, made of a fixed message plus the throwable's text,
 * using the application context of the given CrashHandler.
 */
package app.util;

import android.os.Looper;
import android.widget.Toast;

public class CrashToastThread extends Thread {

    public final Throwable throwable;
    public final CrashHandler crashHandler;

    public CrashToastThread(CrashHandler crashHandler, Throwable throwable) {
        this.crashHandler = crashHandler;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        // A Toast needs a Looper on the calling thread, so this thread prepares one and then loops
        // to process the toast's messages, and the loop does not return by itself.
        Looper.prepare();
        Toast.makeText(CrashHandler.getApp(crashHandler).getApplicationContext(),
                "\u5f88\u62b1\u6b49,\u7a0b\u5e8f\u51fa\u73b0\u5f02\u5e38,\u5c06\u5728\u4e00\u79d2\u949f\u540e\u5173\u95ed" + throwable.toString(),
                Toast.LENGTH_SHORT).show();
        Looper.loop();
    }

}
