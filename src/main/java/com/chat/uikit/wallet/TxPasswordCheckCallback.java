package com.chat.uikit.wallet;

import app.network.ApiCallback;
import res.StringRes;

/** Tells the user whether the pay password entered on the withdraw-account list is right. */
class TxPasswordCheckCallback implements ApiCallback<Object> {
    private final WithdrawAccountActivity activity;

    TxPasswordCheckCallback(WithdrawAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.showToast(activity.getString(StringRes.tx_password_verified));
    }

    @Override
    public void onFail(int code, String msg) {
        activity.showToast(msg);
    }
}
