package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's callback.
 */
public interface UMShareListener {
    void onCancel(SHARE_MEDIA media);

    void onResult(SHARE_MEDIA media);

    void onStart(SHARE_MEDIA media);

    void onError(SHARE_MEDIA media, Throwable throwable);
}
