package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (not served on Maven Central): there is no share service
 * behind it.
 */
public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void release() {
    }
}
