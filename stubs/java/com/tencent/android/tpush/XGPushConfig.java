package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Tencent push (TPNS) SDK, a push service that cannot be had here: the
 * device's settings, kept in the stand-in's own preferences (the token that registerPush
 * handed back, whether vendor channels such as FCM are on).
 */
public class XGPushConfig {
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpns_stand_in", Context.MODE_PRIVATE);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("other_push", enable).apply();
    }

    /** The token of the last registration, or "" before one. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }
}
