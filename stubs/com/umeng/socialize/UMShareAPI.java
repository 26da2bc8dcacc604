package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (not served on Maven Central): b(ctx) is get(ctx) and a() is
 * release(); there is no share service behind it.
 */
public class UMShareAPI {

    public static UMShareAPI b(Context context) {
        return new UMShareAPI();
    }

    public void a() {
    }
}
