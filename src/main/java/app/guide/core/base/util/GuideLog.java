/*
 * Writes each message to logcat at debug level under one fixed tag.
 */
package app.guide.core.base.util;

import android.util.Log;

public class GuideLog {
    public static void log(String msg) {
        Log.d("NewbieGuide", msg);
    }
}
