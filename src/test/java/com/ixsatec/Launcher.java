/*
 * Keeps its own back stack of activity controllers and drives their lifecycles by hand. start
 * creates the root, and pump repeatedly advances the main looper by real elapsed time and calls
 * step. step either tears down a finishing top activity, hands its result to the one below and
 * resumes it, or builds the next activity that the top one started. requests runs alongside stack
 * with one entry for each activity that step started, so the root has none, and tests read the
 * current screen through top or the value pump returns.
 */
package com.ixsatec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app under Robolectric: starts an activity, pumps the main
 * looper in real time, starts each activity that the one on top asks for, and hands results back
 * when an activity finishes.
 */
public class Launcher {
    /**
     * The head is the activity on screen; every entry below it has been paused and stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Holds the start request behind each activity above the root, newest first, so popping it
     * when the top activity finishes pairs it with that activity.
     */
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();

    public Launcher() {
        // As on a device, external storage is mounted and reports the host disk's free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN)).setup();
        stack.push(c);
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Pumps for ms of real time, following started and finished activities as it goes. */
    public Activity pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // The looper's clock moves on with real time, so delayed messages and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        // A final idle runs whatever is already due at the current clock before the top activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    /** Pumps until an activity of cls is on top, or fails after ms. */
    public <T extends Activity> T pumpUntil(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each round pumps 20 ms and checks the activity then on top, so the wait ends soon
            // after the target appears.
            if (cls.isInstance(pump(20))) {
                return cls.cast(top());
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on top, but " + top());
    }

    /**
     * Makes at most one transition per call, so a chain of starts or finishes unfolds over several
     * pump rounds.
     */
    private void step() {
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            ShadowActivity.IntentForResult request = requests.isEmpty() ? null : requests.pop();
            Activity parent = top();
            if (parent != null) {
                // A plain startActivity records request code -1, so only starts made for a result
                // pass the finished activity's result code and data to its parent.
                if (request != null && request.requestCode >= 0) {
                    shadowOf(parent).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                // The parent comes back through restart and resume, as it would when the activity
                // above it closes.
                stack.peek().restart().resume();
            }
            return;
        }
        // Only the app's own activities are followed; other intents (the gallery, the market)
        // stay for the test to answer.
        ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        if (next == null || next.intent.getComponent() == null) {
            return;
        }
        // Removes the intent just peeked so the same start is not followed twice.
        shadow.getNextStartedActivityForResult();
        try {
            Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The current top is paused and stopped before the new activity is created, in the
            // order a device uses.
            stack.peek().pause().stop();
            requests.push(next);
            stack.push(Robolectric.buildActivity(cls, next.intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves for another app (the market, the browser) and comes back. */
    public void leaveAndReturn() {
        stack.peek().pause().stop().restart().resume();
    }

    /** Writes what the top activity shows to a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both sides are at least 1 because createBitmap rejects a zero size, which a window not
        // yet laid out would give.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
