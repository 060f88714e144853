package com.tencent.tpns.baseapi.base.util;

import android.util.Log;

/** Stand-in for the Tencent push (TPNS) SDK's log, which cannot be had here: Android's log. */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
