package e.i.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the uCrop library (not served on Maven Central): builds the request for
 * CropActivity and reads its result. b(intent) is getOutput and a(intent) getError.
 */
public class a_2 {
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "e.i.a.InputUri";
    static final String EXTRA_OUTPUT = "e.i.a.OutputUri";
    static final String EXTRA_MAX_WIDTH = "e.i.a.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "e.i.a.MaxHeight";
    static final String EXTRA_ERROR = "e.i.a.Error";

    private final Intent request = new Intent();

    private a_2(Uri source, Uri destination) {
        request.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT, destination);
    }

    public static a_2 of(Uri source, Uri destination) {
        return new a_2(source, destination);
    }

    public a_2 withMaxResultSize(int width, int height) {
        request.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        request.setClass(activity, CropActivity.class);
        activity.startActivityForResult(request, requestCode);
    }

    public static Uri b(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable a(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
