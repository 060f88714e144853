package com.chat.uikit.wallet;

import android.app.Activity;

import com.chat.base.base.WKBaseActivity;

/** Closes a wallet screen's loading popup (the base screen's) when its work ends. */
final class LoadingDialogUtils {
    private LoadingDialogUtils() {
    }

    static void dismiss(Activity activity) {
        if (activity instanceof WKBaseActivity) ((WKBaseActivity<?>) activity).dismissLoading();
    }

    /** The work succeeded. */
    static void complete(Activity activity) {
        dismiss(activity);
    }
}
