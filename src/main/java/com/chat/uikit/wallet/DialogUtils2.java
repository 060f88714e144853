package com.chat.uikit.wallet;

import android.app.Activity;

import com.chat.uikit.wallet.entity.WalletAccount;

/** The wallet screens' gates. */
public final class DialogUtils2 {
    private DialogUtils2() {
    }

    /** Runs the action while the screen is still alive (not finishing or destroyed). */
    public static void runIfAllowed(Activity activity, Runnable action) {
        if (!activity.isFinishing() && !activity.isDestroyed()) action.run();
    }

    /** Whether the wallet's owner has passed real-name verification. */
    public static boolean isAccountValid(WalletAccount account) {
        return account != null && "approved".equals(account.realname_status);
    }
}
