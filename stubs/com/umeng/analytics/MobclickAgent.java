package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (not served on Maven Central): the calls the app makes,
 * with nothing sent anywhere. a(ctx) is onPause, b(ctx) onResume and a(ctx, id[, map]) onEvent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void a(Context context) {
        onPause(context);
    }

    public static void b(Context context) {
        onResume(context);
    }

    public static void a(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void a(Context context, String eventId, Map<String, String> map) {
        onEvent(context, eventId, map);
    }
}
