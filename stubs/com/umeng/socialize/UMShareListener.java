package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's callback: c is onStart, b onCancel, a onResult and
 * a(media, t) onError.
 */
public interface UMShareListener {
    void c(SHARE_MEDIA media);

    void b(SHARE_MEDIA media);

    void a(SHARE_MEDIA media);

    void a(SHARE_MEDIA media, Throwable throwable);
}
