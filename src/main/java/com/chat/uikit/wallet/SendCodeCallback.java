/*
 * Reports the result of a pay-password code request by showing a toast on the given
 * TxPasswordActivity: the server's message on failure, a fixed success string otherwise.
 */
package com.chat.uikit.wallet;

import com.alibaba.fastjson.JSONObject;

import app.network.ApiCallback;

import res.StringRes;

class SendCodeCallback implements ApiCallback<JSONObject> {

    final TxPasswordActivity activity;

    SendCodeCallback(TxPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int code, String msg) {
        activity.showToast(msg);
    }

    @Override
    public void onSuccess(JSONObject data) {
        activity.showToast(activity.getString(StringRes.send_code_success));
    }
}
