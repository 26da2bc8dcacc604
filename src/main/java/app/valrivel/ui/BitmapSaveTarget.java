package app.valrivel.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixsatec.App;
import com.ixsatec.activity.Index;

/**
 * Uses the loaded bitmap only for its size. Cropping starts from uri.
 */
public class BitmapSaveTarget extends e.b.a.g.a.f_2<Bitmap> {
    public final Index index;
    public final Uri uri;

    public BitmapSaveTarget(Index index, Uri uri) {
        this.index = index;
        this.uri = uri;
    }

    @Override
    public void a(Bitmap bitmap, e.b.a.g.b.b_2<? super Bitmap> transition) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Width and height come from the loaded bitmap. The pixels are never passed on.
            App.getInstance().startCrop(uri, width, height, index, 70);
    }
}
