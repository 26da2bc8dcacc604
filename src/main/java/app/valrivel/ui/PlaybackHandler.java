/*
 * Runs on the handler's thread and reads the activity's shared state: the mapBitmap, baseBitmap,
 * tempBitmap and lassoBitmap bitmaps, replayIndex, speedLevel, playing and the static strokeList.
 * The replay logic elsewhere posts codes to it. Code -2 ends playback, -11 restarts it, and -18
 * and -19 briefly overlay a lasso.
 */
package app.valrivel.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.activity.ValrivelPlayBack;

/**
 * Applies replay progress messages to the ValrivelPlayBack layers. Negative codes are control
 * events, 20 and 21 are login errors, and any other non-negative code is one replayed stroke.
 */
public class PlaybackHandler extends Handler {
    public final ValrivelPlayBack playBack;
    public PlaybackHandler(ValrivelPlayBack playBack) {
        this.playBack = playBack;
    }
    @Override
    public void handleMessage(Message msg)
    {
        // Code -1 shows an error toast, then closes the playback screen with the slide-back
        // animation.
        if(msg.what ==-1){
            App.getInstance().showToast(playBack, "播放出错，自动退出");
            playBack.finish();
            playBack.overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright);
        }else if(msg.what ==20){
            App.getInstance().showToast(playBack, "账号信息有误，登录失败");
        }else if(msg.what ==21){
            App.getInstance().showToast(playBack, "登录超时，请检查网络连接");
        }else if(msg.what >=0){
            // Tool toasts appear only while speedLevel is below 7. At higher levels the stroke is
            // drawn with no toast.
            if(playBack.speedLevel <7) {
                //闪烁提醒
                if (msg.what == 2) App.getInstance().showShortToast(playBack, "结束线条", 1000);
                else if (msg.what == 1 || msg.what == 8) App.getInstance().showShortToast(playBack, "使用橡皮", 1000);
                else if (msg.what == 3) App.getInstance().showShortToast(playBack, "线稿层变浓", 1000);
                else if (msg.what == 4) App.getInstance().showShortToast(playBack, "线稿层变淡", 1000);
                else if (msg.what == 9 || msg.what == 10)
                    App.getInstance().showShortToast(playBack, "模糊工具", 1000);
                else if (msg.what == 11) App.getInstance().showShortToast(playBack, "上色层变浓", 1000);
                else if (msg.what == 12) App.getInstance().showShortToast(playBack, "上色层变淡", 1000);
                else if (msg.what == 13) App.getInstance().showShortToast(playBack, "对调图层", 1000);
                else if (msg.what == 14)
                    App.getInstance().showShortToast(playBack, "复制线稿层到上色层", 1000);
                else if (msg.what == 15)
                    App.getInstance().showShortToast(playBack, "复制上色层到线稿层", 1000);
                else if (msg.what == 16 || msg.what == 17)
                    App.getInstance().showShortToast(playBack, "模糊工具", 1000);
            }
            // Every stroke message rebinds all three layer views to the current bitmaps. It also
            // hides both lasso overlays, so a lasso shown by -18 or -19 lasts only until the next
            // stroke.
            playBack.sketchImage.setImageBitmap(playBack.mapBitmap);
            playBack.sketchImage.setVisibility(View.VISIBLE);
            playBack.baseImage.setImageBitmap(playBack.baseBitmap);
            playBack.baseImage.setVisibility(View.VISIBLE);

            playBack.tempImage.setImageBitmap(playBack.tempBitmap);
            playBack.tempImage.setVisibility(View.VISIBLE);
            playBack.sketchLassoImage.setVisibility(View.GONE);
            playBack.baseLassoImage.setVisibility(View.GONE);
            // Title shows progress, for example stroke 5 of 40 when replayIndex is 5 and
            // strokeList holds 40 entries.
            playBack.titleText.setText("作品回放:第"+playBack.replayIndex+"笔(共"+ ValrivelPlayBack.strokeList.size()+"笔)");
        }else if(msg.what ==-11){
            // Code -11 calls bofang only when playback is stopped, so a repeated -11 does not
            // toggle it again.
            if(playBack.playing==false)playBack.bofang(null);
        }  else if(msg.what ==-18){
            //显示套索path
            playBack.sketchLassoImage.setImageBitmap(playBack.lassoBitmap);
            // Both lasso overlays show the same lassoBitmap. -18 puts it over the sketch layer and
            // -19 over the base layer.
            playBack.sketchLassoImage.setVisibility(View.VISIBLE);
        }else if(msg.what ==-19){
            //显示上色套索path
            playBack.baseLassoImage.setImageBitmap(playBack.lassoBitmap);
            playBack.baseLassoImage.setVisibility(View.VISIBLE);
        }else if(msg.what ==-2){//播放完毕
            // Code -2 acts only while playing is true, so a second end message is ignored.
            if(playBack.playing) {
                playBack.playing = false;
                playBack.playButton.setImageResource(R.drawable.bf_xml);
                playBack.playText.setText("播放");
                // The temp layer is hidden and the finished toast shown only when replayIndex has
                // reached the stroke count. A stop partway through keeps the temp layer visible.
                if(playBack.replayIndex >= ValrivelPlayBack.strokeList.size()){
                    App.getInstance().showToast(playBack, "回放完毕");
                    //隐藏temp层
                    playBack.tempImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
