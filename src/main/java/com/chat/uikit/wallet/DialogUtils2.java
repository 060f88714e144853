package com.chat.uikit.wallet;

import android.app.Activity;
import android.app.AlertDialog;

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

    /** Asks the user to confirm; the action runs on OK. */
    public static void showConfirmDialog(Activity activity, Runnable action) {
        new AlertDialog.Builder(activity)
                .setMessage(res.StringRes.confirm_submit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> action.run())
                .show();
    }
}
