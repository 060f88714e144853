package com.chat.uikit.wallet;

import com.alibaba.fastjson.JSONObject;

import app.network.ApiCallback;
import res.StringRes;

/**
 * On success it shows the deleted message and closes the edit screen. On failure it shows the
 * server message and leaves the screen open.
 */
class BindTxPasswordCallback implements ApiCallback {
    private final WithdrawAccountEditActivity activity;

    BindTxPasswordCallback(WithdrawAccountEditActivity activity) { this.activity = activity; }

    @Override public void onFail(int code, String msg) { activity.showToast(msg); }

    @Override public void onSuccess(Object data) {
        JSONObject json = (JSONObject) data;
        activity.showToast(activity.getString(StringRes.withdraw_account_deleted));
        activity.finish();
    }
}
