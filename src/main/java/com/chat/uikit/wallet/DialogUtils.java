package com.chat.uikit.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.chat.uikit.wallet.entity.WalletAccount;

import ui.DialogManager;

/** The wallet's pay-password and confirm dialogs, and the gates its screens pass. */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** Asks for the six-digit pay password; the listener gets it when the user confirms. */
    public static void showInputDialog(Activity activity, String title, DialogManager.InputListener listener) {
        EditText editText = new EditText(activity);
        editText.setId(android.R.id.edit);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onResult(editText.getText().toString()))
                .show();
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
