/*
 * Handles the server reply to deleting a withdrawal account. A failure shows the server's message
 * and leaves the edit screen open; success shows a confirmation and finishes the screen.
 */
package com.chat.uikit.wallet;

import app.network.ApiCallback;
import res.StringRes;

class DeleteAccountCallback implements ApiCallback {
    private final WithdrawAccountEditActivity activity;

    DeleteAccountCallback(WithdrawAccountEditActivity activity) { this.activity = activity; }

    @Override public void onFail(int code, String msg) { activity.showToast(msg); }

    @Override public void onSuccess(Object data) {
        activity.showToast(activity.getString(StringRes.withdraw_account_deleted));
        activity.finish();
    }
}
