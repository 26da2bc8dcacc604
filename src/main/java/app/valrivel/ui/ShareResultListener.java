/*
 * Wires the share library's callbacks to the result screen. The shareType field of the result
 * activity picks which redirect toast onStart shows, and showToastIf gets the static
 * ValrivelResult.active state so it can skip the toast.
 */
package app.valrivel.ui;

import com.ixsatec.App;
import com.ixsatec.activity.ValrivelResult;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share callbacks for ValrivelResult. Only onStart and onError act, and each passes
 * ValrivelResult.active with its message.
 */
public class ShareResultListener implements UMShareListener {
    public final ValrivelResult resultActivity;
    public ShareResultListener(ValrivelResult resultActivity) {
        this.resultActivity = resultActivity;
    }
    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
    @Override
    public void onResult(SHARE_MEDIA share_media) {
    }
    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // shareType 1 and 2 share one message. Any value outside 1 to 4 shows no toast at start.
        if(resultActivity.shareType ==1||resultActivity.shareType ==2) App.getInstance().showToastIf(resultActivity, ValrivelResult.active, "正在跳转到微信，请稍后~~");
        if(resultActivity.shareType ==3) App.getInstance().showToastIf(resultActivity, ValrivelResult.active, "正在跳转到qq，请稍后~~");
        if(resultActivity.shareType ==4) App.getInstance().showToastIf(resultActivity, ValrivelResult.active, "正在跳转到qzone，请稍后~~");
    }
    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Each error gets the same failure toast, whatever the platform or Throwable.
        App.getInstance().showToastIf(resultActivity, ValrivelResult.active, "分享失败");
    }

}
