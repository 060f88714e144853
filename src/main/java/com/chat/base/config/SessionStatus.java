package com.chat.base.config;

import android.text.TextUtils;

/** Whether a user is signed in on this device. */
public class SessionStatus {
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(AccountManager.getInstance().getToken());
    }
}
