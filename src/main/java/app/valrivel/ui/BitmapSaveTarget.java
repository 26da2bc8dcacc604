/*
 * Glide target that uses only the loaded bitmap's width and height. Once the image is decoded, it
 * passes the stored uri, those dimensions and the Index screen to App.startCrop, along with the
 * fixed value 70.
 */
package app.valrivel.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsatec.App;
import com.ixsatec.activity.Index;

public class BitmapSaveTarget extends SimpleTarget<Bitmap> {
    public final Index index;
    public final Uri uri;

    public BitmapSaveTarget(Index index, Uri uri) {
        this.index = index;
        this.uri = uri;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            App.getInstance().startCrop(uri, width, height, index, 70);
    }
}
