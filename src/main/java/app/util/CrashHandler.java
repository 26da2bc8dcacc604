/*
 * Handles uncaught exceptions. For a non-null throwable it starts a toast thread, waits two
 * seconds and then calls App.exitApp. A null throwable goes to the handler that was the default at
 * construction, or to the same exit path when there was none.
 */
package app.util;

import com.ixsatec.App;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public App app;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(App app) {
        this.app = app;
        // This captures whichever handler is the default when the object is built, and delegation
        // only ever goes there.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static App getApp(CrashHandler crashHandler) {
        return crashHandler.app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // handleException runs first and has already started the toast thread by the time it
        // returns true.
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                // The pause gives the toast thread time to show its message before the app exits.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            app.exitApp();
        }
    }

    public final boolean handleException(Throwable throwable) {
        if (throwable == null)
            return false;
        new CrashToastThread(this, throwable).start();
        return true;
    }

}
