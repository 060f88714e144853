/*
 * Handles the reply to adding or updating a withdrawal account. A failure only shows the server's
 * message, so the form stays open for another try.
 */
package com.chat.uikit.wallet;

import com.chat.uikit.wallet.entity.WalletWithdrawAccount;

import app.network.ApiCallback;
import res.StringRes;

class SaveAccountCallback implements ApiCallback {
    private final WithdrawAccountEditActivity activity;

    SaveAccountCallback(WithdrawAccountEditActivity activity) { this.activity = activity; }

    @Override public void onFail(int code, String msg) { activity.showToast(msg); }

    @Override public void onSuccess(Object data) {
        // The existing flag on the returned account picks the "already exists" message over
        // "saved". In both cases the edit screen then closes.
        WalletWithdrawAccount result = (WalletWithdrawAccount) data;
        activity.showToast(result.existing ? activity.getString(StringRes.withdraw_account_exists) : activity.getString(StringRes.withdraw_account_saved));
        activity.finish();
    }
}
