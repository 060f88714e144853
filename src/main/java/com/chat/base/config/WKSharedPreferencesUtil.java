/*
 * Wraps the private preferences file "wk_sp", fetched from the application on every call. Typed
 * getters fall back to "", false or 0, and setters write through apply.
 */
package com.chat.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.uikit.UIKitApplication;

/** The app's settings store. */
public class WKSharedPreferencesUtil {
    private static final WKSharedPreferencesUtil INSTANCE = new WKSharedPreferencesUtil();

    private WKSharedPreferencesUtil() {
    }

    public static WKSharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return UIKitApplication.getInstance().getSharedPreferences("wk_sp", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a read right after sees the value. The disk write
        // happens in the background and reports no failure.
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return sp().getLong(key, 0);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public byte getByte(String key) {
        // Bytes are stored as ints. The cast keeps the low eight bits, so a stored -1 comes back
        // as -1, while an int of 300 put with putInt would read as 44.
        return (byte) sp().getInt(key, 0);
    }

    public void putByte(String key, byte value) {
        sp().edit().putInt(key, value).apply();
    }
}
