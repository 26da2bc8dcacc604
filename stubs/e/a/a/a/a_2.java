package e.a.a.a;

import android.app.Activity;

/**
 * Stand-in for the newbie guide library (not served on Maven Central): a(activity) is with(activity).
 */
public class a_2 {
    public static e.a.a.a.a.a_2 a(Activity activity) {
        return new e.a.a.a.a.a_2(activity);
    }
}
