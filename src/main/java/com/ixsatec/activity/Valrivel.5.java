package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixsatec.App;
import app.util.RenderScriptBlur;

@SuppressLint("ResourceType")
public class Valrivel extends BaseActivity {

    // 全局位图
    public static Bitmap baseBitmap, backupBitmap, previewBitmap;

    public ImageView editedView, colorLayerView;

    // 绘制用的两块画布
    public Canvas mainCanvas = null, overlayCanvas2 = null;

    class RefreshThread extends Thread {
        public RefreshThread() {}

        @Override
        public void run() {
            while (running) {
                long now = System.currentTimeMillis();
                // Message 16 is sent once after 3 seconds idle, until idleFlag is set again.
                if (idleFlag && (now - lastActionTime > 3000)) {
                    idleFlag = false;
                    Message msg = new Message();
                    msg.what = 16;
                    messageHandler.sendMessage(msg);
                }
                // Message 25 is sent every 200 ms while running.
                Message msg = new Message();
                msg.what = 25;
                messageHandler.sendMessage(msg);
                App.getInstance().sleepMillis(200);
            }
        }
    }

    public boolean blurAt(int x, int y, int type, float radius, float factor, boolean doRefresh) {
        // Blur factor is held to the range 2 to 20.
        if (factor < 2) {
            factor = 2;
        } else if (factor > 20) {
            factor = 20;
        }
        Paint paint = new Paint();
        // SRC_ATOP draws only where the target already has pixels, so transparent areas stay
        // empty.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Brush square is 1.5 times the radius, at least 1; radius 10 gives 15.
        int rDrawRadius = (int) Math.max(1f, radius * 3 / 2);

        // Shrink the radius so the square stays inside baseBitmap; x = 5 with radius 15 gives 5.
        if ((x - rDrawRadius) < 0) {
            rDrawRadius = x;
        }

        if ((y - rDrawRadius) < 0) {
            rDrawRadius = y;
        }

        if ((x + rDrawRadius) >= baseBitmap.getWidth()) {
            rDrawRadius = baseBitmap.getWidth() - x - 1;
        }

        if ((y + rDrawRadius) >= baseBitmap.getHeight()) {
            rDrawRadius = baseBitmap.getHeight() - y - 1;
        }

        // A point on the image edge leaves no room, so nothing is drawn and false is returned.
        if (rDrawRadius < 1) {
            return false;
        }

        // Blur
        if (type == 1) {
            // The crop is 2r+1 pixels wide and centred on the point, so this call throws if the
            // bitmap is too small.
            Bitmap blurArea = Bitmap
                    .createBitmap(baseBitmap, x - rDrawRadius, y - rDrawRadius,
                            rDrawRadius * 2 + 1, rDrawRadius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);

            if (RenderScriptBlur.renderScript != null) {
                try {
                    blurArea = RenderScriptBlur.blur(blurArea, factor);
                } catch (Throwable e) {
                    blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
                    // After one failure RenderScript is dropped, so later calls go straight to the
                    // CPU blur.
                    RenderScriptBlur.renderScript = null;
                }
            } else {
                blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
            }

            Bitmap drawBlur = App.getInstance().toCircleBitmap(blurArea, rDrawRadius);
            Rect blurRect = new Rect(0, 0, drawBlur.getWidth(), drawBlur.getHeight());
            // The target is 2r wide, so the 2r+1 crop is scaled down slightly.
            Rect positionRect = new Rect(x - rDrawRadius, y - rDrawRadius, x + rDrawRadius, y + rDrawRadius);
            mainCanvas.drawBitmap(drawBlur, blurRect, positionRect, paint);
            if (doRefresh) {
                editedView.setImageBitmap(baseBitmap);
                editedView.setVisibility(View.VISIBLE);
            }
        }

        // Blur on the second layer
        else if (type == 6) {
            Bitmap blurArea = Bitmap
                    .createBitmap(backupBitmap, x - rDrawRadius, y - rDrawRadius,
                            rDrawRadius * 2 + 1, rDrawRadius * 2 + 1)
                    .copy(Bitmap.Config.ARGB_8888, true);

            if (RenderScriptBlur.renderScript != null) {
                try {
                    blurArea = RenderScriptBlur.blur(blurArea, factor);
                } catch (Throwable e) {
                    blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
                    RenderScriptBlur.renderScript = null;
                }
            } else {
                blurArea = App.getInstance().blurBitmap(blurArea, 3, false);
            }

            Bitmap drawBlur = App.getInstance().toCircleBitmap(blurArea, rDrawRadius);
            Rect blurRect = new Rect(0, 0, drawBlur.getWidth(), drawBlur.getHeight());
            Rect positionRect = new Rect(x - rDrawRadius, y - rDrawRadius, x + rDrawRadius, y + rDrawRadius);
            overlayCanvas2.drawBitmap(drawBlur, blurRect, positionRect, paint);
            if (doRefresh) {
                colorLayerView.setImageBitmap(backupBitmap);
                colorLayerView.setVisibility(View.VISIBLE);
            }

        }
        // Types other than 1 and 6 draw nothing but still return true.
        return true;
    }

    public final boolean testPoint(int[] grayPix, int gray, int index) {
        return colorsMatch(gray, grayPix[index]);
    }

}
